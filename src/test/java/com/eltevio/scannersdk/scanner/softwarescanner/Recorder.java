/*
 * Records each event's name in order, along with the last read code and the images, so tests can
 * compare what a listener heard. Inside onReadData it asks the scanner for getReadDataExtra, which
 * keeps the extra as it stood at the moment of the read, before a later broadcast replaces it.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import android.graphics.Bitmap;

import com.eltevio.scannersdk.scanner.BarcodeEventListener;
import com.eltevio.scannersdk.scanner.ReadData;
import com.eltevio.scannersdk.scanner.ReadDataExtra;
import com.eltevio.scannersdk.scanner.Scanner;

import java.util.ArrayList;
import java.util.List;

/** A listener as an app writes one: it keeps what it hears. */
class Recorder implements BarcodeEventListener {

    final List<String> events = new ArrayList<>();
    final List<Bitmap> bitmaps = new ArrayList<>();
    final List<byte[]> imageBytes = new ArrayList<>();
    final List<Integer> imageFormats = new ArrayList<>();
    /**
     * Needed only to read the extra during onReadData.
     */
    private final Scanner scanner;
    ReadData read;
    ReadDataExtra extraAtRead;

    Recorder(Scanner scanner) {
        this.scanner = scanner;
    }

    @Override public void onConnect() { events.add("connect"); }
    @Override public void onDisconnect() { events.add("disconnect"); }
    @Override public void onDecodeStart() { events.add("decodeStart"); }
    @Override public void onDecodeStop() { events.add("decodeStop"); }
    @Override public void onTimeout() { events.add("timeout"); }

    @Override
    public void onReadData(ReadData readData) {
        events.add("read");
        read = readData;
        extraAtRead = scanner.getReadDataExtra();
    }

    @Override
    public void onImageData(Bitmap bitmap, byte[] imageData, int imageFormat) {
        // Each image appends to three parallel lists, so index n of each list belongs to the same
        // image.
        events.add("image");
        bitmaps.add(bitmap);
        imageBytes.add(imageData);
        imageFormats.add(imageFormat);
    }
}
