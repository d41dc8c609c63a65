/*
 * Base for started services: binding yields no binder unless a subclass overrides onBind.
 */
package com.studio.autoupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
