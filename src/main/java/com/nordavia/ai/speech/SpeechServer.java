/*
 * Wraps one iFlytek SpeechSynthesizer in a lazily created singleton for offline speech playback.
 * init creates the synthesizer once, setParam configures it to use the local engine with voice
 * resources from assets, and startSpeaking plays text through a listener supplied by the caller.
 * startSpeaking and isSpeaking tolerate a missing synthesizer, but stopSpeaking, pauseSpeaking,
 * resumeSpeaking and setParameter require init to have run and destroy not to have run since.
 * destroy releases the synthesizer and clears it so a later init can build a new one.
 */
package com.nordavia.ai.speech;

import android.content.Context;
import android.os.Environment;

import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.LogUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.util.ResourceUtil;

public class SpeechServer {


    /**
     * Parameter keys passed to SpeechSynthesizer.setParameter by setParam.
     */
    public static final String TTS_RES_PATH = "tts_res_path";
    public static final String PARAMS="params";
    public static final String ENGINE_TYPE="engine_type";
    public static final String VOICE_NAME="voice_name";
    public static final String SPEED="speed";
    public static final String PITCH="pitch";
    public static final String VOLUME="volume";
    public static final String STREAM_TYPE="stream_type";
    public static final String KEY_REQUEST_FOCUS="request_audio_focus";
    public static final String AUDIO_FORMAT="audio_format";
    public static final String TTS_AUDIO_PATH="tts_audio_path";

    /**
     * Engine type and voice name values used with the keys above.
     */
    public static final String TYPE_LOCAL="local";
    public static final String TYPE_CLOUD="cloud";
    public static final String XIAOYAN="xiaoyan";
    public static final String XIAORONG="xiaorong";
    public static final String XIAOMEI="xiaomei";
    /**
     * Init result code treated as success by initListener.
     */
    public static final int SUCCESS=0;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SpeechServer mSingleton=null;
    private SpeechSynthesizer mTts;

    /**
     * Only logs a non-zero init code; a success needs no action.
     */
    private InitListener initListener=new InitListener() {
        @Override
        public void onInit(int i) {
            if(i!= SUCCESS){
                LogUtil.log("声音初始化失败:"+i);
            }
        }
    };

    private SpeechServer(){

    }

    public static SpeechServer getInstance(){
        if(mSingleton==null){
            synchronized (SpeechServer.class){
                if(mSingleton==null){
                    mSingleton=new SpeechServer();
                }
            }
        }
        return mSingleton;
    }

    /**
     * 创建语音合成器
     * @param context
     */
    public void init(Context context){
        // A repeated call keeps the first synthesizer and ignores the new context.
        if(mTts==null){
            mTts=SpeechSynthesizer.createSynthesizer(context,initListener);
        }

    }

    public void destroy(){
        if(mTts!=null){
            mTts.stopSpeaking();
            mTts.destroy();
            // Cleared so isSpeaking returns false and init can create a fresh synthesizer.
            mTts=null;
        }
    }

    /**
     * 开始播放语音
     * @param text
     */
    public int startSpeaking(String text,SsynthesizerListenerWatcher ssynthesizerListener){
        // Stays -1 when init has not run, so callers can tell that nothing was started.
        int code=-1;
        if(mTts!=null){
            code=mTts.startSpeaking(text,ssynthesizerListener);
        }
        return code;

    }

    /**
     * 停止播放语音
     */
    public void stopSpeaking(){
        // Throws NullPointerException if called before init or after destroy; the same holds for
        // pause, resume and setParameter below.
        mTts.stopSpeaking();
    }

    /**
     * 暂停播放
     */
    public void pauseSpeaking(){
        mTts.pauseSpeaking();
    }

    /**
     * 继续播放
     */
    public void resumeSpeaking(){
        mTts.resumeSpeaking();
    }

    /**
     * 设置参数
     * @param key
     * @param value
     */
    public void setParameter(String key,String value){
        mTts.setParameter(key,value);
    }

    public SpeechSynthesizer getmTts() {
        return mTts;
    }

    /**
     * 判断是否播放
     * @return
     */
    public boolean isSpeaking(){
       if(mTts!=null){
           return this.mTts.isSpeaking();
       }
       return false;
    }

    /**
     * 获取资源的路径
     * @return
     */
    private String getResourcePath(String voiceName){
        // Joins the shared common.jet path and the voice's own file with ";", so the voice xiaoyan
        // resolves to the paths for tts/common.jet and tts/xiaoyan.jet inside the app's assets.
        StringBuffer tempBuffer=new StringBuffer();
        tempBuffer.append(ResourceUtil.generateResourcePath(ContextHolder.getContext(), ResourceUtil.RESOURCE_TYPE.assets,"tts/common.jet"));
        tempBuffer.append(";");
        tempBuffer.append(ResourceUtil.generateResourcePath(ContextHolder.getContext(), ResourceUtil.RESOURCE_TYPE.assets, "tts/"+voiceName+".jet"));
        return tempBuffer.toString();
    }

    /**
     * 设置语音参数
     * @param voiceName
     */
    public void setParam(String voiceName){
        if(mTts!=null){
            // Passing null for PARAMS clears any previously set parameters before the new set is
            // applied.
            mTts.setParameter(PARAMS,null);
            mTts.setParameter(ENGINE_TYPE,TYPE_LOCAL);
            mTts.setParameter(TTS_RES_PATH, getResourcePath(voiceName));
            mTts.setParameter(VOICE_NAME,voiceName);
            // 设置合成语速
            mTts.setParameter(SPEED, "38");
            // 设置合成音调
            mTts.setParameter(PITCH, "50");
            // 设置合成音量
            mTts.setParameter(VOLUME, "100");
            mTts.setParameter(STREAM_TYPE, "3");

            mTts.setParameter(KEY_REQUEST_FOCUS, "true");
            mTts.setParameter(AUDIO_FORMAT, "wav");
            // Writes the synthesized audio as a wav file under the external storage root at
            // msc/tts.wav.
            mTts.setParameter(TTS_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/tts.wav");
        }
    }
}
