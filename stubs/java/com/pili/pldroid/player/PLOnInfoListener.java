/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which is not served by any repository this
 * build can reach. Called with player information; the stand-in reports what = 10004 with the play position in ms as extra.
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
