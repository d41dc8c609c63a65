/*
 * Schedules ModelTasks from any thread by sending each request as a message to a handler on its
 * own background HandlerThread. handleMessage routes each one: post tasks go to a per-id serial
 * queue, the main thread or the core pool, depending on their HandlerMode; concurrent tasks go
 * straight to the pool; a submit chain runs as one RunnableValueAction that moves between the main
 * thread and the pool. Serial queues live in mRunnableQueues and are only touched on the
 * background thread. A quit message clears the queues and, unless the handler is a daemon, shuts
 * down the pool and the background looper.
 */
package com.dalvatec.app_framework.model;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executors;

public final class ModelHandler {
    /**
     * Id of the shared serial queue used by BACKGROUND tasks that have no positive queue id.
     */
    public static final int DEFAULT_DEQUE_ID = -7721;
    private static final int MSG_ADD_CONCURRENT_TASK = -15268061;
    private static final int MSG_ADD_POST_TASK = -15268063;
    private static final int MSG_ADD_SUBMIT_TASK = -15268062;
    private static final int MSG_QUIT = -16309948;

    private final Handler mBackgroundHandler;
    private final Handler mForegroundHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a queue id to the tasks waiting in that queue. An entry marks its queue as busy, and
     * its deque holds the tasks waiting behind the one that is running.
     */
    private final SparseArray<ArrayDeque<ModelTask>> mRunnableQueues = new SparseArray<>();
    private final AbstractExecutorService mCorePool;
    /**
     * One shared instance that every post call returns, used only for chaining.
     */
    private final PostOpera mPostOpera = new PostOpera();
    /**
     * When set, quit only drops pending work and keeps the pool and the background thread running.
     */
    private boolean isDaemon;

