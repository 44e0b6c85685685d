// Stand-in for the Unity engine (not Unity's code): a plain view of one solid colour where the
// game would render, and UnitySendMessage printing each message to standard output.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    /** Prints e.g. {@code UnitySendMessage Platform OnVideoPlayFinished ""}. */
    public static void UnitySendMessage(String object, String method, String arg) {
        System.out.println("UnitySendMessage " + object + " " + method + " \"" + arg + "\"");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void destroy() {
    }
}
