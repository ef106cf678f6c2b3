/*
 * Receives the progress events of one Executor pass, called on that executor's worker thread.
 */
package me.pridaria.smartcleaner.mini.core.executor;

public interface ExecutorListener {

    void onStart();

    void onError(int errorCode, Exception ex);

    void onPause();

    void onResume();

    void onStop();

    void onComplete();

}
