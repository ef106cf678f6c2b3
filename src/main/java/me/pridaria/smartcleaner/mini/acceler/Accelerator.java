/*
 * Runs one memory-cleanup pass over a list of package names. A Controller drives a single
 * executor: getItems pulls the names from the DataSource, the handler passes each name to the
 * accessibility service or kills its process directly, and the executor's listener relays
 * lifecycle callbacks to a TaskListener. Call start(Context) first, then start(), and then pause,
 * resume or stop as needed. release() destroys the controller and drops it. The setters, the
 * notify methods and the progress Counter all take the lock on Accelerator.class, which is shared
 * by every instance.
 */
package me.pridaria.smartcleaner.mini.acceler;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.pridaria.smartcleaner.mini.ui.event.CleanStartEvent;
import me.pridaria.smartcleaner.mini.core.accessibility.parser.Receipt;
import me.pridaria.smartcleaner.mini.core.accessibility.parser.Record;
import me.pridaria.smartcleaner.mini.core.accessibility.parser.Ticket;
import me.pridaria.smartcleaner.mini.core.executor.Controller;
import me.pridaria.smartcleaner.mini.core.executor.Executor;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;
import me.pridaria.smartcleaner.mini.core.executor.ItemFilter;
import me.pridaria.smartcleaner.mini.core.executor.ItemHandler;
import me.pridaria.smartcleaner.mini.core.executor.Lifecycle;
import me.pridaria.smartcleaner.mini.core.app.ProcessKiller;

public class Accelerator implements Lifecycle {

    private static final String tag = Accelerator.class.getSimpleName();


    /**
     * Set by start(Context) and used only by the item handler when it kills a process directly.
     */
    private Context context = null;
    private EventBus eventBus = null;
    private Controller taskRunner = null;
    private DataSource dataSource = null;

    private TaskListener listener = null;

    private Counter counter = null;

    /**
     * Builds the controller with its single executor; nothing runs until start(Context)
     * initializes it and start() launches a pass.
     */
    public Accelerator() {
        eventBus = EventBus.getDefault();
        taskRunner = new Controller()
                //设置任务工厂
                .addExecutor(new AcceleratorTaskFactory());

        counter = new Counter();
    }

    /**
     * 初始化事件总线，准备任务执行器(Controller)，启动任务执行管理器
     *
     * @throws ExecutorException
     */
    public void start(Context context) throws ExecutorException {

        this.context = context;
        // Registering enables the Receipt, Record and Ticket subscribers below; release()
        // unregisters.
        eventBus.register(this);

        // The controller must be initialized here before the lifecycle start() can run a pass.
        taskRunner.initialize();

    }

    /**
     * 释放资源
     */
    public void release() throws ExecutorException {
        taskRunner.destroy();
        // The controller reference is dropped, so this instance cannot run another pass after
        // release.
        taskRunner = null;

        eventBus.unregister(this);
    }

    /**
     * 设置待整理内存的应用程序数据集
     * @param dataSource 应用程序包数据源
     */
    public void setDataSource(DataSource dataSource) {
        // The class-level lock is the same one the notify methods hold, so a swap never happens in
        // the middle of a callback.
        synchronized (Accelerator.class) {
            this.dataSource = dataSource;
        }

    }


    public void setListener(TaskListener listener) {
        synchronized (Accelerator.class) {
            this.listener = listener;
        }

    }


    /**
     * 内存整理
     * @throws ExecutorException
     */
    @Override
    public void start() throws ExecutorException {

        // Resetting first keeps totals from an earlier pass out of the progress reports; getItems
        // adds the new total.
        resetCounter();
        taskRunner.start();
    }

    /**
     * 暂停内存整理
     * @throws ExecutorException
     */
    @Override
    public void pause() throws ExecutorException {
        taskRunner.pause();

    }

    /**
     * 恢复内存整理
     * @throws ExecutorException
     */
    @Override
    public void resume() throws ExecutorException {

        taskRunner.resume();

    }

