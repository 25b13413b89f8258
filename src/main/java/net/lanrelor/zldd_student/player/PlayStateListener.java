/*
 * Callbacks that a PlayStateDispatcher delivers, one method per player event.
 */
package net.lanrelor.zldd_student.player;

public interface PlayStateListener {
    void onPrepared(int preparedTime);

    void onError(int errorCode);

    void onInfo(int what, int extra);

    void onProgressInfo(int progress, String comment);

    void onBufferingUpdate(int percent);

    void onCompletion();

    void onSeekComplete();
}
