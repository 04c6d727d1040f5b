// Stand-in for LoadSir, which the registry does not serve: only the members this app calls.
package com.kingja.loadsir.callback;

/** A load state (empty, error, loading...) that shows the layout onCreateView names. */
public abstract class Callback {

    protected abstract int onCreateView();
}
