/*
 * Runs list requests as background tasks on the BaseModel handler and delivers each result to an
 * OnTemplateCallback on the main thread. Subclasses override the protected loadTemplateData(tag,
 * pageIndex, pageSize, param) to fetch one page, and refreshTemplateData fetches page 0 through it
 * unless overridden. Each final method chains two tasks: the first returns an OkHttpData, with an
 * empty one in place of null, and the second hands it to onLoadMoreResult or onRefreshResult. The
 * callback is held only weakly, so a pending request does not keep the page alive, and its result
 * is dropped if the callback was collected.
 */
package com.zaltatro.dalvatec.basics;

import android.content.Context;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.dalvatec.app_framework.model.BaseModel;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.template.OnTemplateCallback;

import java.lang.ref.WeakReference;

public class TemplateModel<T extends BaseCallback.CallbackContract> extends BaseModel<T> {


    public TemplateModel(Context context) {
        super(context);
    }

    public OkHttpData loadHttpData(int id, Object params) {
        return null;
    }


    /**
     * The base version returns null, which the final method replaces with an empty OkHttpData
     * before delivering it.
     */
    protected OkHttpData loadTemplateData(int tag, int pageIndex, int pageSize, Object param) {
        return null;
    }

    protected final void loadTemplateData(OnTemplateCallback callback,
                                          final int tag, final int pageIndex, final int pageSize, final Object param) {

        // A weak reference lets the page be collected while the request runs.
        final WeakReference reference = new WeakReference(callback);

        mModelHandler.submit(new ModelTask.SubmitTask(this.hashCode()) {
            public OkHttpData loadData(Void arg) {
                OkHttpData data = TemplateModel.this.loadTemplateData(tag, pageIndex, pageSize, param);
                // Null is replaced, so callbacks never receive a null result.
                return data == null ? new OkHttpData() : data;
            }


            @Override
            public Object run(Object arg0) {
                return this.loadData((Void) arg0);
            }
        }).submit(new ModelTask.SubmitTask() {
            // Runs on the main thread, so the callback can touch views.
            @HandlerMode(
                    threadMode = HandlerThreadMode.MAIN
            )
            public Void deliver(OkHttpData data) {
                OnTemplateCallback callback = (OnTemplateCallback) reference.get();
                if (callback != null) {
                    callback.onLoadMoreResult(data);
                }

                return null;
            }

            @Override
            @HandlerMode(
                    threadMode = HandlerThreadMode.MAIN
            )
            public Object run(Object data) {
                return this.deliver((OkHttpData) data);
            }

        }).commit();

    }

    /**
     * Page 0 is used whatever start page the caller keeps.
     */
    protected OkHttpData refreshTemplateData(int tag, int pageSize, Object param) {
        return loadTemplateData(tag, 0, pageSize, param);
    }

    /**
     * Same two-task pipeline as loadTemplateData, but it fetches through refreshTemplateData and
     * delivers to onRefreshResult.
     */
    protected final void refreshTemplateData(OnTemplateCallback callback, final int tag, final int pageSize, final Object param) {

        final WeakReference reference = new WeakReference(callback);

        mModelHandler.submit(new ModelTask.SubmitTask(this.hashCode()) {
            public OkHttpData loadData(Void arg) {
                OkHttpData data = TemplateModel.this.refreshTemplateData(tag, pageSize, param);
                return data == null ? new OkHttpData() : data;
            }


            @Override
            public Object run(Object arg0) {
                return this.loadData((Void) arg0);
            }
        }).submit(new ModelTask.SubmitTask() {
            @HandlerMode(
                    threadMode = HandlerThreadMode.MAIN
            )
            public Void deliver(OkHttpData data) {
                OnTemplateCallback callback = (OnTemplateCallback) reference.get();
                if (callback != null) {
                    callback.onRefreshResult(data);
                }

                return null;
            }

            @Override
            @HandlerMode(
                    threadMode = HandlerThreadMode.MAIN
            )
            public Object run(Object data) {
                return this.deliver((OkHttpData) data);
            }

        }).commit();
    }
}
