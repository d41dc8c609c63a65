/*
 * Callback contract for topic operations. It includes a base implementation bound to a
 * LifecycleOwner whose onTopicCreated does nothing, so callers override only what they need.
 */
package com.zaltatro.dalvatec.topic;

import android.arch.lifecycle.LifecycleOwner;

import com.dalvatec.app_framework.callback.BaseCallback;

public interface TopicInterface extends BaseCallback.CallbackContract{

    void onTopicCreated();

    class TopicCallback extends BaseCallback implements TopicInterface{
        public TopicCallback(LifecycleOwner lifecycleOwner) {
            super(lifecycleOwner);
        }

        @Override
        public void onTopicCreated() {

        }
    }
}
