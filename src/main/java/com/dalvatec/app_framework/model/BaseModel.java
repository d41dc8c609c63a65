/*
 * Base for models tied to a context. Each model looks up a typed caller from CallbackManager once,
 * at construction, by its runtime class, and gets its ModelHandler later through
 * attachModelHandler.
 */
package com.dalvatec.app_framework.model;

import android.content.Context;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.dalvatec.app_framework.callback.CallbackManager;
import com.dalvatec.app_framework.BaseContextWrapper;

public class BaseModel<T extends BaseCallback.CallbackContract> extends BaseContextWrapper {
    /**
     * Null until attachModelHandler runs; ModelManager attaches one right after it builds a model.
     */
    protected ModelHandler mModelHandler;
    protected final T mCaller;

    public BaseModel(final Context context) {
        super(context);
        mCaller = CallbackManager.getManager().findCaller(this.getClass());
    }

    public void attachModelHandler(final ModelHandler modelHandler) {
        this.mModelHandler = modelHandler;
    }

    protected void onDestory() {

    }

    public T getCaller() {
        return mCaller;
    }

    /**
     * Goes through ModelManager with this model's base context, so cached reuse applies only when
     * that context is an Activity with a registered list.
     */
    public<D extends BaseModel> D getModel(final Class<D> tClass){
        return ModelManager.getManager().getModel(getBaseContext(),tClass);
    }

    public ModelHandler getModelHandler() {
        return mModelHandler;
    }
}
