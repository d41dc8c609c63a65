/*
 * A callback contract with no members of its own, plus a nested implementation whose protected
 * constructor passes null to BaseCallback.
 */
package com.dalvatec.record.music_library.callback;

import com.dalvatec.app_framework.callback.BaseCallback;

public interface SongCallbackInterface extends BaseCallback.CallbackContract {


    class SongCallback extends BaseCallback implements SongCallbackInterface {
        protected SongCallback() {
            super(null);
        }

    }


}
