/*
 * Stages of the scan, validation and practice flow, set through StateManager.setState and
 * delivered to each live StateObserver.
 */
package com.nordavia.ai.lib_ai.statemgr;

public enum ViewState {
    //待扫描
    SCAN_INITIAL,
    //扫描中
    SCANNING,
    //检验不合格
    VALIDATION_BAD,
    //检验合格
    VALIDATION_GOOD,
    START_PRACTISE_PENDING,
    //练习开始
    PRACTICE_START,
    //0(给出数字0~3来映射不同的等级)
    PRACTICE_LEVEL_0,
    PRACTICE_LEVEL_1,
    PRACTICE_LEVEL_2,
    PRACTICE_LEVEL_3,
    //全部练习完毕，查看互动讲解吗
    PRACTICE_EXPLAIN,
    PRACTICE_END,
    ERROR
}
