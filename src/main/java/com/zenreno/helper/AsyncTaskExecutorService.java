package com.zenreno.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask replacement: doInBackground runs on a single worker thread, the other callbacks on
 * the main thread. execute() takes no arguments, so the Params value is always null.
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params);

    protected void onProgressUpdate(Progress progress) {
    }

    protected void onPostExecute(Result result) {
    }

    public void execute() {
        onPreExecute();
        executor.execute(() -> {
            Result result = doInBackground(null);
            handler.post(() -> onPostExecute(result));
        });
        executor.shutdown();
    }

    public void publishProgress(Progress progress) {
        handler.post(() -> onProgressUpdate(progress));
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void shutDown() {
        cancelled = true;
        executor.shutdownNow();
    }
}
