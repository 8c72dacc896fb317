/*
 * Gives each test a fresh device and the singleton scanner with one Recorder attached. listeners
 * counts every listener added through add, and teardown disconnects and then removes that many,
 * newest first.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import com.eltevio.scannersdk.scanner.ScannerInfo;
import com.eltevio.scannerservice.Device;

import org.junit.After;
import org.junit.Before;

/** The device and the app's scanner with one listener; the singleton is left disconnected and bare. */
abstract class ScannerTestBase {

    final ScannerInfo info = new ScannerInfo();
    Device device;
    SoftwareScanner_H35 scanner;
    Recorder listener;
    int listeners;

    @Before
    public void setUpScanner() {
        device = new Device();
        scanner = SoftwareScanner_H35.getInstance(device.app, info);
        listener = add(new Recorder(scanner));
    }

    @After
    public void leaveDisconnected() {
        scanner.deinit();
        device.idle();
        // A test that removes a listener itself must decrement listeners, or teardown removes one
        // too many.
        for (; listeners > 0; listeners--) {
            scanner.removeBarcodeEventListener();
        }
    }

    Recorder add(Recorder recorder) {
        scanner.addBarcodeEventListener(recorder);
        listeners++;
        return recorder;
    }

    void connect() {
        scanner.init();
        device.idle();
    }
}
