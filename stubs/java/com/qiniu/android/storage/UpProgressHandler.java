// Stand-in for the Qiniu upload SDK, whose served version lacks the calls this app makes: only the members this app calls.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /**
     * percent runs from 0 to 1.
     */
    void progress(String key, double percent);
}
