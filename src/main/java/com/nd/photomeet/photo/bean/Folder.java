/*
 * Holds one photo folder: its name, path, cover image, image list and a selection flag that the
 * folder list shows as a check mark. It can be written to and rebuilt from a Parcel, and two
 * folders are equal when their paths match.
 */
package com.nd.photomeet.photo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Folder implements Parcelable{
    private String mName;
    private String mPath;
    private Image mCover;
    private List<Image> mImages;

    /** 标记是否选中 */
    private boolean mIsSelected;
    
    public Folder(){}
    
    public String getName() {
		return mName;
	}

	public void setName(String pName) {
		this.mName = pName;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String pPath) {
		this.mPath = pPath;
	}

	public Image getCover() {
		return mCover;
	}

	public void setCover(Image pCover) {
		this.mCover = pCover;
	}

	public List<Image> getImages() {
		return mImages;
	}

	public void setImages(List<Image> pImages) {
		this.mImages = pImages;
	}
	
	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean pSelected) {
		this.mIsSelected = pSelected;
	}

    @Override
    public boolean equals(Object o) {
        // Paths are compared null-safely, so two folders with null paths are equal; a non-Folder
        // argument is logged and falls back to identity.
        try {
            Folder other = (Folder) o;
            return other != null && TextUtils.equals(other.mPath, this.mPath);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: name, path, cover, images,
     * then the flag byte.
     */
    protected Folder(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        mCover = in.readParcelable(Image.class.getClassLoader());
        mImages = in.createTypedArrayList(Image.CREATOR);
        mIsSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeParcelable(mCover, flags);
        dest.writeTypedList(mImages);
        // The flag travels as one byte, 1 for selected and 0 otherwise.
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

}
