package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class MediaTrack implements Serializable, Comparable<MediaTrack> {

    String album;
    String title;
    String artist;
    String url;
    String lyrics;
    int vouchCount;
    boolean favorite;
    boolean explicit;
    boolean hidden;
    boolean played;
    boolean downloaded;

    public MediaTrack() {}

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setVouchCount(int vouchCount) {
        this.vouchCount = vouchCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public int compareTo(MediaTrack other) {
        String name = title == null ? "" : title;
        String otherName = other.title == null ? "" : other.title;
        return name.compareToIgnoreCase(otherName);
    }

    /**
     * Two rows are the same contact when they hold the same number: the contact screen finds a row
     * of one list (its sections) in another (the stored contacts) with contains and indexOf.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MediaTrack && url != null && url.equals(((MediaTrack) other).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
