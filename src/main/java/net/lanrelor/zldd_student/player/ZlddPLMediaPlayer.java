/*
 * A PLMediaPlayer subclass whose only addition is a random instanceId created in each constructor.
 * Both constructors pass straight through to the superclass, with or without AVOptions.
 */
package net.lanrelor.zldd_student.player;

import android.content.Context;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.util.UUID;

public class ZlddPLMediaPlayer extends PLMediaPlayer {

    private String instanceId;

    public ZlddPLMediaPlayer(Context context) {
        super(context);
        instanceId = UUID.randomUUID().toString();
    }

    public ZlddPLMediaPlayer(Context context, AVOptions avOptions) {
        super(context, avOptions);
        instanceId = UUID.randomUUID().toString();
    }


}
