/*
 * Stand-in for the cmcm mini-game SDK's game list view: a plain empty view. inflate() shows no
 * games and reports the (empty) list ready.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GameView extends FrameLayout {

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void inflate(Activity activity) {
        removeAllViews();
        CmGameSdk.notifyGameListReady();
    }
}
