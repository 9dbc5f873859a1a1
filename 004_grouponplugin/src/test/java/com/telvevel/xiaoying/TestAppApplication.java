/*
 * Subclasses the app's application class so SoLoader's test mode is switched on before the real
 * onCreate runs.
 */
package com.telvevel.xiaoying;

import com.facebook.soloader.SoLoader;

/**
 * The application as Robolectric runs it (it picks "Test" + the manifest's application class): the
 * JVM loads no Android native libraries, so SoLoader, which Fresco starts, is told so first.
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
