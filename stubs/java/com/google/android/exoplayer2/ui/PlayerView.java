/*
 * Stand-in for ExoPlayer's PlayerView (com.google.android.exoplayer2.ui), which is not served by any
 * repository this build can reach. The app only subclasses it (media.ZlddPlayerView) and uses its
 * constructors, so this is a plain, empty FrameLayout.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
