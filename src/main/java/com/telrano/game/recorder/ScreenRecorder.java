package com.telrano.game.recorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// SKELETON: to be written
public class ScreenRecorder {
    private static ScreenRecorder _instance = null;
    public static ScreenRecorder getInstance() { return _instance; }
    public ScreenRecorder(Activity activity) { _instance = this; }
    public class StartRecordListener {
        public void onComplete(boolean success) {}
    }
    public void startRecord(StartRecordListener lsn) {}
    public void stopRecord() {}
    public void saveToPhoto() {}
    public Uri getRecentVideoUri() { return null; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
