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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class ModelHandlerTest {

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
                private String thread;

                @Override
                public String call() {
                    thread = Thread.currentThread().getName();
                    return input.toUpperCase();
                }

                @Override
                public void runInForeground(String result) {
                    getCaller().onWorkDone(thread, result);
                }
            });
        }
    }

    public static class HostActivity extends BaseActivity {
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
        while (activity.result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals("CLIP", activity.result);
        assertNotNull(activity.workerThread);
        assertNotEquals(Looper.getMainLooper().getThread().getName(), activity.workerThread);
        assertEquals(Looper.getMainLooper().getThread().getName(), activity.callbackThread);
    }
}
