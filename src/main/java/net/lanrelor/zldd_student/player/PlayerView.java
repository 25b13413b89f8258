/*
 * Implemented by a player screen to show buffering, progress and live mode, and to supply the
 * SurfaceHolder video draws on.
 */
package net.lanrelor.zldd_student.player;

import android.view.SurfaceHolder;

public interface PlayerView {
    void showBufferStatus(int bufferStatus);
    void hideBufferStatus();
    void showVideoProgress(int progress, int total);
    void showAsLive();
    SurfaceHolder getAvailableHolder();
}
