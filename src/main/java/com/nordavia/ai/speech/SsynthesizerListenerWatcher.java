package com.nordavia.ai.speech;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Empty SynthesizerListener. Subclass it and override only the callbacks needed. Instances are
 * passed to SpeechServer.startSpeaking.
 */
public class SsynthesizerListenerWatcher implements SynthesizerListener {


    @Override
    public void onSpeakBegin() {

    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {
//        onBufferProgress(int percent,int beginPos,int endPos, String info)
//        percent -合成进度
//        beginPos -文本播放的起始位置
//        endPos -文本播放的结束位置
//        info -文本合成及播放进度描述信息

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {
        //onSpeakProgress(int percent,int beginPos,int endPos)
        //beginPos -文本播放的起始位置
        //endPos -文本播放的结束位置
    }

    @Override
    public void onCompleted(SpeechError speechError) {

    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }


}
