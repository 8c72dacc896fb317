/*
 * Holds three boolean flags, a KeyEventType and a Wedge object as public mutable fields that can
 * be copied with clone and round-tripped through a Parcel. The no-argument constructor applies
 * setDefault. KeyEventType crosses the Parcel as its integer id and is restored by valueOf(int),
 * which throws on an id it does not know. The Parcel constructor must read the five values in the
 * same order writeToParcel writes them.
 */
package com.eltevio.settings.softwarescanner;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class H35 implements Cloneable, Parcelable {

    public boolean scanKeyIsEnable;
    public boolean keyEventIsEnable;
    public boolean toastMessageIsEnable;
    public KeyEventType keyEventType;
    public Wedge wedge;

    public enum KeyEventType {
        INPUT_METHOD_SERVICE(0),
        INPUT_EVENT(1);

        private final int id;

        KeyEventType(int id) {
            this.id = id;
        }

        /**
         * Overloads the built-in valueOf(String). For example, 1 gives INPUT_EVENT, while 2 throws
         * IllegalArgumentException.
         */
        public static KeyEventType valueOf(int id) {
            for (KeyEventType type : values()) {
                if (type.getId() == id) return type;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }

        public int getId() {
            return id;
        }
    }

    /**
     * 構造器
     */
    public H35() {
        setDefault();
    }

    /**
     * Creates a new Wedge rather than resetting the current one, so an earlier reference to the
     * old Wedge is detached from this object.
     */
    public void setDefault() {
        scanKeyIsEnable = true;
        keyEventIsEnable = true;
        toastMessageIsEnable = false;
        keyEventType = KeyEventType.INPUT_METHOD_SERVICE;
        wedge = new Wedge();
    }

    /**
     * Public, like ReadOption.clone(), so that ScannerSettings can copy it. wedge is
     * copied deeply and must not be null.
     */
    @NonNull
    @Override
    public H35 clone() throws CloneNotSupportedException {
        H35 other = (H35) super.clone();
        other.wedge = this.wedge.clone();
        return other;
    }

    //============================== implement Android Parcelable interface

    public static final Creator<H35> CREATOR = new Creator<H35>() {
        @Override
        public H35 createFromParcel(Parcel in) {
            return new H35(in);
        }

        @Override
        public H35[] newArray(int size) {
            return new H35[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field; any change to one method's order must be made in the
     * other.
     */
    private H35(Parcel in) {
        scanKeyIsEnable = in.readBoolean();
        keyEventIsEnable = in.readBoolean();
        toastMessageIsEnable = in.readBoolean();
        keyEventType = KeyEventType.valueOf(in.readInt());
        // Wedge's class loader lets the framework find its CREATOR.
        wedge = in.readParcelable(Wedge.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBoolean(scanKeyIsEnable);
        dest.writeBoolean(keyEventIsEnable);
        dest.writeBoolean(toastMessageIsEnable);
        // Written as the id rather than the ordinal, so readers rely on ids staying fixed.
        dest.writeInt(keyEventType.getId());
        dest.writeParcelable(wedge, flags);
    }
    //============================== end implement Android Parcelable interface
}
