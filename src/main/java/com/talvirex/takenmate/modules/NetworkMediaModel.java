package com.talvirex.takenmate.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkMediaModel implements Parcelable {

    String type;
    String url;
    String thumbnailUrl;

    public NetworkMediaModel() {}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    protected NetworkMediaModel(Parcel in) {
        type = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
    }

    public static final Creator<NetworkMediaModel> CREATOR = new Creator<NetworkMediaModel>() {
        @Override
        public NetworkMediaModel createFromParcel(Parcel in) {
            return new NetworkMediaModel(in);
        }

        @Override
        public NetworkMediaModel[] newArray(int size) {
            return new NetworkMediaModel[size];
        }
    };
}
