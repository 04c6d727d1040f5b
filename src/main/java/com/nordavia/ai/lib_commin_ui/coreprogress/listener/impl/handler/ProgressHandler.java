/*
 * Passes transfer progress to a UI listener on the main thread. A sender posts a message whose
 * what is START, UPDATE or FINISH and whose obj is a ProgressModel. handleMessage unpacks the
 * model's current bytes, content length and done flag into the matching abstract method, and
 * subclasses decide what each stage does with the listener. The listener is held only weakly, so
 * once it has been collected any further messages are dropped.
 */
package com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl.UIProgressListener;
import com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl.model.ProgressModel;

import java.lang.ref.WeakReference;

public abstract class ProgressHandler extends Handler {

    public final static int UPDATE = 1;
    public final static int START = 2;
    public final static int FINISH = 3;
    /**
     * Weak so that a queued message does not keep the listener, or what it references, alive.
     * get() returns null after collection.
     */
    private final WeakReference<UIProgressListener> mUIProgressListenerWeakReference;

    public ProgressHandler(UIProgressListener uiProgressListener) {
        // Binding to the main looper makes every callback run on the UI thread, whatever thread
        // sent the message.
        super(Looper.getMainLooper());
        mUIProgressListenerWeakReference = new WeakReference<>(uiProgressListener);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case UPDATE: {
                UIProgressListener uiProgressListener = mUIProgressListenerWeakReference.get();
                if (null != uiProgressListener) {
                    // The cast assumes obj is a ProgressModel for these three codes; any other
                    // object throws ClassCastException here.
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    progress(uiProgressListener, progressModel.getCurrentBytes(),
                             progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            case START: {
                UIProgressListener uiProgressListener = mUIProgressListenerWeakReference.get();
                if (null != uiProgressListener) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    start(uiProgressListener, progressModel.getCurrentBytes(),
                          progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            case FINISH: {
                UIProgressListener uiProgressListener = mUIProgressListenerWeakReference.get();
                if (null != uiProgressListener) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    finish(uiProgressListener, progressModel.getCurrentBytes(),
                           progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            default: {
                // Other codes go to the base Handler, whose default handling does nothing.
                super.handleMessage(msg);
                break;
            }
        }
    }

    public abstract void start(UIProgressListener uiProgressListener,
                               long currentBytes,
                               long contentLength, boolean done);

    /**
     * @param uiProgressListener ui界面回调接口
     * @param currentBytes       当前已处理字节长度，单位字节
     * @param contentLength      总字节长度，单位字节
     * @param done               是否下载完成
     */
    public abstract void progress(UIProgressListener uiProgressListener,
                                  long currentBytes,
                                  long contentLength, boolean done);

    public abstract void finish(UIProgressListener uiProgressListener,
                                long currentBytes,
                                long contentLength, boolean done);
}
