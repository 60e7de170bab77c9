package com.talvirex.takenmate.modules;

public class TokenPair {

    String text;
    String image;

    public TokenPair() {}

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
