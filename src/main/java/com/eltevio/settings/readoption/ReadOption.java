/*
 * Holds a set of reading settings as public mutable fields, with six nested enums that each map a
 * constant to a fixed integer id. The ids, not the ordinals, are what crosses a Parcel:
 * writeToParcel writes each enum's getId(), and the private Parcel constructor turns it back with
 * the matching valueOf(int), which throws on an id it does not know. The no-argument constructor
 * fills every field through setDefault. clone copies the object with its dataEditProgramming
 * replaced by that object's own clone().
 */
package com.eltevio.settings.readoption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ReadOption implements Cloneable, Parcelable {

    public enum CentralReading {
        DISABLE(0),
        SMALL_AREA(1),
        REGULAR_AREA(2),
        LARGE_AREA(3);

        private final int id;

        CentralReading(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Looks up by id with a linear scan over values(): 2 gives REGULAR_AREA, while 4 or -1
         * throws IllegalArgumentException. It overloads the compiler-provided valueOf(String), so
         * an int argument selects this version.
         */
        public static CentralReading valueOf(int id) {
            for (CentralReading type : values()) {
                if (type.getId() == id) return type;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * Ids start at 1, so they differ from ordinals: TURN_ON has ordinal 0 but id 1, and valueOf(0)
     * throws.
     */
    public enum CameraIllumination {
        TURN_ON(1),
        TURN_OFF(2),
        ALTERNATIVE(3),
        MIRROR_REFLECTION(4);

        private final int id;

        CameraIllumination(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static CameraIllumination valueOf(int id) {
            for (CameraIllumination type : values()) {
                if (type.getId() == id) return type;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    public enum ReadMode {
        SINGLE(0),
        MULTIPLE(1),
        CONTINUOUS(2);

        private final int id;

        ReadMode(int id) {
            this.id = id;
        }

        public static ReadMode valueOf(int id) {
            for (ReadMode mode : values()) {
                if (mode.getId() == id) return mode;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }

        public int getId() {
            return id;
        }
    }

    /**
     * NORMAL has the highest id, 7, and is the default chosen in setDefault.
     */
    public enum MarginCheck {
        NO_CHECK(0),
        LEVEL1(1),
        LEVEL2(2),
        LEVEL3(3),
        LEVEL4(4),
        LEVEL5(5),
        LEVEL6(6),
        NORMAL(7);

        private final int id;

        MarginCheck(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static MarginCheck valueOf(int id) {
            for (MarginCheck type : values()) {
                if (type.getId() == id) return type;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    public enum Redundancy {
        REDUNDANCY_0(0),
        REDUNDANCY_1(1),
        REDUNDANCY_2(2),
        REDUNDANCY_3(3),
        REDUNDANCY_4(4),
        REDUNDANCY_5(5),
        REDUNDANCY_6(6),
        REDUNDANCY_7(7),
        REDUNDANCY_8(8);

        private final int id;

        Redundancy(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static Redundancy valueOf(int id) {
            for (Redundancy type : values()) {
                if (type.getId() == id) return type;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * Ids run from 1 to 3, so a parcelled 0 throws in valueOf.
     */
    public enum PositiveNegative {
        POSITIVE_ONLY(1),
        NEGATIVE_ONLY(2),
        POSITIVE_NEGATIVE(3);

        private final int id;

        PositiveNegative(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static PositiveNegative valueOf(int id) {
            for (PositiveNegative type : values()) {
                if (type.getId() == id) return type;
            }
            throw new IllegalArgumentException("no such enum object for the id: " + id);
        }
    }

    /**
     * Fields are assigned with no validation. writeToParcel calls getId() on each enum field, so
     * any of them left null makes parceling throw NullPointerException.
     */
    public CentralReading centralReading;
    public boolean aimerEnabled;
    public CameraIllumination cameraIllumination;
    public ReadMode readMode;
    public int readTime;
    public MarginCheck marginCheck;
    public Redundancy redundancy;
    public PositiveNegative positiveNegative;
    public boolean triggerRepeatEnabled;
    public String decodeCommand;
    public int maxUniqueRead;
    public int multipleReadResetTime;
    //============================== DataEdit Programming Options
    public DataEditProgramming dataEditProgramming;
    //============================== End of Data Edit Programming Options

    /**
     * 構造器
     */
    public ReadOption() {
        setDefault();
    }

    /**
     * Overwrites all thirteen fields. dataEditProgramming gets a fresh instance instead of having
     * the existing one reset, so a reference to the old object held elsewhere is no longer tied to
     * this ReadOption.
     */
    public void setDefault() {
        centralReading = CentralReading.DISABLE;
        aimerEnabled = true;
        cameraIllumination = CameraIllumination.TURN_ON;
        readMode = ReadMode.SINGLE;
        readTime = 0;
        marginCheck = MarginCheck.NORMAL;
        redundancy = Redundancy.REDUNDANCY_3;
        positiveNegative = PositiveNegative.POSITIVE_ONLY;
        triggerRepeatEnabled = false;
        decodeCommand = "";
        maxUniqueRead = 20;
        multipleReadResetTime = 700;
        dataEditProgramming = new DataEditProgramming();
    }

    @Override
    @NonNull
    public ReadOption clone() throws CloneNotSupportedException {
        // Object.clone copies each field by reference. That is enough for the enums and the
        // String, which are immutable, but dataEditProgramming is replaced by its own clone so the
        // copy does not share it. A null dataEditProgramming makes this throw
        // NullPointerException.
        ReadOption other = (ReadOption) super.clone();
        other.dataEditProgramming = this.dataEditProgramming.clone();
        return other;
    }

    //============================== implement Android Parcelable interface

    public static final Creator<ReadOption> CREATOR = new Creator<ReadOption>() {
        @Override
        public ReadOption createFromParcel(Parcel in) {
            // The only caller of the private Parcel constructor.
            return new ReadOption(in);
        }

        @Override
        public ReadOption[] newArray(int size) {
            return new ReadOption[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, with enums as int ids. A field added or
     * moved in one method must be matched in the other, or every later value is read from the
     * wrong position. An unknown id throws IllegalArgumentException out of createFromParcel.
     */
    private ReadOption(Parcel in) {
        centralReading = CentralReading.valueOf(in.readInt());
        aimerEnabled = in.readBoolean();
        cameraIllumination = CameraIllumination.valueOf(in.readInt());
        readMode = ReadMode.valueOf(in.readInt());
        readTime = in.readInt();
        marginCheck = MarginCheck.valueOf(in.readInt());
        redundancy = Redundancy.valueOf(in.readInt());
        positiveNegative = PositiveNegative.valueOf(in.readInt());
        triggerRepeatEnabled = in.readBoolean();
        decodeCommand = in.readString();
        maxUniqueRead = in.readInt();
        multipleReadResetTime = in.readInt();
        // Passes DataEditProgramming's class loader so the framework can locate that class's
        // CREATOR.
        dataEditProgramming = in.readParcelable(DataEditProgramming.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 declares that the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written by id, so reordering constants leaves parcels unchanged, but changing
        // an id breaks reading of values written with the old one.
        dest.writeInt(centralReading.getId());
        dest.writeBoolean(aimerEnabled);
        dest.writeInt(cameraIllumination.getId());
        dest.writeInt(readMode.getId());
        dest.writeInt(readTime);
        dest.writeInt(marginCheck.getId());
        dest.writeInt(redundancy.getId());
        dest.writeInt(positiveNegative.getId());
        dest.writeBoolean(triggerRepeatEnabled);
        dest.writeString(decodeCommand);
        dest.writeInt(maxUniqueRead);
        dest.writeInt(multipleReadResetTime);
        dest.writeParcelable(dataEditProgramming, flags);
    }
    //============================== end implement Android Parcelable interface
}
