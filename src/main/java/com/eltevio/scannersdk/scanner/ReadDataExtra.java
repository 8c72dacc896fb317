/*
 * Holds the details of the last read that Scanner.getReadDataExtra returns. ScannerServiceReceiver
 * builds one from the service's read-data-extra broadcast, with the corner arrays, option id, AIM
 * id and decoded image.
 */
package com.eltevio.scannersdk.scanner;

import android.graphics.Bitmap;

/**
 * <p>What else is known of the last read: where the symbol was, its ids and the decoded image.
 */
public class ReadDataExtra {

    /** X coordinates of the symbol area's corners. */
    public int[] symbolAreaX;
    /** Y coordinates of the symbol area's corners. */
    public int[] symbolAreaY;
    /** The id of the read option (symbology). */
    public byte optionId;
    /** The AIM id, such as "]E0". */
    public String aimId;
    /** The format of the decoded image. */
    public int imageFormat;
    /** The decoded image. */
    public Bitmap decodeImage;

    /**
     * Stores the arrays and the bitmap as given, without copying. ScannerServiceReceiver always
     * passes 1 as the image format.
     */
    public ReadDataExtra(int[] _symbolAreaX, int[] _symbolAreaY, byte _optionId, String _aimId,
                         int _imageFormat, Bitmap _decodeImage) {
        symbolAreaX = _symbolAreaX;
        symbolAreaY = _symbolAreaY;
        optionId = _optionId;
        aimId = _aimId;
        imageFormat = _imageFormat;
        decodeImage = _decodeImage;
    }
}
