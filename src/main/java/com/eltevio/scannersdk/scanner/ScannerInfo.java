package com.eltevio.scannersdk.scanner;

/**
 * <p>Information on the scanner, created by the app and handed to
 * {@code SoftwareScanner_H35.getInstance}, which gives it back from {@link Scanner#getScannerInfo()}.
 */
public class ScannerInfo {
}
