/*
 * Application subclass whose onCreate performs only the platform's default startup.
 */
package com.evsavia.app;

import android.app.Application;

public class app extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
