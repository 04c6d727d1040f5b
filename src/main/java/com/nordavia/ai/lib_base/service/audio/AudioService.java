package com.nordavia.ai.lib_base.service.audio;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Audio播放服务接口
 */
public interface AudioService extends IProvider {
    /**
     * 暂停当前播放的音频
     */
    void pauseAudio();

    /**
     * 恢复播放已暂停的音频
     */
    void resumeAudio();
}
