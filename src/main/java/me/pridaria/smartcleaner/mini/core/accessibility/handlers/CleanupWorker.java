package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import me.pridaria.smartcleaner.mini.core.accessibility.AbstractStepHandler;
import me.pridaria.smartcleaner.mini.core.accessibility.Cancellable;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;
import me.pridaria.smartcleaner.mini.core.app.ProcessKiller;
import me.pridaria.smartcleaner.mini.core.app.SettingsLauncher;

/**
 * 自动清理工作类
 */
public final class CleanupWorker extends AbstractStepHandler<String> {

    private static final String TAG = CleanupWorker.class.getSimpleName();

    private final AccessibilityHandler handler;

    private Queue<PendingAction> queue;
    private Semaphore permits;
    private Map<String, CountDownLatch> latches;
    private AsyncTask worker;

    public CleanupWorker(Context context, Cancellable controller, NodeRecycler nodeCache) {
        super(context, controller, nodeCache);
        handler = new SdkAwareHandler(context, nodeCache);
        // Events are offered from onEvent and consumed by the background task, so the queue and
        // latch map are concurrent.
        queue = new ConcurrentLinkedQueue<>();
        // Starts with one permit, so the first pass runs on an empty queue. After that, each
        // offered event releases one permit for one poll.
        permits = new Semaphore(1);
        // One latch per package name. finish() waits on it until it is counted down for that
        // package.
        latches = new ConcurrentHashMap<>();
        worker = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // Loops until the task is cancelled, handling at most one queued action per
                // acquired permit.
                while (!isCancelled()) {
                    try {
                        permits.acquire();
                    } catch (InterruptedException e) {
                        permits.release();
                        continue;
                    }

                    // A permit released by interrupt() may arrive with an empty queue. In that
                    // case nothing is done and the loop re-checks cancellation.
                    if (!queue.isEmpty()) {
                        PendingAction action = queue.poll();
                        if (action.action == PendingAction.FORCE_STOP) {
                            // The event's source node serves as the root for the button lookup.
                            AccessibilityNodeInfo forceStop = handler.findForceStopNode(action.node);
                            if (forceStop != null) {
                                // 判断是否有效且可点击
                                if (forceStop.isEnabled() && forceStop.isClickable()) {
                                    if (!forceStop.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                        int retries = 0;
                                        // 点击不响应时重试
                                        while (!forceStop.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                            if (retries <= 5) {
                                                retries++;
                                            } else {
                                                controller.cancel();
                                                forceStopTargetRetry();
                                                break;
                                            }
                                        }
                                    } else {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            // do nothing
                                        }
                                    }
                                } else {
                                    controller.cancel();
                                    releaseLatch();
                                }
                            }
                        } else if (action.action == PendingAction.CLICK_OK) {
                            AccessibilityNodeInfo okButton = handler.findDialogOkNode(action.node);
                            if (okButton != null) {

                                if (!okButton.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                    int retries = 0;
                                    // 点击不响应时重试
                                    while (!okButton.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                        // Same limit of 7 retries. When it is exhausted, the
                                        // package is stopped through ForceStopRunnable instead of
                                        // the dialog.
                                        if (retries <= 5) {
                                            retries++;
                                        } else {
                                            controller.cancel();
                                            forceStopTarget();
                                            break;
                                        }
                                    }
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        // do nothing
                                    }
                                    // The app is stopped, so the current item is done.
                                    releaseLatch();
                                }
                            }
                        }
                    }
                }
                return null;
            }
        };
        // Its own pool thread: the endless loop would hold up every task of the serial executor.
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 等待当前项解析完成
     */
    private boolean awaitCurrent() {
        boolean success = false;
        try {
            // Returns false when no latch exists for the target, for example when start() returned
            // false. Waits with no timeout, and the latch is removed only after the wait
            // completes.
            if (latches.containsKey(target)) {
                latches.get(target).await();
                latches.remove(target);
                success = true;
            }
        } catch (InterruptedException e) {
            // do nothing
        }
        return success;
    }

    private void releaseLatch() {
        // Has no effect if no latch exists for the current target.
        if (latches.containsKey(target)) {
            latches.get(target).countDown();
        }
    }

    @Override
    public void onEvent(AccessibilityEvent event) {
        // Events are ignored while no target is set, that is, before start() or after finish().
        if (handler != null && target != null) {
            AccessibilityNodeInfo source = event.getSource();
            if (source != null) {
                if (handler.isForceStopWindow(event)) {
                    // 强制停止页面
                    queue.offer(new PendingAction(source, PendingAction.FORCE_STOP));
                    permits.release();
                } else if (handler.isDialogWindow(event)) {
                    // 确定弹窗
                    queue.offer(new PendingAction(source, PendingAction.CLICK_OK));
                    permits.release();
                } else {
                    // Other source nodes are only tracked, so the recycler frees them at finish.
                    nodeCache.track(source);
                }
            }
        }
    }

    @Override
    public void interrupt() {
        // Drops pending actions. The extra permit lets a worker blocked in acquire wake up and
        // observe the cancellation.
        queue.clear();
        if (worker != null && worker.getStatus() == AsyncTask.Status.RUNNING) {
            worker.cancel(true);
            permits.release();
        }
    }

    @Override
    protected boolean doStart() {
        if (target == null) {
            return false;
        }

        // 打开目标应用详情页并继续
        SettingsLauncher.openAppDetails(context, target);
        // The latch is created only if absent, so a repeated start for the same package reuses the
        // pending latch.
        if (!latches.containsKey(target)) {
            latches.put(target, new CountDownLatch(1));
        }
        return true;
    }

    @Override
    protected boolean doFinish() {
        return awaitCurrent();
    }

    public void forceStopTarget() {
        // Runs on a new thread so the worker loop is not blocked. The runnable releases the latch
        // when it is done.
        new Thread(new ForceStopRunnable(target)).start();
    }

    public void forceStopTargetRetry() {
        new Thread(new ForceStopRunnable(target)).start();
    }

    /*
     * 待处理内容
     */
    class PendingAction {

        /**
         * Action codes compared in the worker loop to pick the force-stop or dialog path.
         */
        public final static int FORCE_STOP = 1;
        public final static int CLICK_OK = 2;

        public AccessibilityNodeInfo node;
        public int action;

        public PendingAction(AccessibilityNodeInfo node, int action) {
            this.node = node;
            this.action = action;
        }
    }

    /*
     * 界面点击无效时采用方法强制停止应用
     */
    class ForceStopRunnable implements Runnable {
        private final String packageName;

        public ForceStopRunnable(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            // packageName is fixed when the runnable is created, but releaseLatch uses the
            // worker's target at the time it runs.
            ProcessKiller.restartAndKill(context, packageName);
            releaseLatch();
        }
    }

}