    /**
     * 停止内存整理
     * @throws ExecutorException
     */
    @Override
    public void stop() throws ExecutorException {

        taskRunner.stop();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Receipt receipt) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Record record) {

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Ticket ticket) {

    }

    private void notifyStarted() {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onStart();
            }

            // Besides the listener, other bus subscribers learn that cleaning began.
            eventBus.post(new CleanStartEvent());
        }
    }

    private void notifyPaused() {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onPause();
            }

        }
    }

    private void notifyResumed() {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onResume();
            }

        }
    }

    private void notifyStopped() {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onStop();
            }

            // Stopping also posts a Ticket on the bus this object is itself registered to.
            eventBus.post(new Ticket());
        }
    }

    private void notifyCompleted() {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onComplete();
            }

        }
    }

    private void notifyError(int errorCode, Exception exception) {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onError(errorCode, exception);
            }

        }
    }

    private void notifyPackageResult(String packageName, int result) {
        synchronized (Accelerator.class) {
            if (null != listener) {
                listener.onPackageResult(packageName, result);
            }

        }
    }

    private void notifyProgress() {
        synchronized (Accelerator.class) {
            // The count rises before reporting, so with three names onProgress receives (3,1),
            // (3,2), then (3,3).
            counter.count ++;
            if (null != listener) {
                listener.onProgress(counter.total, counter.count);
            }

        }
    }

    /**
     * The total is added to, not replaced, so it only starts from zero after resetCounter.
     */
    private void addCounter(int size) {
        synchronized (Accelerator.class) {
            counter.add(size);
        }
    }

    private void resetCounter() {
        synchronized (Accelerator.class) {
            counter.reset();
        }
    }

    /**
     * Supplies the controller with the items, the listener and the per-item handler; filters and
     * map entries are null because this pass works on a plain list.
     */
    class AcceleratorTaskFactory extends Executor {

        @Override
        public List<Object> getItems() {

            // The result is always a non-null copy-on-write list, and it stays empty when there is
            // no data source or the source reports a count of zero.
            List<Object> cache = new CopyOnWriteArrayList<Object>();
            // A count of zero skips the data even if getData would return entries.
            if (null != dataSource && 0 != dataSource.getCount()) {

                // Unchecked cast: getData must return a List whose elements are Strings, or the
                // handler's cast fails later.
                List<String> entries = (List<String>) dataSource.getData();
                if (null != entries && !entries.isEmpty()) {
                    cache.addAll(entries);
                    // The total grows by the number of names queued; e.g. 5 names give total 5
                    // before any progress.
                    addCounter(cache.size());
                }
            }

            // Drops the calling thread to priority 2, below the normal 5, and that priority stays
            // on the thread after this returns.
            Thread.currentThread().setPriority(2);

            return cache;
        }

        @Override
        public ExecutorListener getListener() {
            // Each executor callback goes through a notify method so the listener is read under
            // the shared lock.
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    notifyStarted();
                }

                @Override
                public void onError(int code, Exception exception) {
                    notifyError(code, exception);
                }

                @Override
                public void onPause() {
                    notifyPaused();
                }

                @Override
                public void onResume() {
                    notifyResumed();
                }

                @Override
                public void onStop() {
                    notifyStopped();
                }

                @Override
                public void onComplete() {
                    notifyCompleted();
                }
            };
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {
                @Override
                public boolean handle(Object item) {

                    // Items come only from getItems, so each one is one of the data source's
                    // Strings.
                    String name = (String) item;
                    boolean handledByService = false;
                    // Null or empty names take neither kill path, but they are still reported with
                    // result 1 and counted.
                    if (!TextUtils.isEmpty(name)) {
                        // handleData is false when the service has no handler or does not take the
                        // name, and then the process is killed directly. A name is credited to the
                        // service (result 2) only when handleData and isHandling both return true.
                        if (!AccessibilityService.handleData(name)) {
                            ProcessKiller.restartAndKill(context, name);
                        } else {
                            if (!AccessibilityService.isHandling()) {
                                ProcessKiller.restartAndKill(context, name);
                            } else {
                                handledByService = true;
                            }
                        }
                    }

                    //2: 由无障碍服务处理，1: 直接结束进程
                    if (handledByService) {
                        notifyPackageResult(name, 2);
                    } else {
                        notifyPackageResult(name, 1);
                    }
                    notifyProgress();

                    // Every item reports success, whichever path it took.
                    return true;
                }

                @Override
                public boolean handle(Object key, Object value) {
                    return true;
                }
            };
        }

        @Override
        public Map<Object, Object> getEntries() {
            return null;
        }
    }

    /**
     * Holds no lock of its own; every caller holds Accelerator.class while using it.
     */
    class Counter {
        //总共数目
        public int total = 0;
        //处理数目
        public int count = 0;

        public void reset() {
            total = 0;
            count = 0;
        }

        public void add(int amount) {
            total += amount;
        }
    }
}
