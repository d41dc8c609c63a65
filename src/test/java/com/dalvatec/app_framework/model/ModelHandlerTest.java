/*
 * Robolectric tests of the model layer's task handling. One drives a BaseModel task from an
 * activity: the work runs off the main thread, and its result reaches a lifecycle-bound callback
 * on the main thread. The others use a bare ModelHandler. Queued posts run one at a time, and a
 * quit on a daemon handler drops the posts still waiting while the running one finishes. A task
 * marked MAIN runs on the main looper, and a forked self-task keeps the value it captured.
 */
package com.dalvatec.app_framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.FrameworkTestApp;
import com.dalvatec.app_framework.callback.BaseCallback;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class ModelHandlerTest {

    /**
     * The contract WorkModel reaches through getCaller(); WorkCallback joins it to BaseCallback so
     * an instance can be bound to an activity.
     */
    public interface WorkContract extends BaseCallback.CallbackContract {
        void onWorkDone(String workerThread, String result);
    }

    public static abstract class WorkCallback extends BaseCallback implements WorkContract {
        public WorkCallback(LifecycleOwner owner) {
            super(owner);
        }
    }

    public static class WorkModel extends BaseModel<WorkContract> {
        public WorkModel(Context context) {
            super(context);
        }

        void work(final String input) {
            getModelHandler().submitSimpleTask(new SimpleModelTask<String>(7) {
                // Written in call() on the worker thread and read in runInForeground, so the
                // callback can report which thread did the work.
                private String thread;

                @Override
                public String call() {
                    thread = Thread.currentThread().getName();
                    return input.toUpperCase();
                }

                @Override
                public void runInForeground(String result) {
                    // The test checks that this foreground half runs on the main thread, while
                    // thread still holds the worker's name.
                    getCaller().onWorkDone(thread, result);
                }
            });
        }
    }

    public static class HostActivity extends BaseActivity {
        /**
         * Written by the callback and polled by the test.
         */
        String workerThread;
        String result;
        String callbackThread;

        @Override
        public View onBaseCreateView(LayoutInflater inflater) {
            return new View(this);
        }

        @Override
        public void initViewOnAnimEnd(View view) {
        }
    }

    @Test
    public void backgroundResultReachesUiCallbackOnMainThread() throws InterruptedException {
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The instance is kept by nothing here; it is built with the activity as its lifecycle
        // owner, and the idle below runs the main looper before the model is used.
        new WorkCallback(activity) {
            @Override
            public void onWorkDone(String workerThread, String result) {
                activity.workerThread = workerThread;
                activity.result = result;
                activity.callbackThread = Thread.currentThread().getName();
            }
        };
        shadowOf(Looper.getMainLooper()).idle();

        activity.getModel(WorkModel.class).work("clip");
        long deadline = System.currentTimeMillis() + 5000;
        // The task finishes on another thread, so the loop alternates idling the main looper,
        // which runs the foreground half, with short sleeps, giving up after five seconds.
        while (activity.result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals("CLIP", activity.result);
        assertNotNull(activity.workerThread);
        // A worker name different from the main thread's shows call() ran off the main thread.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), activity.workerThread);
        assertEquals(Looper.getMainLooper().getThread().getName(), activity.callbackThread);
    }

    /** A task of queue 3 that notes its name once it starts and, given a gate, waits there. */
    private static ModelTask.PostTask queued(final List<String> ran, final String name, final CountDownLatch gate) {
        // Every task made here uses queue 3, so posts from one test share a queue and must run in
        // order.
        return new ModelTask.PostTask(3) {
            @Override
            public void run() {
                // Records the start before waiting, so the test can see which tasks began while an
                // earlier one is still held.
                ran.add(name);
                try {
                    if (gate != null) {
                        // The wait is bounded, so a gate that is never opened holds the worker for
                        // five seconds at most.
                        gate.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    @Test
    public void aDaemonQuitDropsTheWaitingTasksAndTheQueueStaysSerial() throws InterruptedException {
        ModelHandler handler = new ModelHandler();
        // Set before posting; the quit below is expected to drop the waiting post and leave the
        // handler taking new ones, and the flag is cleared before the final quit.
        handler.setDaemon(true);
        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        // post returns the handler, so the two posts chain; dropped waits behind first, which
        // blocks on its gate.
        handler.post(queued(ran, "first", first)).post(queued(ran, "dropped", null));
        long deadline = System.currentTimeMillis() + 5000;
        // Waits until first has started, so the quit finds dropped still waiting.
        while (ran.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        handler.quit();
        // a quit drops the posts it finds waiting, so the next one follows once it has run
        Thread.sleep(300);
        // Posted after the quit has had time to act; dropped never appears in the list, and second
        // follows first on the same queue.
        handler.post(queued(ran, "second", second));
        while (ran.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        first.countDown();
        Thread.sleep(300);
        // Posted while second is held at its gate, so third must not start yet.
        handler.post(queued(ran, "third", null));
        Thread.sleep(300);
        // "third" waits for "second", which still runs
        assertEquals(Arrays.asList("first", "second"), ran);
        second.countDown();
        while (ran.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // Releasing second lets third run, and the order shows that dropped never ran and that the
        // queue stayed serial.
        assertEquals(Arrays.asList("first", "second", "third"), ran);
        handler.setDaemon(false);
        handler.quit();
    }

    @Test
    public void aMainTaskOfAnIdleQueueRunsOnTheMainThread() throws InterruptedException {
        ModelHandler handler = new ModelHandler();
        final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
        // The MAIN thread mode comes from the annotation on run(), so this task runs on the main
        // looper, and the loop below must idle it.
        handler.post(new ModelTask.PostTask(4) {
            @Override
            @HandlerMode(threadMode = HandlerThreadMode.MAIN)
            public void run() {
                threads.add(Thread.currentThread().getName());
            }
        });
        long deadline = System.currentTimeMillis() + 5000;
        while (threads.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread().getName()), threads);
        handler.quit();
    }

    /** A task made in a static context that adds a captured value to its own. */
    private static ModelTask.ConcurrentSelfTask<Integer, Integer> adding(final int plus) {
        // Built in a static method, so the anonymous task has no enclosing instance and only the
        // captured plus.
        return new ModelTask.ConcurrentSelfTask<Integer, Integer>(1) {
            @Override
            public Integer exec(Integer... values) {
                // values[0] is the first value given to the task or to its fork.
                return values[0] + plus;
            }

            @Override
            public void onConcurrentResult(Integer result) {
            }
        };
    }

    @Test
    public void aForkOfAStaticTaskKeepsItsCapturedValueAndTakesTheNewValues() {
        // The fork takes 2 as its new value and keeps plus = 10 from the original, so exec returns
        // 2 + 10 = 12.
        assertEquals(Integer.valueOf(12), adding(10).forkSelfTask(2).getTaskResult());
    }
}
