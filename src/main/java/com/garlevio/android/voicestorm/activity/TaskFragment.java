/*
 * Fragment base that defers work until an activity is attached: runOrQueue runs a task at once
 * when one is, otherwise queues it. The queue is drained in order in onAttach and
 * onActivityCreated and dropped in onDestroy, so queued tasks never run after destruction.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

public abstract class TaskFragment extends HelperFragment {
    /**
     * Every access is synchronized on this list itself.
     */
    protected List<Runnable> pendingTasks = new LinkedList<>();

    public TaskFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        runPendingTasks();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        runPendingTasks();
    }

    protected void runPendingTasks() {
        while (true) {
            // Each task is removed under the lock but run outside it, so a task that calls
            // runOrQueue does not hold the lock while doing so.
            Runnable pendingTask = pollPendingTask();
            if (pendingTask == null) {
                break;
            }
            pendingTask.run();
        }
    }

    private Runnable pollPendingTask() {
        synchronized (pendingTasks) {
            Runnable r = pendingTasks.isEmpty() ? null : pendingTasks.remove(0);
            return r;
        }
    }

    public void runOrQueue(Runnable task) {
        if (getActivity() != null) {
            task.run();
            return;
        }
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }
}
