/*
 * Data edit programming options with no fields yet. clone is a plain field copy, and the Parcel
 * form is empty, so createFromParcel only builds a default instance.
 */
package com.eltevio.settings.readoption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Data edit programming options of ReadOption. Copied with clone() and passed as a Parcel.
 */
public class DataEditProgramming implements Cloneable, Parcelable {

    public DataEditProgramming() {
    }

    @Override
    @NonNull
    public DataEditProgramming clone() throws CloneNotSupportedException {
        return (DataEditProgramming) super.clone();
    }

    //============================== implement Android Parcelable interface

    public static final Creator<DataEditProgramming> CREATOR = new Creator<DataEditProgramming>() {
        @Override
        public DataEditProgramming createFromParcel(Parcel in) {
            // Reads nothing, which matches writeToParcel writing nothing. A field added to one
            // must be added to the other, in the same order.
            return new DataEditProgramming();
        }

        @Override
        public DataEditProgramming[] newArray(int size) {
            return new DataEditProgramming[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
    //============================== end implement Android Parcelable interface
}
