package com.nordavia.ai.lib_commin_ui.coreprogress.listener;

/**
 * Byte-level transfer callback; done is true once the transfer has completed.
 */
public interface ProgressListener {
    /**
     * 进度回调
     *
     * @param progress       已经下载或上传字节数
     * @param total          总字节数
     * @param done           是否完成
     */
    void onProgress(long progress, long total, boolean done);
}
