/*
 * Player view variant that adds nothing to the PlayerView layout, since its initLayout hook is
 * empty.
 */
package net.lanrelor.zldd_student.media;

import android.content.Context;
import android.util.AttributeSet;

public class ZlddNormalPlayerView extends ZlddPlayerView {
    public ZlddNormalPlayerView(Context context) {
        super(context);
    }

    public ZlddNormalPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZlddNormalPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the base constructors, before this class's own fields would be set.
     */
    @Override
    public void initLayout(Context context) {

    }
}
