package com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl;

import com.nordavia.ai.lib_commin_ui.coreprogress.listener.ProgressListener;

/**
 * ProgressListener whose progress ProgressHandler hands on on the main thread. Nothing in the app
 * reports progress through it, so only the type is needed.
 */
public abstract class UIProgressListener implements ProgressListener {
}
