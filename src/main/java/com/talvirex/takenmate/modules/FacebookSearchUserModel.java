package com.talvirex.takenmate.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookSearchUserModel implements Parcelable {

    String id;
    String name;

    public FacebookSearchUserModel() {}

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected FacebookSearchUserModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<FacebookSearchUserModel> CREATOR = new Creator<FacebookSearchUserModel>() {
        @Override
        public FacebookSearchUserModel createFromParcel(Parcel in) {
            return new FacebookSearchUserModel(in);
        }

        @Override
        public FacebookSearchUserModel[] newArray(int size) {
            return new FacebookSearchUserModel[size];
        }
    };
}
