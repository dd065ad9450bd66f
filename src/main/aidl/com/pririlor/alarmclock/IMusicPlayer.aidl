package com.pririlor.alarmclock;

/**
 * The app's copy of the music player's remote interface.
 */
interface IMusicPlayer {
    /** source 1 local, 2 TF card, 3 USB disk, 4 online: a JSON array of objects with a "title" */
    String getCurrentMusiListJson(int source);

    void playthis(String music);
}
