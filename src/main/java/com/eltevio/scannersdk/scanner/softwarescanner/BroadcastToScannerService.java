/*
 * Turns each scanner request into one broadcast intent bound for the scanner service package, with
 * any argument as an extra, and returns without waiting. Nothing comes back through these methods:
 * any answer arrives separately, through the actions that ScannerServiceReceiver listens for.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import android.content.Context;
import android.content.Intent;

import com.eltevio.settings.ScannerSettings;

/**
 * <p>Sends the app's requests to the scanner service as broadcasts, one broadcast a request.
 */
public class BroadcastToScannerService {

    public static final String SCANNER_SERVICE = "com.eltevio.scannerservice";
    public static final String ACTION_START_SCAN = "com.eltevio.scannerservice.ACTION_START_SCAN";
    public static final String ACTION_STOP_SCAN = "com.eltevio.scannerservice.ACTION_STOP_SCAN";
    public static final String ACTION_TAKE_SNAPSHOT = "com.eltevio.scannerservice.ACTION_TAKE_SNAPSHOT";
    public static final String ACTION_GET_ALL_SETTINGS = "com.eltevio.scannerservice.ACTION_GET_ALL_SETTINGS";
    public static final String ACTION_SET_SETTINGS = "com.eltevio.scannerservice.ACTION_SET_SETTINGS";
    public static final String ACTION_RESET_SETTINGS = "com.eltevio.scannerservice.ACTION_RESET_SETTINGS";
    public static final String ACTION_SEND_COMMAND = "com.eltevio.scannerservice.ACTION_SEND_COMMAND";
    /**
     * ScannerServiceReceiver reads the settings of its all-settings broadcast under this same key,
     * so changing it changes both directions.
     */
    public static final String EXTRA_SETTINGS = "settings";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_APPEND = "append";

    private final Context context;

    public BroadcastToScannerService(Context _context) {
        context = _context;
    }

    public void startScanIntent() {
        send(new Intent(ACTION_START_SCAN));
    }

    public void stopScanIntent() {
        send(new Intent(ACTION_STOP_SCAN));
    }

    public void takeSnapshot() {
        send(new Intent(ACTION_TAKE_SNAPSHOT));
    }

    public void getAllSettings() {
        send(new Intent(ACTION_GET_ALL_SETTINGS));
    }

    public void setSettings(ScannerSettings _settings) {
        // ScannerSettings travels as a Parcelable, so the receiving side must unparcel it in the
        // same field order that ScannerSettings.writeToParcel writes.
        send(new Intent(ACTION_SET_SETTINGS).putExtra(EXTRA_SETTINGS, _settings));
    }

    public void resetSettings() {
        send(new Intent(ACTION_RESET_SETTINGS));
    }

    /**
     * @param _command Command for the scanner.
     * @param _append  True to append it to the scanner's command, false to replace that.
     */
    public void sendCommandIntent(String _command, boolean _append) {
        send(new Intent(ACTION_SEND_COMMAND).putExtra(EXTRA_COMMAND, _command).putExtra(EXTRA_APPEND, _append));
    }

    private void send(Intent intent) {
        // Setting the package limits delivery to receivers in the scanner service app, so other
        // apps registered for the same action never get the intent.
        intent.setPackage(SCANNER_SERVICE);
        context.sendBroadcast(intent);
    }
}
