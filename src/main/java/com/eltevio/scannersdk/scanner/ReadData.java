/*
 * Carries one read code to BarcodeEventListener.onReadData: its text, the read option id and the
 * raw bytes.
 */
package com.eltevio.scannersdk.scanner;

/**
 * <p>A code that the scanner read.
 */
public class ReadData {

    /** The read text. */
    public String readData;
    /** The id of the read option (symbology) that read it. */
    public byte optionId;
    /** The raw bytes read. */
    public byte[] rawData;

    /**
     * Keeps the given array itself, not a copy.
     */
    public ReadData(String _readData, byte _optionId, byte[] _rawData) {
        readData = _readData;
        optionId = _optionId;
        rawData = _rawData;
    }
}
