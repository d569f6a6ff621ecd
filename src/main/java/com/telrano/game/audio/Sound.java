/*
 * Holds one sound request's pool ids, playback settings and cache flag.
 */
package com.telrano.game.audio;

class Sound {
    public int     soundId;
    public int     streamId;
    public float   volume;
    public int     priority;
    public int     loop = 0;
    public long    timestamp;
    public String  path;
    public boolean cache = false;
}
