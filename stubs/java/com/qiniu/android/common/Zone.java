// Stand-in for the Qiniu upload SDK, whose served version lacks the calls this app makes: only the members this app calls.
package com.qiniu.android.common;

/**
 * Where uploads go. The stand-in sends every upload to the system property upload.url.
 */
public abstract class Zone {
}
