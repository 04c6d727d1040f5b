// Stand-in for the Qiniu upload SDK, whose served version lacks the calls this app makes: only the members this app calls.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
