/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which is not served by any repository this
 * build can reach. Called on a player error; the stand-in never reports one.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
