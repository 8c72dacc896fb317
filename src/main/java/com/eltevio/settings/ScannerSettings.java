/*
 * Groups the read option and H35 settings into one object. clone also clones both parts, so a
 * copy's readOption or h35 can be changed without touching the original.
 */
package com.eltevio.settings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.eltevio.settings.readoption.ReadOption;
import com.eltevio.settings.softwarescanner.H35;

/**
 * All the scanner settings: the reader's and the software scanner's. They are copied deeply with
 * clone(), passed as a Parcel and saved as JSON.
 */
public class ScannerSettings implements Cloneable, Parcelable {

    public ReadOption readOption;
    public H35 h35;

    /**
     * 構造器
     */
    public ScannerSettings() {
        // Both parts start at their own defaults, so a new object never has a null part.
        readOption = new ReadOption();
        h35 = new H35();
    }

    @Override
    @NonNull
    public ScannerSettings clone() throws CloneNotSupportedException {
        ScannerSettings other = (ScannerSettings) super.clone();
        // super.clone copies only the references, so these two lines give the copy its own parts.
        other.readOption = this.readOption.clone();
        other.h35 = this.h35.clone();
        return other;
    }

    //============================== implement Android Parcelable interface

    public static final Creator<ScannerSettings> CREATOR = new Creator<ScannerSettings>() {
        @Override
        public ScannerSettings createFromParcel(Parcel in) {
            return new ScannerSettings(in);
        }

        @Override
        public ScannerSettings[] newArray(int size) {
            return new ScannerSettings[size];
        }
    };

    /**
     * Must read in exactly the order that writeToParcel writes.
     */
    private ScannerSettings(Parcel in) {
        // Each part is read with its own class's loader, so the Parcel can create ReadOption and
        // H35 instances.
        readOption = in.readParcelable(ReadOption.class.getClassLoader());
        h35 = in.readParcelable(H35.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(readOption, flags);
        dest.writeParcelable(h35, flags);
    }
    //============================== end implement Android Parcelable interface
}
