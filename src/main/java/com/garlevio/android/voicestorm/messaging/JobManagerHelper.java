/*
 * Lazily builds one JobManager and keeps it in a static field. The Context from the first
 * getInstance call is the one kept; later calls ignore their argument.
 */
package com.garlevio.android.voicestorm.messaging;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

public class JobManagerHelper {

    static JobManagerHelper instance;

    Context context;

    JobManager jobManager;

    public static JobManagerHelper getInstance(Context context) {
        if(instance == null) {
            instance = new JobManagerHelper(context);
        }
        return instance;
    }

    private JobManagerHelper(Context context) {
        this.context = context;
        configure();
    }

    private void configure() {
        // Runs between one and three consumer threads, adding a consumer per three waiting jobs,
        // and lets an idle consumer stop after 120 seconds.
        Configuration.Builder builder = new Configuration.Builder(context)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120);

        jobManager = new JobManager(builder.build());
    }

    public com.birbit.android.jobqueue.JobManager getJobManager() {
        return jobManager;
    }
}
