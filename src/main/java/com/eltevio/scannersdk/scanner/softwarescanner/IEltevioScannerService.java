package com.eltevio.scannersdk.scanner.softwarescanner;

import android.graphics.Bitmap;

import com.eltevio.scannersdk.scanner.ReadDataExtra;
import com.eltevio.settings.ScannerSettings;

/**
 * <p>What the scanner service's broadcasts tell. {@link ScannerServiceReceiver} calls it.
 */
public interface IEltevioScannerService {

    /** The scanner service has started. */
    void onStartedService();

    /** The scanner service's current settings. */
    void onGetAllSettings(ScannerSettings _settings);

    /** The decoded image of the last read. */
    void onGetImageData(Bitmap bitmap);

    /** The extra information of the last read. */
    void onGetReadDataExtra(ReadDataExtra _readDataExtra);
}
