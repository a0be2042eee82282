/*
 * Holds one image's path, name and a time value, and can be written to and rebuilt from a Parcel.
 * Two images are equal when their paths match ignoring case. The fields are public as well as
 * reachable through the getters and setters.
 */
package com.nd.photomeet.photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable{
	public String mPath;
	public String mName;
	public long mTime;
	
	public String getPath() {
		return mPath;
	}
	
	public void setPath(String pPath) {
		this.mPath = pPath;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		this.mName = pName;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long pTime) {
		this.mTime = pTime;
	}

	public Image(){}

    /**
     * Reads path, name, then time, matching the order in writeToParcel; changing one side alone
     * misaligns every later field.
     */
    protected Image(Parcel in) {
        mPath = in.readString();
        mName = in.readString();
        mTime = in.readLong();
    }
	
	@Override
    public boolean equals(Object o) {
        try {
            Image other = (Image) o;
            // Paths are compared ignoring case; null equals no image. A non-Image argument falls
            // back to identity after logging.
            return other != null && (this.mPath == null ? other.mPath == null : this.mPath.equalsIgnoreCase(other.mPath));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeLong(mTime);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
