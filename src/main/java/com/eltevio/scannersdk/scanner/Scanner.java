package com.eltevio.scannersdk.scanner;

import com.eltevio.settings.ScannerSettings;

/**
 * <p>The operations that an app calls on a scanner.
 */
public interface Scanner {

    /**
     * Get scanner information
     *
     * @return Scanner information
     */
    ScannerInfo getScannerInfo();

    /**
     * Returns the connection state.
     *
     * @return true if connected, false if not connected.
     */
    boolean isConnected();

    /**
     * Start the scanning.
     */
    boolean startScan();

    /**
     * Stop the scanning.
     */
    boolean stopScan();

    /**
     * Take a picture.
     */
    boolean takePicture(int _imageType);

    /**
     * Connects to the scanner. The listeners hear onConnect when the scanner is ready.
     */
    boolean init();

    /**
     * Disconnects from the scanner. The listeners hear onDisconnect.
     */
    boolean deinit();

    /**
     * Registers a listener for scanner events.
     */
    boolean addBarcodeEventListener(BarcodeEventListener _listener);

    /**
     * Remove the most recently added listener, if any.
     */
    boolean removeBarcodeEventListener();

    /**
     * Get settings.
     */
    ScannerSettings getSettings();

    /**
     * Set settings.
     */
    boolean setSettings(ScannerSettings scannerSettings);

    /**
     * Set as the factory default settings.
     */
    boolean setDefaultSettings();

    /**
     * Send a command to the scanner.
     */
    boolean sendCommand(String command);

    /**
     * Get the extra information of the last read.
     */
    ReadDataExtra getReadDataExtra();

    /**
     * Save settings to a file.
     */
    boolean saveFileSettings(String _filePath, ScannerSettings _currentSettings);

    /**
     * Read settings from a file.
     */
    ScannerSettings readFileSettings(String _filePath);
}
