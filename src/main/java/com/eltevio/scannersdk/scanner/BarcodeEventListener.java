package com.eltevio.scannersdk.scanner;

import android.graphics.Bitmap;

/**
 * <p>Scanner events. The app implements it and adds it with
 * {@link Scanner#addBarcodeEventListener(BarcodeEventListener)}.
 */
public interface BarcodeEventListener {

    /** The scanner is connected and its settings have arrived. */
    void onConnect();

    /** The scanner is disconnected. */
    void onDisconnect();

    /** Scanning started. */
    void onDecodeStart();

    /** Scanning stopped. */
    void onDecodeStop();

    /** No code was read in time. */
    void onTimeout();

    /** A code was read. */
    void onReadData(ReadData readData);

    /** An image arrived: the bitmap, its bytes and their format. */
    void onImageData(Bitmap bitmap, byte[] imageData, int imageFormat);
}
