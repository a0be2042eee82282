/*
 * Describes one tab of the study screen so that it can travel in an Intent. The fragment class
 * goes into the parcel as its name and is loaded back with Class.forName. The arguments Bundle and
 * the title resource id follow in the same order, which the reading constructor has to match.
 */
package com.nd.hy.android.platform.course.view.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

/**
 * A tab of the course study screen: the fragment class, its arguments and its title.
 */
public class StudyTabItem implements Parcelable {
    private Class<? extends Fragment> fragmentClazz;
    private Bundle arguments;
    private int titleResId;

    public StudyTabItem() {
    }

    @SuppressWarnings("unchecked")
    private StudyTabItem(Parcel in) {
        try {
            // A class name that cannot be loaded becomes an IllegalStateException, so unparcelling
            // fails at once rather than yielding a tab without a fragment class.
            fragmentClazz = (Class<? extends Fragment>) Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Passes this class's class loader so the values inside the arguments can be unparcelled.
        arguments = in.readBundle(getClass().getClassLoader());
        titleResId = in.readInt();
    }

    public static final Creator<StudyTabItem> CREATOR = new Creator<StudyTabItem>() {
        @Override
        public StudyTabItem createFromParcel(Parcel in) {
            return new StudyTabItem(in);
        }

        @Override
        public StudyTabItem[] newArray(int size) {
            return new StudyTabItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of class name, Bundle and int must match the reading constructor, and
        // fragmentClazz has to be set before parcelling.
        dest.writeString(fragmentClazz.getName());
        dest.writeBundle(arguments);
        dest.writeInt(titleResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Class<? extends Fragment> getFragmentClazz() {
        return fragmentClazz;
    }

    public void setFragmentClazz(Class<? extends Fragment> fragmentClazz) {
        this.fragmentClazz = fragmentClazz;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
