package com.ixtaza.android.helper;

import java.util.List;

/**
 * Listener for notifying client AsyncTasks about start, success and failure events, and results of the tasks.
 */
public interface OnAsyncTaskListener<T> {

    /**
     * Called on task being started
     */
    void onStart();

    /**
     * Called when the task was completed successfully
     *
     * @param items The result (if any) of the task
     */
    void onSuccess(List<T> items);

    /**
     * Called when the task failed
     *
     * @param e The exception that caused the failure
     */
    void onFailure(Exception e);
}
