/*
 * Fans player events out to registered PlayStateListeners. Registration, removal and clearing
 * synchronize on the dispatcher. Each dispatch method walks the list in registration order,
 * calling the matching callback on every listener. PlayerService creates one instance and forwards
 * its listener methods here.
 */
package net.lanrelor.zldd_student.player;

import java.util.ArrayList;
import java.util.List;

public class PlayStateDispatcher {
    /**
     * Kept in insertion order, which is the order callbacks are delivered; add prevents
     * duplicates.
     */
    private List<PlayStateListener> playStateListeners = new ArrayList<>();
    private PlayerService mPlayerService;

    public PlayStateDispatcher(PlayerService mPlayerService) {
        this.mPlayerService = mPlayerService;
    }

    public void addPlayStateListener(PlayStateListener playStateListener) {
        synchronized (this) {
            // contains uses equals, so registering an equal listener twice keeps a single entry.
            if (!playStateListeners.contains(playStateListener))
                playStateListeners.add(playStateListener);
        }
    }

    public void removePlayStateListener(PlayStateListener playStateListener) {
        synchronized (this) {
            // Removing a listener that is not registered is ignored.
            if (playStateListeners.contains(playStateListener))
                playStateListeners.remove(playStateListener);
        }
    }

    public void clearPlayStateListeners() {
        synchronized (this) {
            playStateListeners.clear();
        }
    }

    /**
     * Dispatch iterates without taking the lock. A callback that adds or removes a listener on
     * this dispatcher would change the list during the for-each, and ArrayList's iterator throws
     * ConcurrentModificationException in that case.
     */
    public void dispatchPrepared(int preparedTime) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onPrepared(preparedTime);
    }

    public void dispatchError(int errorCode) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onError(errorCode);
    }

    public void dispatchInfo(int what, int extra) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onInfo(what, extra);
    }

    /**
     * Carries a status text with the progress value; PlayerService sends progress 0 with loading
     * messages.
     */
    public void dispatchProgressInfo(int progress, String comment) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onProgressInfo(progress, comment);
    }

    public void dispatchCompletion() {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onCompletion();
    }

    public void dispatchSeekComplete() {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onSeekComplete();
    }

    public void dispatchBufferingUpdate(int percent) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onBufferingUpdate(percent);
    }
}
