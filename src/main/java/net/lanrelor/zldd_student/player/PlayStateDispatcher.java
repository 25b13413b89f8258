package net.lanrelor.zldd_student.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes player events to listeners in the order they were added. A listener is stored at most
 * once, judged by equals.
 */
public class PlayStateDispatcher {
    private List<PlayStateListener> playStateListeners = new ArrayList<>();
    private PlayerService mPlayerService;

    public PlayStateDispatcher(PlayerService mPlayerService) {
        this.mPlayerService = mPlayerService;
    }

    public void addPlayStateListener(PlayStateListener playStateListener) {
        synchronized (this) {
            if (!playStateListeners.contains(playStateListener))
                playStateListeners.add(playStateListener);
        }
    }

    public void removePlayStateListener(PlayStateListener playStateListener) {
        synchronized (this) {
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
     * Dispatch takes no lock. Listeners must not be added or removed during a dispatch, or the
     * list iteration can throw ConcurrentModificationException.
     */
    public void dispatchPrepared(int i) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onPrepared(i);
    }

    public void dispatchError(int i) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onError(i);
    }

    public void dispatchInfo(int i, int j) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onInfo(i, j);
    }

    public void dispatchProgressInfo(int i, String s) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onProgressInfo(i, s);
    }

    public void dispatchCompletion() {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onCompletion();
    }

    public void dispatchSeekComplete() {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onSeekComplete();
    }

    public void dispatchBufferingUpdate(int i) {
        for (PlayStateListener playStateListener : playStateListeners)
            playStateListener.onBufferingUpdate(i);
    }
}
