package com.talvirex.takenmate.modules;

import java.util.List;

public class TrackGroup {

    String name;
    List<MediaTrack> tracks;

    public TrackGroup() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MediaTrack> getTracks() {
        return tracks;
    }

    public void setTracks(List<MediaTrack> tracks) {
        this.tracks = tracks;
    }
}
