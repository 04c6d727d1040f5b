package com.nordavia.ai.lib_ai.activity;

/**
 * 横屏跟练页（动作 show_type 为 0）。流程、参数与布局都同 {@link AiPractiseActivity}，
 * 只是在 AndroidManifest 中固定为横屏。
 */
public class AiPractiseActivityForLandscape extends AiPractiseActivity {
}
