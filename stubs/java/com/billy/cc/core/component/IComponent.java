// Stand-in for the CC component bus, which the registry does not serve: only the members this app calls.
package com.billy.cc.core.component;

/**
 * A component on the bus, found by its name. onCall runs the action the CC names; it returns true
 * when it will send the result later with CC.sendCCResult.
 */
public interface IComponent {
    String getName();

    boolean onCall(CC cc);
}
