package com.telvevel.xiaoying;

/**
 * The app under the Robolectric host, which gives no native library folder; Fresco's SoLoader needs
 * one to start, as on a device.
 */
public class HostApp extends AppApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
