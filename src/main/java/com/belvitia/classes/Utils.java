package com.belvitia.classes;

import android.content.Context;
import android.media.MediaPlayer;

public class Utils {

    //plays a raw resource once and frees the player when it ends
    public static void playSoundFromRaw(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
