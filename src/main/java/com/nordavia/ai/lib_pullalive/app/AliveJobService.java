/*
 * Schedules a periodic JobScheduler job whose only work is to log each time the system runs it.
 * start() must be called to register the job; onStartJob and onStopJob are then driven by the
 * system.
 */
package com.nordavia.ai.lib_pullalive.app;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.nordavia.ai.lib_common_utils.LogUtil;

/**
 * 保活任务：启动时由 LoadingActivity 调度，系统按周期拉起。
 */
public class AliveJobService extends JobService {

    /**
     * Fixed id: scheduling again with the same id replaces the earlier job instead of adding a
     * second one.
     */
    private static final int JOB_ID = 1001;
    /**
     * 系统允许的最短周期 15 分钟。
     */
    private static final long INTERVAL_MILLIS = 15 * 60 * 1000L;

    public static void start(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                .setPeriodic(INTERVAL_MILLIS)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.log("AliveJobService.onStartJob()");
        // 进程已被拉起，没有后续工作
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means the system does not retry this run after a stop; the periodic schedule
        // itself stays in place.
        return false;
    }
}
