// Stand-in for the Cocos2d-x JS bridge (the engine is not rebuilt here): logs each script it is
// asked to evaluate and keeps it in a list, which is what the game's scripts would have received.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        Log.i("JS", value);
        evaluated.add(value);
        return 0;
    }
}
