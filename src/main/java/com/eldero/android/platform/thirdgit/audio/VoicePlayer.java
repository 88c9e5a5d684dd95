/*
 * Lazily creates one shared MediaPlayer on the music stream; callers drive it directly through the
 * public field.
 */
package com.eldero.android.platform.thirdgit.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放：全局一个 MediaPlayer，调用方设本地路径或网络地址后播放
 */
public class VoicePlayer {

    private static VoicePlayer instance;

    public MediaPlayer mediaPlayer;

    private VoicePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Synchronized so threads racing on first use still get a single instance.
     */
    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }
}
