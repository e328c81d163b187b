/*
 * Runs one ServiceTask at a time on a single background thread. start submits the task and keeps
 * its Future; cancel first calls the task's own cancel and then cancels the Future with
 * interruption. start does not stop a task that is already running, so the new task queues behind
 * it, and only the latest task stays reachable by cancel.
 */
package com.meltavex.mobile.android.audio.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MyService {

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future future;
    private ServiceTask task;

    public final void start(ServiceTask mServiceTask) {
        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        task = mServiceTask;
        future = executor.submit(task);
    }

    public final void cancel() {
        if(future != null ||  task != null) {
            if(task != null){
                task.cancel();
                task = null;
            }

            if(future != null) {
                future.cancel(true);
                future = null;
            }
        }
    }

    public static interface ServiceTask extends Runnable {

        void cancel();

    }

}
