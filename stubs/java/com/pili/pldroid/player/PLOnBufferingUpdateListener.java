/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which is not served by any repository this
 * build can reach. Called with the buffered percentage; the stand-in never reports one.
 */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
