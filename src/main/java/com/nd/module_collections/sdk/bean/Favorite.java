package com.nd.module_collections.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A favourite of the favourites service: its id, the icon (URL) and title of its source, when it
 * was kept (ms), and its content.
 */
public class Favorite implements Parcelable {

    public long fav_id;
    public String icon;
    public String title;
    public long create_time;
    public Content content = new Content();

    /** The favourite's content; for audio, its length in seconds. */
    public static class Content {
        public int dura;
    }

    public Favorite() {
    }

    private Favorite(Parcel in) {
        fav_id = in.readLong();
        icon = in.readString();
        title = in.readString();
        create_time = in.readLong();
        content.dura = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fav_id);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeLong(create_time);
        dest.writeInt(content.dura);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };
}
