/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which is not served by any repository this
 * build can reach. Options passed to a PLMediaPlayer; the app never creates one, and the stand-in reads none.
 */
package com.pili.pldroid.player;

public class AVOptions {
}
