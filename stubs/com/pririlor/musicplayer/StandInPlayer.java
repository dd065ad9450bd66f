package com.pririlor.musicplayer;

import com.pririlor.alarmclock.IMusicPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's music player app, whose service the app binds to. Its binder lists
 * the audio files of one folder per source and records what it is told to play; it plays nothing.
 */
public class StandInPlayer extends IMusicPlayer.Stub {
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "flac", "m4a", "aac");
    /** folders[source - 1]: 1 local, 2 TF card, 3 USB disk, 4 online */
    private final File[] folders;
    public final List<String> played = new ArrayList<>();

    public StandInPlayer(File local, File tf, File udisk, File online) {
        folders = new File[]{local, tf, udisk, online};
    }

    @Override
    public String getCurrentMusiListJson(int source) {
        JSONArray list = new JSONArray();
        File[] files = source >= 1 && source <= 4 ? folders[source - 1].listFiles() : null;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (file.isFile() && dot > 0 && AUDIO.contains(name.substring(dot + 1).toLowerCase())) {
                    try {
                        list.put(new JSONObject().put("title", name.substring(0, dot)).put("path", file.getAbsolutePath()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list.toString();
    }

    @Override
    public void playthis(String music) {
        played.add(music);
    }
}
