package com.telrano.game.utils;

import android.app.Activity;

// SKELETON: to be written
public class ApkInstaller {
    private static ApkInstaller _instance = null;
    public static synchronized ApkInstaller getInstance() {
        if (_instance == null) _instance = new ApkInstaller();
        return _instance;
    }
    public void init(Activity activity) {}
    public void installRemoteApk(String url) {}
    public boolean isReadyToInstall(String url) { return false; }
}
