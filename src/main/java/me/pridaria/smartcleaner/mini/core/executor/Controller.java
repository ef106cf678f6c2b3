/*
 * Runs a dedicated thread that applies START, PAUSE, RESUME, STOP and EXIT commands to a group of
 * executors, so callers only queue commands. initialize() must come first: it starts the thread
 * and blocks until the thread has set running. Each public lifecycle call queues a command and,
 * once the worker is parked in processQueue, wakes it through queueLock. The worker then drains
 * the queue in order. destroy() queues EXIT from a background task, waits for the thread to end
 * and clears the executors.
 */
package me.pridaria.smartcleaner.mini.core.executor;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import me.pridaria.smartcleaner.mini.ui.clean.Tasks;
import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * Controller
 * Handle Multi-Threaded Executor
 */
public final class Controller implements Runnable, Lifecycle {
    private static final String TAG = Controller.class.getSimpleName();
    /**
     * Shared between the calling threads, which offer, and the worker, which polls, so it is a
     * thread-safe queue.
     */
    private final Queue<Command> queue = new LinkedBlockingQueue<>();
    private final Object queueLock = new Object();
    private final Thread thread = new Thread(this);
    private final Object startLock = new Object();
    private final Object exitLock = new Object();
    private final ExecutorGroup executors = new ExecutorGroup();
    /**
     * Set by the worker while it is parked on queueLock; sendCommand polls this before notifying,
     * so the notify reaches a waiting worker.
     */
    private volatile boolean waiting = false;
    /**
     * True from the start of run() until an EXIT is processed; the public methods gate on it.
     */
    private volatile boolean running = false;

    /**
     * Queues the command first, so it is kept even if the thread is not running yet. When the
     * thread is running, this polls every 100 ms until the worker is waiting and then wakes it.
     */
    private void sendCommand(Command cmd) throws InterruptedException {
        queue.offer(cmd);
        if (running) {
            while (!waiting) {
                synchronized (this) {
                    Thread.sleep(100);
                }
            }
            synchronized (queueLock) {
                queueLock.notify();
            }
        }
    }

    /**
     * Parks until sendCommand notifies, then handles every queued command in order. An EXIT sets
     * running to false, which ends this loop, and run() clears any later commands.
     */
    private void processQueue() throws InterruptedException, ExecutorException {
        synchronized (queueLock) {
            waiting = true;
            queueLock.wait();
            waiting = false;
        }
        while (!queue.isEmpty() && running) {
            Command cmd = queue.poll();
            switch (cmd) {
                case START:
                    executors.start();
                    Logger.info(TAG, "Executors Started");
                    break;
                case STOP:
                    executors.stop();
                    Logger.info(TAG, "Executors Stopped");
                    break;
                case PAUSE:
                    executors.pause();
                    Logger.info(TAG, "Executors Paused");
                    break;
                case RESUME:
                    executors.resume();
                    Logger.info(TAG, "Executors Resumed");
                    break;
                case EXIT:
                    running = false;
                    Logger.info(TAG, "Controller Set Thread Running : " + running);
                    break;
            }
        }
    }

    /**
     * Skips an executor already in the group, so each command reaches that executor once.
     */
    public Controller addExecutor(Executor ex) {
        if (!executors.contains(ex))
            executors.add(ex);
        return this;
    }

    public void initialize() throws ExecutorException {
        thread.start();
        // Checked under the lock, so a notify from the new thread cannot come between the check
        // and the wait.
        synchronized (startLock) {
            while (!running) {
                try {
                    startLock.wait();
                } catch (InterruptedException e) {
                    throw new ExecutorException(e);
                }
            }
        }
        // Releases a start() call that was already blocked because the thread was not yet running.
        synchronized (this) {
            this.notify();
        }
        Logger.info(TAG, "Controller Initialize Success");
    }

    @Override
    public void start() throws ExecutorException {
        // A start() made before initialize() blocks here until initialize() notifies. If running
        // is still false afterwards, it fails.
        if (!running) {
            synchronized (this) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    throw new ExecutorException(e);
                }
            }
        }
        if (!running)
            throw new ExecutorException("Controller Start Failed, Because No Thread Available");
        //Add Queue
        try {
            sendCommand(Command.START);
        } catch (InterruptedException e) {
            throw new ExecutorException(e);
        }
    }

    @Override
    public void pause() throws ExecutorException {
        // pause and resume are ignored without error when the thread is not running, unlike start
        // and stop, which throw.
        if (running) {
            try {
                sendCommand(Command.PAUSE);
            } catch (InterruptedException e) {
                throw new ExecutorException(e);
            }
        }
    }

    @Override
    public void resume() throws ExecutorException {
        if (running) {
            try {
                sendCommand(Command.RESUME);
            } catch (InterruptedException e) {
                throw new ExecutorException(e);
            }
        }
    }

    @Override
    public void stop() throws ExecutorException {
        if (!running)
            throw new ExecutorException("Controller Stop Failed, Because No Thread Available");
        try {
            sendCommand(Command.STOP);
        } catch (InterruptedException e) {
            throw new ExecutorException(e);
        }
    }

    public void destroy() {
        // Sends EXIT, waits on exitLock until running is false, and only then clears the
        // executors. The work is handed to Tasks.Background as a Callable.
        Tasks.Background.submit(new Callable<Object>() {
            @Override
            public Object call() throws ExecutorException {
                try {
                    sendCommand(Command.EXIT);
                } catch (InterruptedException e) {
                    throw new ExecutorException(e);
                }
                synchronized (exitLock) {
                    while (running) {
                        try {
                            exitLock.wait();
                        } catch (InterruptedException e) {
                            throw new ExecutorException(e);
                        }
                    }
                }
                // The executors are cleared only after the worker has ended, so no queued command
                // can still reach them.
                executors.clear();
                Logger.info(TAG, "Controller destroy Success");
                return null;
            }
        });
    }

    public int getExecutorCount() {
        return executors.size();
    }

    @Override
    public void run() {
        Logger.info(TAG, "Controller[" + thread.getId() + "] Started : " + System.currentTimeMillis());
        // Setting running and signalling startLock before the loop is what releases initialize().
        // An error in one round is logged and the loop continues.
        running = true;
        synchronized (startLock) {
            startLock.notify();
        }
        while (running) {
            try {
                processQueue();
            } catch (InterruptedException | ExecutorException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        // Commands left behind after EXIT are dropped, and exitLock is then notified to release
        // destroy().
        if (!queue.isEmpty())
            queue.clear();
        synchronized (exitLock) {
            exitLock.notify();
        }
        running = false;
        Logger.info(TAG, "Controller[" + thread.getId() + "] Stopped : " + System.currentTimeMillis());
    }

    /**
     * EXIT ends the worker thread; STOP only stops the executors and keeps the thread alive.
     */
    private enum Command {START, PAUSE, RESUME, STOP, EXIT}

}
