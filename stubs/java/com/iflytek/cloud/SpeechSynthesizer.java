// Stand-in for iFlytek MSC speech synthesis, which the registry does not serve: only the members this app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Speech synthesis with no engine and no audio: startSpeaking reports the start and then the
 * completion of the text to its listener, on the main thread. stopSpeaking drops a text not yet
 * reported.
 */
public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable pending;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(() -> listener.onInit(0));
        }
        return synthesizer;
    }

    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        Runnable speak = new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                listener.onSpeakBegin();
                listener.onCompleted(null);
            }
        };
        pending = speak;
        main.post(speak);
        return 0;
    }

    public synchronized void stopSpeaking() {
        if (pending != null) {
            main.removeCallbacks(pending);
            pending = null;
        }
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    public synchronized boolean isSpeaking() {
        return pending != null;
    }

    /**
     * Voice, speed and the other settings change nothing without an engine.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public void destroy() {
        stopSpeaking();
    }
}
