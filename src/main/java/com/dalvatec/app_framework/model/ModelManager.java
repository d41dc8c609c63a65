/*
 * Keeps lists of models under int keys, so that getModel called with an Activity reuses one model
 * per exact class while a list exists under that Activity's hashCode. createModelList and
 * destoryModelList mark the start and end of that life. Without a list, or for a context that is
 * not an Activity, each call builds a fresh model by reflection and attaches a handler.
 */
package com.dalvatec.app_framework.model;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BaseApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public enum ModelManager {
    MANAGER;
    private final SparseArray<LinkedList<BaseModel>> mSparseModel = new SparseArray<>();

    public static ModelManager getManager() {
        return MANAGER;
    }

    /**
     * Replaces any list under the same key without calling onDestory on its models.
     */
    public void createModelList(final int hashCode) {
        mSparseModel.put(hashCode, new LinkedList<BaseModel>());
    }

    /**
     * A list must exist under the key; otherwise the loop dereferences null.
     */
    public void destoryModelList(final int hashCode) {
        final LinkedList<BaseModel> baseModels = mSparseModel.get(hashCode);
        for (final BaseModel model : baseModels) {
            model.onDestory();
        }
        mSparseModel.remove(hashCode);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseModel> T getModel(Context context, final Class<T> tClass) {
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        BaseModel baseModel = null;
        LinkedList<BaseModel> baseModels;
        if ((context instanceof Activity) && (baseModels = mSparseModel.get(context.hashCode())) != null) {
            for (BaseModel model : baseModels) {
                // Only an exact class match counts; an instance of a subclass does not.
                if (model.getClass() == tClass) {
                    return (T) model;
                }
            }
        } else {
            baseModels = null;
        }
        try {
            // getConstructor finds only a public constructor that takes a Context.
            final Constructor<T> declaredConstructor = tClass.getConstructor(Context.class);
            baseModel = declaredConstructor.newInstance(context);
            // A BaseActivity supplies its own handler. Otherwise the handler comes from
            // BaseApplication's getModelHandler().
            baseModel.attachModelHandler(
                    (context instanceof BaseActivity) ?
                            ((BaseActivity) context).getModelHandler() :
                            BaseApplication.getAppContext().getModelHandler());
            if (baseModels != null) {
                // push adds at the front. Because a cached class is found before anything is
                // built, a list fed only through this method holds at most one model per class.
                baseModels.push(baseModel);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Returns null when reflection fails; the exception is only printed.
        return (T) baseModel;
    }
}
