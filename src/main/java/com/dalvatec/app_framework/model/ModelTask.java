/*
 * Base for units of work that ModelHandler schedules. Each subclass names, through
 * getInnerAnnotationMethod, the public method whose HandlerMode annotation picks the task's queue
 * id and thread; getHandlerMode reads it once and falls back to a shared default. PostTask runs
 * its run method, and SubmitTask links value-passing steps from a top task to its sub tasks.
 * ConcurrentTask forks its sibling tasks as RecursiveTasks and joins their results by index, while
 * ConcurrentSelfTask copies itself by reflection to fork further instances.
 */
package com.dalvatec.app_framework.model;

import android.content.res.Resources;

import com.dalvatec.app_framework.model.annotation.HandlerMode;
import java.util.concurrent.RecursiveTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public abstract class ModelTask implements Runnable {
    private static final DefaultHandlerMode HANDLER_MODE = new DefaultHandlerMode();
    /**
     * Zero unless a value is given; ModelHandler uses it only when the annotation's queue id is
     * zero.
     */
    private final int mQueueId;
    private HandlerMode mHandlerMode;

    public ModelTask() {
        mQueueId = 0;
    }

    public ModelTask(final int queueId) {
        mQueueId = queueId;
    }

    /**
     * Cached after the first call. getMethod only sees public methods, so an annotation on a
     * method that is not public is not found and the default applies.
     */
    protected HandlerMode getHandlerMode() {
        if (mHandlerMode != null) {
            return mHandlerMode;
        }
        try {
            mHandlerMode = getInnerAnnotationMethod().getAnnotation(HandlerMode.class);
        } catch (NoSuchMethodException ignored) {
        }
        if (mHandlerMode == null) {
            mHandlerMode = HANDLER_MODE;
        }
        return mHandlerMode;
    }

    protected abstract Method getInnerAnnotationMethod() throws NoSuchMethodException;

    public int getQueueId() {
        return mQueueId;
    }

    /**
     * run calls exec on the thread the handler chose and reports the result through
     * onConcurrentResult. forkSelfTask instead builds a new instance with other values, forks it,
     * and returns a handle whose getTaskResult joins it.
     */
    public static abstract class ConcurrentSelfTask<V, R> extends ModelTask implements ConcurrentTaskImpl {

        private final V[] mValues;
        private RecursiveTask<R> mInnerTask;

        public ConcurrentSelfTask(final V... values) {
            mValues = values;
        }

        public abstract R exec(V... values);

        /**
         * Creates a copy by reflection. For an anonymous class, the outer instance, if any, is read
         * from its this$ field and passed before the values, and captured locals from their val$
         * fields after them. Otherwise the constructor taking the values' array type is used.
         */
        public final ForkConcurrentTask<V, R> forkSelfTask(final V... values) {
            final Class<?> aClass = getClass();
            try {
                ConcurrentSelfTask connSelfTask;
                if (aClass.isAnonymousClass()) {
                    // An anonymous class has exactly one constructor.
                    final Constructor<?> constructor = aClass.getDeclaredConstructors()[0];
                    constructor.setAccessible(true);
                    final Class<?> parentClass = constructor.getParameterTypes()[0];
                    final Field[] declaredFields = aClass.getDeclaredFields();
                    Object obj = null;
                    final ArrayList<Object> arguments = new ArrayList<>();
                    for (Field field : declaredFields) {
                        // The outer instance field is matched by its type as well as by its name.
                        if (field.getName().contains("this$") && (parentClass == field.getType())) {
                            field.setAccessible(true);
                            obj = field.get(this);
                        } else if (field.getName().startsWith("val$")) {
                            field.setAccessible(true);
                            arguments.add(field.get(this));
                        }
                    }
                    // Captured locals follow the values. A task made in a static context has no
                    // outer instance, and its first parameter is the values' array.
                    arguments.add(0, values);
                    if (!parentClass.isArray()) {
                        arguments.add(0, obj);
                    }
                    connSelfTask = (ConcurrentSelfTask) constructor.newInstance(arguments.toArray());
                } else {
                    // A named class needs a declared constructor that takes exactly the values'
                    // runtime array type. A non-static inner class has the outer instance as an
                    // extra parameter, so for it the lookup fails.
                    Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(values == null ? null : values.getClass());
                    connSelfTask = (ConcurrentSelfTask) declaredConstructor.newInstance((Object) values);
                }
                // The copy starts at once; its handle only joins it.
                connSelfTask.innerFork();
                final ConcurrentSelfTask finalConnSelfTask = connSelfTask;
                return new ForkConcurrentTask<V, R>() {
                    @Override
                    public ForkConcurrentTask<V, R> forkSelfTask(V... values) {
                        return finalConnSelfTask.forkSelfTask(values);
                    }

                    @Override
                    public R getTaskResult() {
                        return (R) finalConnSelfTask.mInnerTask.join();
                    }

                };
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Every reflection failure ends here, after its stack trace is printed, as an
            // unchecked exception that names the class.
            throw new ConcurrentModificationException("无法创建" + aClass.getName());
        }

        @Override
        protected Method getInnerAnnotationMethod() throws NoSuchMethodException {
            return getClass().getMethod("exec", Object[].class);
        }

        /**
         * Forks at most once per instance; the result is read later with join.
         */
        @Override
        public final void innerFork() {
            if (mInnerTask == null) {
                mInnerTask = new RecursiveTask<R>() {
                    @Override
                    protected R compute() {
                        return ConcurrentSelfTask.this.exec(mValues);
                    }
                };
                mInnerTask.fork();
            }
        }

        public abstract void onConcurrentResult(R r);

        /**
         * exec runs directly on the calling thread, not through the inner task. Its result is
         * reported only when this instance has not been forked.
         */
        @Override
        public final void run() {
            final R execResult = exec(mValues);
            if (mInnerTask == null) {
                onConcurrentResult(execResult);
            }
        }

        public interface ForkConcurrentTask<V, R> {
            ForkConcurrentTask<V, R> forkSelfTask(V... values);

            R getTaskResult();
        }

    }

    /**
     * run forks every sibling in the snapshot taken by copySubTasks, then runs its own exec, whose
     * return value is dropped. Inside exec, getSubTaskResult joins a sibling by the index it was
     * added at.
     */
    public static abstract class ConcurrentTask extends ModelTask implements ConcurrentTaskImpl {
        private ConcurrentTask[] mSubTasks;
        private RecursiveTask<Object> mInnerTask;

        public ConcurrentTask() {
        }

        public ConcurrentTask(final int queueId) {
            super(queueId);
        }

        protected final void copySubTasks(ModelHandler.ConcurrentOpera concurrentOpera) {
            // A snapshot of the opera's list at the time of the call; tasks added later are not
            // seen.
            mSubTasks = concurrentOpera.mTasks.toArray(new ConcurrentTask[0]);
        }

        public abstract Object exec();

        @Override
        protected Method getInnerAnnotationMethod() throws NoSuchMethodException {
            // A null parameter array selects the exec that takes no arguments.
            return getClass().getMethod("exec", (Class<?>[]) null);
        }

        /**
         * @param taskIndex 子任务的序号
         * @return Object
         */
        protected final Object getSubTaskResult(int taskIndex) {
            // A negative index passes this check and then fails on the array access with the same
            // exception type.
            if (mSubTasks == null || taskIndex >= mSubTasks.length) {
                throw new ArrayIndexOutOfBoundsException("taskIndex 超出任务边界");
            }
            // Blocks until that sibling's exec finishes. Siblings are forked in run before exec
            // starts, so the join finds a task that has already started.
            return mSubTasks[taskIndex].mInnerTask.join();
        }

        /**
         * @param taskIndex 子任务的序号
         * @param tClass    子任务结果的Class类型
         * @return 子任务结果R
         */
        protected final <R> R getSubTaskResult(int taskIndex, Class<R> tClass) {
            final Object subTaskResult = getSubTaskResult(taskIndex);
            // A null result also fails this check, since isInstance(null) is false.
            if (tClass.isInstance(subTaskResult)) {
                @SuppressWarnings("unchecked")
                R ridx = (R) subTaskResult;
                return ridx;
            } else {
                throw new Resources.NotFoundException("getSubTaskResult 未找到对应返回类型");
            }
        }

        @Override
        public final void innerFork() {
            if (mInnerTask == null) {
                mInnerTask = new RecursiveTask<Object>() {
                    @Override
                    protected Object compute() {
                        return ConcurrentTask.this.exec();
                    }
                };
                mInnerTask.fork();
            }
        }

        @Override
        public final void run() {
            if (mSubTasks != null) {
                for (ConcurrentTask concTask : mSubTasks) {
                    concTask.innerFork();
                }
            }
            exec();
        }
    }

    /**
     * Lets ModelHandler.execConcurrentTask accept both kinds of concurrent task.
     */
    public interface ConcurrentTaskImpl {
        void innerFork();
    }

    public static abstract class PostTask extends ModelTask {
        public PostTask() {
            super();
        }

        public PostTask(final int queueId) {
            super(queueId);
        }

        /**
         * The mode comes from the public run that takes no arguments.
         */
        @Override
        protected Method getInnerAnnotationMethod() throws NoSuchMethodException {
            return getClass().getMethod("run", (Class<?>[]) null);
        }
    }

    /**
     * One link of a submit chain. mTopTask points at the chain's head and mSubTask at the next
     * link, and the constructor value is used only when this link is the head.
     */
    public static abstract class SubmitTask<V, R> extends ModelTask {
        private final V v;
        private SubmitTask mSubTask;
        private SubmitTask mTopTask;

        public SubmitTask() {
            this(0, null);
        }

        public SubmitTask(final int queueId) {
            this(queueId, null);
        }

        public SubmitTask(final int queueId, final V value) {
            super(queueId);
            v = value;
            // Every task starts as its own head; linking it as a sub task overwrites its mTopTask.
            mTopTask = this;
        }

        public SubmitTask(final V value) {
            this(0, value);
        }

        protected final ModelHandler.SubmitOpera<R> createSubmitOpera(final ModelHandler modelHandler) {
            return new ModelHandler.SubmitOpera<R>() {

                @Override
                public void commit() {
                    // Sends this link, but the handler restarts from getTopTask, so committing
                    // from any link runs the whole chain from its head.
                    modelHandler.commitSubmitTask(SubmitTask.this);
                }

                @Override
                public <C> ModelHandler.SubmitOpera<C> submit(SubmitTask<R, C> submitTask) {
                    // Calling submit twice on the same opera replaces the earlier link.
                    SubmitTask.this.mSubTask = submitTask;
                    submitTask.mTopTask = SubmitTask.this.mTopTask;
                    return modelHandler.submit(submitTask);
                }
            };
        }

        /**
         * Only the head runs this way, with the value it was built with.
         */
        protected final R exec() {
            return run(v);
        }

        @Override
        protected Method getInnerAnnotationMethod() throws NoSuchMethodException {
            return getClass().getMethod("run", Object.class);
        }

        public SubmitTask getSubTask() {
            return mSubTask;
        }

        public final SubmitTask getTopTask() {
            return mTopTask;
        }

        protected final boolean isTopTask() {
            return mTopTask == this;
        }

        public abstract R run(final V value);

        /**
         * Kept empty so that running it as a plain Runnable does nothing; the handler calls exec
         * or run(V) instead.
         */
        @Override
        public final void run() {//fake run
        }
    }
}
