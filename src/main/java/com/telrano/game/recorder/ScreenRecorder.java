/*
 * Captures the screen into an mp4 in three steps: startRecord asks the user for capture consent,
 * the caller passes the activity's result into onActivityResult, and _startRecording feeds a
 * MediaProjection virtual display into a MediaRecorder surface. Either stopRecord or the
 * projection ending finalizes the file as the recent video, which saveToPhoto copies to the shared
 * gallery and getRecentVideoUri exposes for sharing. The recorder, projection and virtual display
 * are shared fields that _release tears down together.
 */
package com.telrano.game.recorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.telrano.game.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the screen (video only) to an mp4 with MediaProjection + MediaRecorder.
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * Matched in onActivityResult, so results of the activity's other requests pass through
     * untouched.
     */
    private static final int REQUEST_CODE_RECORD = 0x5C0;
    private static ScreenRecorder _instance = null;

    private final Activity _activity;
    private final MediaProjectionManager _projectionManager;
    private StartRecordListener _startLsn;
    private MediaProjection _projection;
    private MediaRecorder _recorder;
    private VirtualDisplay _virtualDisplay;
    private File _outFile;
    /**
     * Set only when stop succeeded, so a failed stop keeps the previous good recording.
     */
    private File _recentVideo;

    /**
     * Returns the most recently constructed instance, or null if none has been built yet.
     */
    public static ScreenRecorder getInstance() {
        return _instance;
    }

    /**
     * The constructor registers itself as the instance, so a second construction replaces the
     * first.
     */
    public ScreenRecorder(Activity activity) {
        _activity = activity;
        _projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        _instance = this;
    }

    public class StartRecordListener {
        public void onComplete(boolean success) {
        }
    }

    /**
     * Asks the user's consent; the answer arrives in onActivityResult.
     */
    public void startRecord(StartRecordListener lsn) {
        _startLsn = lsn;
        _activity.startActivityForResult(_projectionManager.createScreenCaptureIntent(), REQUEST_CODE_RECORD);
    }

    /**
     * Must be called with every result of the activity; anything else is ignored before the
     * listener is touched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RECORD) {
            return;
        }
        boolean success = false;
        if (resultCode == Activity.RESULT_OK) {
            try {
                _startRecording(resultCode, data);
                success = true;
            } catch (Exception e) {
                Logger.exception(TAG, e);
                // A half-started recording would hold the projection and encoder open, so
                // everything is released before reporting failure.
                _release();
            }
        }
        // The listener hears false both when the user declined and when setup threw.
        _startLsn.onComplete(success);
    }

    private void _startRecording(int resultCode, Intent data) throws Exception {
        _projection = _projectionManager.getMediaProjection(resultCode, data);
        // Android 14+ 要求先注册回调才能创建 VirtualDisplay；用户从系统停止投屏时一并结束录制
        _projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, null);

        // The capture uses the full display size at its real density, so the video matches the
        // screen pixel for pixel.
        DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
        // Clearing the lowest bit rounds down to an even size, which H.264's 4:2:0 chroma needs: a
        // width of 1081 becomes 1080.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        File dir = _activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Falls back to internal storage when external storage is unavailable; the timestamp gives
        // each recording its own name.
        _outFile = new File(dir != null ? dir : _activity.getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4");

        // MediaRecorder's setters must run in this order (source, format, encoder, then sizes and
        // output) or it throws an IllegalStateException.
        _recorder = new MediaRecorder();
        _recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        _recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        _recorder.setVideoSize(width, height);
        // Which is 6,291,456 bits per second.
        _recorder.setVideoEncodingBitRate(6 * 1024 * 1024);
        _recorder.setVideoFrameRate(30);
        _recorder.setOutputFile(_outFile.getAbsolutePath());
        // The surface handed to the virtual display exists only after prepare(), so the display is
        // created between prepare and start.
        _recorder.prepare();
        _virtualDisplay = _projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, _recorder.getSurface(), null, null);
        // Started last, once frames can already reach the surface.
        _recorder.start();
    }

    /**
     * Ends the recording; the file becomes the recent video. Does nothing when not recording.
     */
    public void stopRecord() {
        // Also reached from the projection's onStop after a teardown, where the null recorder ends
        // it here.
        if (_recorder == null) {
            return;
        }
        try {
            _recorder.stop();
            _recentVideo = _outFile;
        } catch (RuntimeException e) {
            // 录制时间过短等情况下 stop 会失败，文件不可用
            Logger.exception(TAG, e);
        }
        // Runs whether or not stop succeeded, so the projection and display never outlive the
        // recording.
        _release();
    }

    /**
     * Safe to call at any stage of setup, since each resource is checked before release.
     */
    private void _release() {
        MediaRecorder recorder = _recorder;
        MediaProjection projection = _projection;
        // The fields are cleared before projection.stop(), so the onStop callback that stop
        // triggers finds no recorder and stopRecord returns at once instead of releasing twice.
        _recorder = null;
        _projection = null;
        if (recorder != null) {
            recorder.release();
        }
        if (_virtualDisplay != null) {
            _virtualDisplay.release();
            _virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
        }
    }

    /**
     * Copies the recent video into the gallery (Movies). Does nothing when nothing was recorded.
     */
    public void saveToPhoto() {
        if (_recentVideo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, _recentVideo.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // From Android Q the gallery entry goes under Movies through RELATIVE_PATH; older versions
        // take the collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        }
        ContentResolver resolver = _activity.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Copies in 64 KiB chunks until read reports no more bytes; both streams close even when
        // the copy fails.
        try (InputStream in = new FileInputStream(_recentVideo); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * A content URI of the last finished recording for sharing, or null.
     */
    public Uri getRecentVideoUri() {
        if (_recentVideo == null) {
            return null;
        }
        // The authority must match a FileProvider declared for this package, and the file must lie
        // in one of its configured paths.
        return FileProvider.getUriForFile(_activity, _activity.getPackageName() + ".fileprovider", _recentVideo);
    }
}
