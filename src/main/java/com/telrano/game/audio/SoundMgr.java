/*
 * Plays short effects through a shared SoundPool of up to 20 streams owned by a lazily created
 * singleton. playSound starts an asynchronous load from the remote-assets folder under the app
 * files directory, or from the packaged asset if no such file exists. It records the pending
 * request both by path and by sample id. The load-complete listener looks the request up, clears
 * both records and plays it; when cache was requested, it keeps the sound in soundCache so
 * stopSound can stop its stream by path. Each started load counts toward soundCount, and the pool
 * is recreated once that count reaches 20. Nothing reuses a cached sample, so each call loads
 * again.
 */
package com.telrano.game.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.telrano.game.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SoundMgr {

    private static SoundMgr         _instance        = null;
    private SoundPool               soundPool        = null;

    private int                     soundCount       = 0;
    /**
     * Used both as the pool's stream limit and as the number of loads after which the pool is
     * rebuilt.
     */
    private int                     MAX_SOUND_STREAM = 20;
    private String TAG = "sound";

    /**
     * Paths with a load in flight; a second playSound for the same path returns false until that
     * load completes.
     */
    private HashMap<String, Boolean> loadingPaths = new HashMap<>();
    /**
     * Pending sounds keyed by SoundPool sample id, which is what the load listener receives.
     */
    private SparseArray<Sound> loadingSounds = new SparseArray<>();
    /**
     * Latest loaded sound per path, filled only for requests with cache true; used to find the
     * stream to stop.
     */
    private HashMap<String, Sound>     soundCache = new HashMap<>();

    private SoundMgr() {
        prepareSoundPool();
    }

    static public SoundMgr getInstance() {
        if(_instance == null) {
            _instance = new SoundMgr();
        }
        return _instance;
    }

    /**
     * Releases any old pool, freeing its samples and streams, then builds a new one and clears the
     * pending records and the counter, so loads still in flight on the old pool are forgotten.
     */
    private void prepareSoundPool() {

        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        soundPool = new SoundPool(MAX_SOUND_STREAM, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The listener runs for each finished load; an id missing from loadingSounds is
                // logged and ignored.
                Sound sound = loadingSounds.get(sampleId);
                if(sound == null) {
                    Logger.error(TAG, "invalid soundId " + sampleId);
                    return;
                }

                // Both pending records are removed whether the load succeeded or failed, so the
                // path can be requested again.
                loadingPaths.remove(sound.path);
                loadingSounds.remove(sound.soundId);

                // Status 0 means success; loop 0 plays once and rate 1f is normal speed, and the
                // returned stream id is kept for stopSound.
                if(status == 0) {
                    sound.streamId = soundPool.play(sound.soundId, sound.volume, sound.volume, sound.priority, sound.loop, 1f);

                    if(sound.cache) {
                        soundCache.put(sound.path, sound);
                    }
                } else {
                    Logger.error(TAG, "load sound fail, path = " + sound.path);
                }
            }
        });

        loadingPaths.clear();
        loadingSounds.clear();
        soundCount = 0;
    }

    private void checkStreamCount() {
        // After the 20th load soundCount is 20, so the 21st playSound rebuilds the pool before it
        // loads.
        if(soundCount >= MAX_SOUND_STREAM) {
            prepareSoundPool();
        }
    }

    public boolean playSound(Activity activity, String path, float volume, boolean cache) {
        try {

            // A path that is already loading is rejected, not queued.
            if(loadingPaths.get(path) != null) {
                Logger.debug(TAG, String.format("sound %s is loading currently", path));
                return false;
            }

            checkStreamCount();
            Logger.debug(TAG, String.format("play sound = %s, volume = %f", path, volume));

            int soundId;
            String cachePath = activity.getFilesDir().getAbsolutePath() + "/tcg-remote-assets/" + path;
            Logger.debug(TAG, String.format("try find %s in cache", cachePath));

            File file = new File(cachePath);
            if (file.exists()) {
                Logger.debug(TAG, "load from cache");
                soundId = soundPool.load(cachePath, 1);
            } else {
                Logger.debug(TAG, "load from bundle");
                AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(path);
                soundId = soundPool.load(assetFileDescriptor, 1);
                assetFileDescriptor.close();
            }

            // A zero id is treated as a failed load, so nothing is recorded and the counter is
            // unchanged.
            if(soundId == 0) {
                Logger.error(TAG, "can't load sound" + path);
                return false;
            }

            Sound sound = new Sound();
            sound.soundId    = soundId;
            sound.volume     = volume;
            sound.path       = path;
            sound.priority   = 1;
            sound.timestamp  = System.currentTimeMillis();
            sound.cache      = cache;

            loadingPaths.put(path, true);
            loadingSounds.put(soundId, sound);

            // Counts loads, not live streams, so the rebuild happens after 20 calls no matter how
            // many sounds are still playing.
            ++soundCount;

            return true;
        }
        catch (IOException e) {
            Logger.exception(TAG, e);
        }
        return false;
    }

    /**
     * Only sounds loaded with cache true are found here; for any other path the call does nothing.
     */
    public void stopSound(String path) {
        Sound sound = soundCache.get(path);
        if(sound != null) {
            soundPool.stop(sound.streamId);
        }
    }

    /**
     * Rebuilds the pool, freeing every sample, then empties the cache so stopSound finds nothing.
     */
    public void releaseAllSound() {
        prepareSoundPool();
        soundCache.clear();
    }


}
