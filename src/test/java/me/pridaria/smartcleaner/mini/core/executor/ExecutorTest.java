/*
 * Tests two races in the Executor: stopping while an item is still inside a filter, and pausing
 * then resuming from inside the item handler. Run feeds a fixed item list through the given
 * filters to a handler that calls a hook and then records the item. start begins the run,
 * onComplete counts finished runs, and waitFor polls that count.
 */
package me.pridaria.smartcleaner.mini.core.executor;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExecutorTest {

    /** Runs the items through the filters; the handler calls onItem, then records the item. */
    private static final class Run extends Executor {
        final List<Object> items;
        final List<ItemFilter> filters;
        final Consumer<Run> onItem;
        /**
         * A thread-safe list, because the handler adds from the executor's thread while the test
         * thread reads it.
         */
        final List<Object> handled = new CopyOnWriteArrayList<>();
        /**
         * Raised by onComplete; waitFor polls it.
         */
        final AtomicInteger completed = new AtomicInteger();

        Run(List<Object> items, List<ItemFilter> filters, Consumer<Run> onItem) {
            this.items = items;
            this.filters = filters;
            this.onItem = onItem;
        }

        public ExecutorListener getListener() {
            return new ExecutorListener() {
                public void onStart() {
                }

                public void onError(int errorCode, Exception ex) {
                }

                public void onPause() {
                }

                public void onResume() {
                }

                public void onStop() {
                }

                public void onComplete() {
                    completed.incrementAndGet();
                }
            };
        }

        public ItemHandler getHandler() {
            return new ItemHandler() {
                public boolean handle(Object item) {
                    // The hook runs before the item is recorded, so a hook that pauses and resumes
                    // does so while the item is mid-handling.
                    onItem.accept(Run.this);
                    return handled.add(item);
                }

                public boolean handle(Object key, Object value) {
                    return true;
                }
            };
        }

        public List<ItemFilter> getFilters() {
            return filters;
        }

        public List<Object> getItems() {
            return items;
        }

        public Map getEntries() {
            return null;
        }
    }

    /**
     * Both accept methods return false. The body lets a test run code inside filtering, or block
     * there.
     */
    private static ItemFilter filter(Runnable body) {
        return new ItemFilter() {
            public boolean accept(Object item) {
                body.run();
                return false;
            }

            public boolean accept(Object key, Object value) {
                return false;
            }
        };
    }

    private static void waitFor(AtomicInteger count, int value) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" after 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (count.get() < value) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void stopWhileFilteringLeavesTheItemUnhandled() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The first filter signals entry and then blocks until release; a second, empty filter
        // follows it.
        Run run = new Run(Arrays.asList(1), Arrays.asList(filter(() -> {
            entered.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }), filter(() -> { })), r -> { });
        run.start();
        entered.await();
        // stop runs on its own thread, so the test thread stays free to release the filter even if
        // stop waits.
        Thread stopper = new Thread(() -> {
            try {
                run.stop();
            } catch (ExecutorException e) {
                throw new RuntimeException(e);
            }
        });
        stopper.start();
        // Gives stop 300 ms to get underway before the blocked filter is let go.
        Thread.sleep(300);
        release.countDown();
        stopper.join();
        // The stop took effect during filtering, so item 1 never reached the handler.
        assertTrue(run.handled.isEmpty());
    }

    @Test
    public void resumeWhileAnItemIsHandledIsNotLost() throws Exception {
        // No filters. On the first item, while handled is still empty, the handler pauses and then
        // resumes at once.
        Run run = new Run(Arrays.asList(1, 2), null, r -> {
            if (r.handled.isEmpty()) {
                r.pause();
                r.resume();
            }
        });
        run.start();
        // If the mid-item resume were dropped, the run would not complete and waitFor would time
        // out. Here both items must end up handled.
        waitFor(run.completed, 1);
        assertEquals(2, run.handled.size());
    }
}
