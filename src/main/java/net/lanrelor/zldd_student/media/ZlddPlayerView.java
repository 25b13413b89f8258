/*
 * Base for the app's player views built on the ExoPlayer PlayerView; every constructor calls the
 * subclass's initLayout right after the parent is set up.
 */
package net.lanrelor.zldd_student.media;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

public abstract class ZlddPlayerView extends PlayerView {
    public ZlddPlayerView(Context context) {
        super(context);
        initLayout(context);
    }

    public ZlddPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ZlddPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Called during construction, so subclass field initializers have not run yet.
     */
    public abstract void initLayout(Context context);

}
