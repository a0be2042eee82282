package com.nd.module_collections.ui.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Plays one audio file at a time with the device's media player. The listener of the helper that
 * started it hears when the player starts, is stopped (or fails) and completes.
 */
public class AudioPlayerHelper {

    public interface PlayListener {
        void onStartPlay();

        void onStopPlay();

        void onCompletePlay();
    }

    private static MediaPlayer sPlayer;
    private static String sPath;
    private static PlayListener sListener;

    private PlayListener mPlayListener;

    public void setPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    /** Stops what plays, then prepares the file and starts it. */
    public void play(Context context, String path) {
        stopPlay(sPath);
        final PlayListener listener = mPlayListener;
        MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        sPath = path;
        sListener = listener;
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onStartPlay();
            }
        });
        player.setOnCompletionListener(mp -> {
            release(mp);
            if (listener != null) {
                listener.onCompletePlay();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlay(sPath);
            return true;
        });
        try {
            player.setDataSource(context, Uri.fromFile(new File(path)));
            player.prepareAsync();
        } catch (IOException e) {
            stopPlay(path);
        }
    }

    /** True from play until the file is stopped or has ended. */
    public static boolean isPlaying(String path) {
        return sPlayer != null && path != null && path.equals(sPath);
    }

    public static void stopPlay(String path) {
        if (isPlaying(path)) {
            PlayListener listener = sListener;
            release(sPlayer);
            if (listener != null) {
                listener.onStopPlay();
            }
        }
    }

    private static void release(MediaPlayer player) {
        if (player == sPlayer) {
            sPlayer = null;
            sPath = null;
            sListener = null;
        }
        player.release();
    }
}
