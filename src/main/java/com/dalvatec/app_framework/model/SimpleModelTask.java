package com.dalvatec.app_framework.model;

import java.lang.reflect.Method;

/**
 * One-shot task: call() runs in the background, then its result is handed to runInForeground on
 * the main thread. ModelHandler.submitSimpleTask attaches the handler, which schedules the task.
 */
public class SimpleModelTask<T> extends ModelTask.PostTask {
    private ModelHandler mModelHandler;

    public SimpleModelTask() {
        super();
    }

    public SimpleModelTask(int queueId) {
        super(queueId);
    }

    public T call() {
        return null;
    }

    public void runInForeground(T result) {
        runInForeground();
    }

    public void runInForeground() {
    }

    public final void attachModelHandler(ModelHandler modelHandler) {
        mModelHandler = modelHandler;
        modelHandler.post(this);
    }

    @Override
    public final void run() {
        final T result = call();
        mModelHandler.getForegroundHandler().post(new Runnable() {
            @Override
            public void run() {
                runInForeground(result);
            }
        });
    }

    @Override
    protected Method getInnerAnnotationMethod() throws NoSuchMethodException {
        return getClass().getMethod("call", (Class<?>[]) null);
    }
}
