package com.telrano.game.utils;

import android.content.Context;

// SKELETON: to be written
public class PatchDownloader {
    private static PatchDownloader _instance = null;
    public static synchronized PatchDownloader getInstance() {
        if (_instance == null) _instance = new PatchDownloader();
        return _instance;
    }
    public void init(Context ctx) {}
    public void downloadPatch(String url, String dir) {}
}
