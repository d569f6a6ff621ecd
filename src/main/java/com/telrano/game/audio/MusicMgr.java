/*
 * Plays one background track at a time through a single MediaPlayer held by a lazily created
 * singleton. Each playMusic call releases the previous player and builds a fresh one with
 * listeners attached. It points that player at a file under the app's files directory in
 * tcg-remote-assets if one exists, and otherwise at the packaged asset with the same relative
 * path. It then prepares asynchronously, and playback begins only in the prepared callback.
 * setMusicVolume clamps a volume and applies it to the current player, while playMusic takes its
 * own volume argument; stopMusic stops and releases the player.
 */
package com.telrano.game.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.telrano.game.utils.Logger;

import java.io.File;
import java.io.IOException;

public class MusicMgr {

    private static MusicMgr _instance    = null;
    private MediaPlayer     mediaPlayer  = null;
    private float           musicVolume  = 1.0f;

    private String          TAG          = "music";

    private MusicMgr() {

    }

    static public MusicMgr getInstance() {
        if(_instance == null) {
            _instance = new MusicMgr();
        }
        return _instance;
    }

    /**
     * Clamps to 0..1, so 1.5 becomes 1 and -0.2 becomes 0, then applies the value to both channels
     * of the current player if there is one.
     */
    public void setMusicVolume(float vol) {
        if(vol < 0){
            vol = 0;
        }
        if(vol > 1){
            vol = 1;
        }
        musicVolume = vol;

        if(mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    /**
     * Nulling the field after release makes the later null checks treat the player as absent.
     */
    private void reset() {
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void prepareMediaPlayer() {
        Logger.debug(TAG, "prepare media player");

        // Releasing first means at most one player holds native resources at a time.
        reset();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error(TAG, String.format("onError what = %d, extra = %d", what, extra));
                // The whole player is rebuilt on error, but the new one has no data source, so
                // nothing resumes until playMusic is called again.
                prepareMediaPlayer();
                return false;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Logger.debug(TAG, String.format("onInfo what = %d, extra = %d", what, extra));
                return false;
            }
        });

        // start is called here rather than after prepareAsync because the player is not ready
        // until this callback fires.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    public boolean playMusic(Activity activity, String path, float volume, boolean loop) {
        try {
            AssetFileDescriptor assetFileDescriptor;

            Logger.debug(TAG, String.format("play music sound = %s, volue = %f, loop = %s", path, volume, loop));

            prepareMediaPlayer();

            // For path "bgm/a.mp3" this checks <filesDir>/tcg-remote-assets/bgm/a.mp3 before
            // falling back to the bundled asset "bgm/a.mp3".
            String cachePath = activity.getFilesDir().getAbsolutePath() + "/tcg-remote-assets/" + path;
            Logger.debug(TAG, String.format("try find %s in cache", cachePath));

            File file = new File(cachePath);
            if (file.exists()) {
                Logger.debug(TAG, "load from cache");
                mediaPlayer.setDataSource(cachePath);
            } else {
                Logger.debug(TAG, "load from bundle");
                assetFileDescriptor = activity.getAssets().openFd(path);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }

            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setLooping(loop);
            mediaPlayer.prepareAsync();
        }
        catch (IOException e) {
            Logger.exception(TAG, e);
            return false;
        }

        return true;
    }

    public void stopMusic() {
        if(mediaPlayer == null) {
            return;
        }

        // stop is only called while playing; a player that is still preparing is just released.
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        reset();
        Logger.debug(TAG, "stop music");
    }

}
