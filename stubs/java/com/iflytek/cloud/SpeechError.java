// Stand-in for iFlytek MSC speech synthesis, which the registry does not serve: only the members this app calls.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
