/*
 * An option set with no fields. clone is a field-by-field copy, and nothing is written to or read
 * from the Parcel.
 */
package com.eltevio.settings.softwarescanner;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Keyboard wedge settings of H35. Copied with clone() and passed as a Parcel.
 */
public class Wedge implements Cloneable, Parcelable {

    public Wedge() {
    }

    @Override
    @NonNull
    public Wedge clone() throws CloneNotSupportedException {
        return (Wedge) super.clone();
    }

    //============================== implement Android Parcelable interface

    public static final Creator<Wedge> CREATOR = new Creator<Wedge>() {
        @Override
        public Wedge createFromParcel(Parcel in) {
            // Ignores the Parcel because writeToParcel writes nothing. Any field added must be
            // written and read in the same order.
            return new Wedge();
        }

        @Override
        public Wedge[] newArray(int size) {
            return new Wedge[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
    //============================== end implement Android Parcelable interface
}