    {
        HandlerThread handlerThread = new HandlerThread("MODEL_HANDLER");
        handlerThread.start();
        mBackgroundHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            // One serial queue per id. A missing deque means the queue is idle, so this task
            // starts at once, on the thread its mode names, and the new, empty deque marks the
            // queue as busy. Tasks that arrive while it is busy wait in the deque.
            private void addExecQueue(final ModelTask modelTask, int deqId) {
                ArrayDeque<ModelTask> modelDeque = mRunnableQueues.get(deqId);
                RunnableQueueAction queueAction = null;
                if (modelDeque == null) {
                    modelDeque = new ArrayDeque<>();
                    mRunnableQueues.put(deqId, modelDeque);
                    queueAction = new RunnableQueueAction(deqId, modelDeque);
                }
                if (queueAction == null) {
                    modelDeque.add(modelTask);
                } else {
                    queueAction.start(modelTask);
                }
            }

            // Concurrent tasks ignore queue ids and thread modes and always run on the pool.
            private void detachConcurrentTask(final ModelTask modelTask) {
                mCorePool.execute(modelTask);
            }

            private void detachDestory() {
                // A running queue action keeps its deque, so the deques are emptied as well.
                for (int i = 0; i < mRunnableQueues.size(); i++) {
                    mRunnableQueues.valueAt(i).clear();
                }
                mRunnableQueues.clear();
                mForegroundHandler.removeCallbacksAndMessages(null);
                mBackgroundHandler.removeCallbacksAndMessages(null);
                if (!isDaemon) {
                    mCorePool.shutdownNow();
                    mBackgroundHandler.getLooper().quit();
                }
            }

            // The annotation's queue id wins when it is nonzero; otherwise the task's own id is
            // used. For example, annotation id 0, task id 3 and MAIN mode give serial queue 3,
            // whose tasks still run on the main thread. Task id 0 with BACKGROUND goes to
            // DEFAULT_DEQUE_ID, and a negative id other than DEFAULT_DEQUE_ID with ASYNC goes to
            // the pool.
            private void detachPostTask(final ModelTask modelTask) {
                final HandlerMode handlerMode = modelTask.getHandlerMode();
                int deqId = handlerMode.queueTaskId();
                if (deqId == 0) {
                    deqId = modelTask.getQueueId();
                }
                if (deqId > 0 || deqId == DEFAULT_DEQUE_ID || handlerMode.threadMode() == HandlerThreadMode.BACKGROUND) {
                    addExecQueue(modelTask, deqId > 0 ? deqId : DEFAULT_DEQUE_ID);
                } else if (handlerMode.threadMode() == HandlerThreadMode.MAIN) {
                    mForegroundHandler.post(modelTask);
                } else {
                    mCorePool.execute(modelTask);
                }
            }

            // The chain always starts from its top task, whichever link was committed. It runs on
            // the main thread if that task is MAIN and on the pool otherwise, so submit tasks
            // never use the serial queues.
            private void detachSubmitTask(ModelTask.SubmitTask submitTask) {
                final ModelTask.SubmitTask topTask = submitTask.getTopTask();
                final RunnableValueAction valueAction = new RunnableValueAction(topTask);
                if (topTask.getHandlerMode().threadMode() == HandlerThreadMode.MAIN) {
                    mForegroundHandler.post(valueAction);
                } else {
                    mCorePool.execute(valueAction);
                }
            }

            // Returns true so the Handler's own handleMessage is not called. Unknown codes are
            // ignored.
            @Override

            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ADD_POST_TASK:
                        detachPostTask((ModelTask) msg.obj);
                        break;
                    case MSG_ADD_CONCURRENT_TASK:
                        detachConcurrentTask((ModelTask) msg.obj);
                        break;
                    case MSG_ADD_SUBMIT_TASK:
                        detachSubmitTask((ModelTask.SubmitTask) msg.obj);
                        break;
                    case MSG_QUIT:
                        detachDestory();
                        break;
                }
                return true;
            }

        });

        // java.util.concurrent.ForkJoinPool came with Lollipop; below it a pool of the same size
        // is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The cast holds because the returned ThreadPoolExecutor extends
            // AbstractExecutorService.
            mCorePool = (AbstractExecutorService) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        } else {
            mCorePool = new java.util.concurrent.ForkJoinPool();
        }
    }

    /**
     * Starts a ConcurrentOpera that holds this task. Nothing is scheduled until that opera's
     * execConcurrentTask is called.
     */
    public final ConcurrentOpera addSubTask(ModelTask.ConcurrentTask concurrentTask) {
        return new ConcurrentOpera(concurrentTask);
    }

    final void commitSubmitTask(ModelTask.SubmitTask submitTask) {
        mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(MSG_ADD_SUBMIT_TASK, submitTask));
    }

    public final void execConcurrentTask(ModelTask.ConcurrentTaskImpl task) {
        if (task == null) {
            throw new NullPointerException("ModelTask.ConcurrentTask NULL");
        }
        mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(MSG_ADD_CONCURRENT_TASK, task));
    }

    @SuppressWarnings("unused")
    public final Handler getForegroundHandler() {
        return mForegroundHandler;
    }

    public final PostOpera post(final ModelTask.PostTask postTask) {
        return postDelayed(postTask, 0);
    }

    /**
     * The delay applies before routing, so a delayed task joins its serial queue only when its
     * message is handled.
     */
    public final PostOpera postDelayed(final ModelTask.PostTask postTask, long delay) {
        if (postTask == null) {
            throw new NullPointerException("ModelTask.PostTask NULL");
        }
        mBackgroundHandler.sendMessageDelayed(mBackgroundHandler.obtainMessage(MSG_ADD_POST_TASK, postTask), delay);
        return mPostOpera;
    }

    /**
     * The quit message goes ahead of pending messages. detachDestory then removes the remaining
     * messages and posts from both handlers, so tasks that were sent but not yet handled never
     * run.
     */
    public final void quit() {
        mBackgroundHandler.sendMessageAtFrontOfQueue(mBackgroundHandler.obtainMessage(MSG_QUIT));
    }

    public final void setDaemon(boolean daemon) {
        isDaemon = daemon;
    }

    /**
     * Only builds the SubmitOpera; nothing runs until commit is called.
     */
    public final <V, R> SubmitOpera<R> submit(final ModelTask.SubmitTask<V, R> submitTask) {
        if (submitTask == null) {
            throw new NullPointerException("ModelTask.SubmitTask NULL");
        }
        return submitTask.createSubmitOpera(this);
    }

    public void submitSimpleTask(SimpleModelTask simpleModelTask) {
        if (simpleModelTask == null) {
            throw new NullPointerException("SimpleModelTask NULL");
        } else {
            simpleModelTask.attachModelHandler(this);
        }
    }

    /**
     * Builds a chain in which each submitted task takes the previous task's result as its input.
     * commit sends the whole chain.
     */
    public interface SubmitOpera<R> {
        <C> SubmitOpera<C> submit(final ModelTask.SubmitTask<R, C> submitTask);

        void commit();
    }

    public final class PostOpera {

        public final PostOpera post(final ModelTask.PostTask postTask) {
            return ModelHandler.this.post(postTask);
        }

        public final PostOpera postDelay(final ModelTask.PostTask postTask, long delay) {
            return ModelHandler.this.postDelayed(postTask, delay);
        }
    }

    /**
     * Collects sibling tasks in the order they are added, and gives each added task a snapshot of
     * the list so far. For addSubTask(A), addSubTask(B), execConcurrentTask(C), C receives [A, B]
     * and is the only task sent. When C runs it forks A and B, so getSubTaskResult(0) joins A and
     * getSubTaskResult(1) joins B.
     */
    public final class ConcurrentOpera {
        final ArrayList<ModelTask.ConcurrentTask> mTasks = new ArrayList<>();

        public ConcurrentOpera(ModelTask.ConcurrentTask concurrentTask) {
            addAndCopyTask(concurrentTask);
        }

        private void addAndCopyTask(ModelTask.ConcurrentTask concurrentTask) {
            if (concurrentTask == null) {
                throw new NullPointerException("ModelTask.ConcurrentTask NULL");
            }
            mTasks.add(concurrentTask);
            concurrentTask.copySubTasks(this);
        }

        public final ConcurrentOpera addSubTask(ModelTask.ConcurrentTask concurrentTask) {
            addAndCopyTask(concurrentTask);
            return this;
        }

        /**
         * The final task is not added to the list, so it is not among its own subtasks.
         */
        public final void execConcurrentTask(ModelTask.ConcurrentTask concurrentTask) {
            concurrentTask.copySubTasks(this);
            ModelHandler.this.execConcurrentTask(concurrentTask);
        }
    }

    /**
     * Drives one busy serial queue. run executes the current task on its chosen thread and then
     * posts itself to the background thread, where run takes the next task. Each queue therefore
     * runs one task at a time, in arrival order, and its deque is only touched on the background
     * thread.
     */
    private final class RunnableQueueAction implements Runnable {
        private final ArrayDeque<ModelTask> mQueue;
        private final int mQueueID;
        /**
         * Volatile because it is set on the background thread and read on the main thread or a
         * pool thread.
         */
        private volatile Runnable runnable;

        RunnableQueueAction(final int queueID, final ArrayDeque<ModelTask> queue) {
            mQueue = queue;
            mQueueID = queueID;
        }

        private void postNextQueueTask() {
            final ModelTask modelRunnable = mQueue.poll();
            if (modelRunnable == null) {
                // Removing the drained queue lets the next addExecQueue start a fresh action. After
                // a quit the id may hold a newer queue, which stays.
                if (mRunnableQueues.get(mQueueID) == mQueue) {
                    mRunnableQueues.remove(mQueueID);
                }
            } else {
                start(modelRunnable);
            }
        }

        // Runs the task on the thread its mode names: the main thread for MAIN, else the pool.
        private void start(final ModelTask modelTask) {
            runnable = modelTask;
            if (modelTask.getHandlerMode().threadMode() == HandlerThreadMode.MAIN) {
                mForegroundHandler.post(this);
            } else {
                mCorePool.execute(this);
            }
        }

        @Override
        public void run() {
            // The current thread tells the two phases apart: on the background thread it picks the
            // next task; on any other thread it runs the current task and then hands back.
            if (Thread.currentThread() == mBackgroundHandler.getLooper().getThread()) {
                postNextQueueTask();
            } else {
                runnable.run();
                mBackgroundHandler.post(this);
            }
        }
    }

    /**
     * Walks one submit chain. Each step's result is stored in mValue and becomes the next step's
     * input, while mTask moves on to the sub task; both are volatile because steps may run on
     * different threads.
     */
    private final class RunnableValueAction implements Runnable {
        private volatile Object mValue;
        private volatile ModelTask.SubmitTask mTask;

        RunnableValueAction(final ModelTask.SubmitTask task) {
            mTask = task;
        }

        @Override
        public void run() {
            final ModelTask.SubmitTask task = this.mTask;
            final Object obj = this.mValue;
            // Only the top task uses its constructor value; every later task takes the previous
            // result.
            if (task.isTopTask()) {
                mValue = task.exec();
            } else {
                mValue = task.run(obj);
            }
            final ModelTask.SubmitTask subTask = task.getSubTask();
            if (subTask != null) {
                mTask = subTask;
                if (subTask.getHandlerMode().threadMode() == HandlerThreadMode.MAIN) {
                    mForegroundHandler.post(this);
                } else {
                    // A non-MAIN step that follows a MAIN step leaves the main thread for the
                    // pool; after a pool step it runs inline on the same thread. So for A(ASYNC),
                    // B(MAIN), C(ASYNC) and D(ASYNC), A runs on the pool, B on the main thread,
                    // and C and D together on one pool thread.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        mCorePool.execute(this);
                    } else {
                        run();
                    }
                }
            }
        }
    }
}
