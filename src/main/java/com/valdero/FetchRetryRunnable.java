/*
 * Runnable that restarts polling by executing a fresh NotificationFetchTask for the finished
 * task's service.
 */
package com.valdero;

class FetchRetryRunnable implements Runnable {
    final NotificationFetchTask task;

    FetchRetryRunnable(NotificationFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new NotificationFetchTask(task.service).execute(new String[0]);
    }
}
