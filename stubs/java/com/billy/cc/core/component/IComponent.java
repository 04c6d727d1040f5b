// Stand-in for the CC component bus, which the registry does not serve: only the members this app calls.
package com.billy.cc.core.component;

/**
 * A component on the bus, found by its name. onCall runs the action the CC names.
 */
public interface IComponent {
    String getName();

    boolean onCall(CC cc);
}
