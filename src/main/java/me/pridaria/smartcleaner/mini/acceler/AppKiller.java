/*
 * Force-stops a list of packages one at a time through a Controller with a single executor. For
 * each String item the handler trims the name and runs "am force-stop" through a shell. If that
 * fails it falls back to ProcessKiller.restartAndKill, and then it reports onAppKilled. Set the
 * listener and package names first, then call init(context) and start(). The executor's callbacks
 * use the listener without a null check, and both setters reject null with an ExecutorException.
 */
package me.pridaria.smartcleaner.mini.acceler;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.pridaria.smartcleaner.mini.core.executor.Controller;
import me.pridaria.smartcleaner.mini.core.executor.Executor;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;
import me.pridaria.smartcleaner.mini.core.executor.ItemFilter;
import me.pridaria.smartcleaner.mini.core.executor.ItemHandler;
import me.pridaria.smartcleaner.mini.core.executor.Lifecycle;
import me.pridaria.smartcleaner.mini.core.app.ProcessKiller;

public final class AppKiller implements Lifecycle {

    private static AppKiller instance = null;

    private Context context = null;
    private Controller taskRunner = null;

    private KillListener listener = null;

    private List<String> packageNames = null;

    public AppKiller() {
        taskRunner = new Controller()
                .addExecutor(new KillerTaskFactory());
    }

    /**
     * Destroys the controller but keeps the reference.
     */
    public void release() throws ExecutorException {
        taskRunner.destroy();
    }

    /**
     * 初始化进程强杀器
     * @param context 上下文对象
     * @throws ExecutorException 初始化异常
     */
    public void init(Context context) throws ExecutorException {
        this.context = context;
        // Must run before start(): the controller is initialized here and the fallback kill needs
        // this context.
        taskRunner.initialize();
    }

    /**
     * 设置需要强制停止的Android应用程序包名
     * @param packageNames 强制停止的Android应用程序包名
     */
    public void setPackageNames(List<String> packageNames) throws ExecutorException {
        if (null == packageNames) {
            throw new ExecutorException("Killer Set Data Failed, Because Data Is Null");
        }

        // The lock on AppKiller.class is shared by every instance.
        synchronized (AppKiller.class) {
            this.packageNames = packageNames;
        }
    }

    /**
     * 设置进程强杀监听器
     * @throws ExecutorException
     */
    public void setListener(KillListener listener) throws ExecutorException {

        if (null == listener) {
            throw new ExecutorException("Killer Set Listener Failed, Because Listener Is Null");
        }
        synchronized (AppKiller.class) {
            this.listener = listener;
        }

    }

    /**
     * 强杀进程
     * @throws ExecutorException
     */
    @Override
    public void start() throws ExecutorException {
        taskRunner.start();

    }

    @Override
    public void pause() throws ExecutorException {
        taskRunner.pause();

    }

    @Override
    public void resume() throws ExecutorException {
        taskRunner.resume();

    }

    @Override
    public void stop() throws ExecutorException {
        taskRunner.stop();

    }


    /**
     * Adds a per-package callback to the executor's lifecycle callbacks.
     */
    public interface KillListener extends ExecutorListener {

        /**
         * 程序结束回调
         * @param packageName 程序包名
         */
        void onAppKilled(String packageName);
    }


    class KillerTaskFactory extends Executor {

        @Override
        public List<Object> getItems() {
            // Returns the caller's list itself through a raw cast, not a copy.
            return (List) packageNames;
        }

        @Override
        public ExecutorListener getListener() {
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    // Every callback goes straight to the KillListener, so setListener must have
                    // run before start().
                    listener.onStart();
                }

                @Override
                public void onError(int code, Exception exception) {
                    listener.onError(code, exception);
                }

                @Override
                public void onPause() {
                    listener.onPause();
                }

                @Override
                public void onResume() {
                    listener.onResume();
                }

                @Override
                public void onStop() {
                    listener.onStop();
                }

                @Override
                public void onComplete() {
                    listener.onComplete();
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
                    // Items that are not Strings are skipped but still count as handled.
                    if (item instanceof String) {
                        // Trimming keeps stray spaces out of the shell command; e.g. " com.a "
                        // becomes "am force-stop com.a".
                        String name = ((String) item).trim();
                        if (!ProcessKiller.runShellCommand("am force-stop " + name)) {
                            ProcessKiller.restartAndKill(context, name);
                        }

                        // Reported whichever path ran, without checking whether the fallback
                        // succeeded.
                        listener.onAppKilled(name);
                    }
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
}
