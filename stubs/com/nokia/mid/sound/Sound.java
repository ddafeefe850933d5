package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's sound device, which no registry serves. It plays no audio: it
 * only keeps the state the game reads, 0 while a sound has been started and not stopped.
 */
public class Sound {
    private static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        state = SOUND_STOPPED;
    }

    public void play(int loop) {
        // The loop count is ignored, and the state stays 0 until stop, whereas the Nokia class
        // turns to stopped when playback ends.
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
