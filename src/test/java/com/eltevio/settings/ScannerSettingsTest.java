/*
 * Checks with Robolectric that ScannerSettings, with its readOption and h35 parts, keeps every
 * value through a Parcel round trip, a Gson round trip and clone. Gson's JSON text is the measure
 * of equality throughout, so a field lost or reset on the way shows up as a different string,
 * provided changed() gave it a value unlike the one it would fall back to.
 */
package com.eltevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.eltevio.settings.readoption.ReadOption;
import com.eltevio.settings.softwarescanner.H35;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the settings jobs rest on: Parcels, JSON and copies keep every value. */
@RunWith(RobolectricTestRunner.class)
public class ScannerSettingsTest {

    private final Gson gson = new Gson();

    /**
     * Sets fields on settings.readOption and settings.h35 in place, so it relies on a new
     * ScannerSettings already holding both objects rather than null.
     */
    private static ScannerSettings changed() {
        ScannerSettings settings = new ScannerSettings();
        ReadOption option = settings.readOption;
        option.centralReading = ReadOption.CentralReading.LARGE_AREA;
        option.aimerEnabled = false;
        option.cameraIllumination = ReadOption.CameraIllumination.MIRROR_REFLECTION;
        option.readMode = ReadOption.ReadMode.CONTINUOUS;
        option.readTime = 1500;
        option.marginCheck = ReadOption.MarginCheck.LEVEL2;
        option.redundancy = ReadOption.Redundancy.REDUNDANCY_8;
        option.positiveNegative = ReadOption.PositiveNegative.POSITIVE_NEGATIVE;
        option.triggerRepeatEnabled = true;
        option.decodeCommand = "ABC";
        option.maxUniqueRead = 5;
        option.multipleReadResetTime = 300;
        settings.h35.scanKeyIsEnable = false;
        settings.h35.keyEventIsEnable = false;
        settings.h35.toastMessageIsEnable = true;
        settings.h35.keyEventType = H35.KeyEventType.INPUT_EVENT;
        return settings;
    }

    @Test
    public void parcelAndJsonRoundTripsKeepEveryValue() {
        ScannerSettings settings = changed();
        String json = gson.toJson(settings);

        Parcel out = Parcel.obtain();
        out.writeParcelable(settings, 0);
        // The parcel is marshalled to bytes and read back through a second, fresh Parcel, so the
        // result can only come from what was actually written; setDataPosition(0) rewinds it
        // before reading.
        byte[] bytes = out.marshall();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        in.setDataPosition(0);
        // The class loader lets readParcelable find the ScannerSettings creator from the class
        // name that writeParcelable stored.
        ScannerSettings unparcelled = in.readParcelable(ScannerSettings.class.getClassLoader());
        assertEquals(json, gson.toJson(unparcelled));

        ScannerSettings read = gson.fromJson(json, ScannerSettings.class);
        // Checked on its own as well, because a value that Gson writes and reads wrongly in the
        // same way would still give matching JSON.
        assertEquals(ReadOption.Redundancy.REDUNDANCY_8, read.readOption.redundancy);
        assertEquals(json, gson.toJson(read));
    }

    @Test
    public void cloneIsDeep() throws CloneNotSupportedException {
        ScannerSettings original = changed();
        String json = gson.toJson(original);
        ScannerSettings copy = original.clone();
        // Changes to the copy's nested fields only; if clone shared readOption or h35 with the
        // original, the original's JSON below would change and the assert would fail.
        copy.readOption.readMode = ReadOption.ReadMode.SINGLE;
        copy.readOption.decodeCommand = "XYZ";
        copy.h35.keyEventType = H35.KeyEventType.INPUT_METHOD_SERVICE;
        copy.h35.toastMessageIsEnable = false;
        assertEquals(json, gson.toJson(original));
    }

    @Test
    public void unknownEnumIdThrows() {
        // This valueOf takes an int id, not Enum.valueOf(String), and 0 must match no
        // CameraIllumination constant.
        assertThrows(IllegalArgumentException.class, () -> ReadOption.CameraIllumination.valueOf(0));
    }
}
