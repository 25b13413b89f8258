/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which is not served by any repository this
 * build can reach. The states a PLMediaPlayer goes through.
 */
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PLAYING_CACHE,
    PAUSED,
    COMPLETED,
    DESTROYED
}
