/*
 * Turns the scanner service's four broadcast actions into calls on one IEltevioScannerService
 * callback. The owner fills an IntentFilter with setFilter, registers this receiver with that
 * filter, and sets the callback beforehand, because onReceive calls it directly on every matching
 * broadcast.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eltevio.scannersdk.scanner.ReadDataExtra;

import java.nio.charset.StandardCharsets;

/**
 * <p>Takes the scanner service's broadcasts and hands them to the registered callback.
 */
public class ScannerServiceReceiver extends BroadcastReceiver {

    public static final String ACTION_STARTED = "com.eltevio.scannerservice.ACTION_STARTED";
    public static final String ACTION_ALL_SETTINGS = "com.eltevio.scannerservice.ACTION_ALL_SETTINGS";
    public static final String ACTION_DECODE_IMAGE = "com.eltevio.scannerservice.ACTION_DECODE_IMAGE";
    public static final String ACTION_READ_DATA_EXTRA = "com.eltevio.scannerservice.ACTION_READ_DATA_EXTRA";
    public static final String EXTRA_DECODE_IMAGE = "DecodeImage";

    /**
     * Holds one callback. A later register call replaces the earlier one.
     */
    private IEltevioScannerService callback;

    public void registerCallback_data_result(IEltevioScannerService _callback) {
        callback = _callback;
    }

    /**
     * Adds the actions of the scanner service's broadcasts to the filter.
     */
    public void setFilter(IntentFilter filter) {
        filter.addAction(ACTION_STARTED);
        filter.addAction(ACTION_ALL_SETTINGS);
        filter.addAction(ACTION_DECODE_IMAGE);
        filter.addAction(ACTION_READ_DATA_EXTRA);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets getParcelableExtra find the app's own classes, such as ScannerSettings, when it
        // unparcels the extras.
        intent.setExtrasClassLoader(context.getClassLoader());
        // An action outside the four cases falls through the switch and is ignored.
        switch (intent.getAction()) {
            case ACTION_STARTED:
                callback.onStartedService();
                break;
            case ACTION_ALL_SETTINGS:
                callback.onGetAllSettings(intent.getParcelableExtra(BroadcastToScannerService.EXTRA_SETTINGS));
                break;
            case ACTION_DECODE_IMAGE:
                callback.onGetImageData(intent.getParcelableExtra(EXTRA_DECODE_IMAGE));
                break;
            case ACTION_READ_DATA_EXTRA:
                // Builds the extra from fixed extra keys. An absent option id becomes 0, the AIM
                // id bytes are read as US-ASCII text, and the image format is always 1.
                callback.onGetReadDataExtra(new ReadDataExtra(intent.getIntArrayExtra("SymbolAreaX"),
                        intent.getIntArrayExtra("SymbolAreaY"), intent.getByteExtra("EltevioId", (byte) 0),
                        new String(intent.getByteArrayExtra("AimId"), StandardCharsets.US_ASCII), 1,
                        intent.getParcelableExtra(EXTRA_DECODE_IMAGE)));
                break;
        }
    }
}
