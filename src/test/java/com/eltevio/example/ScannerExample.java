/*
 * Walks the library through an app's whole session, printing each result: connect, change
 * settings, scan a code, let a scan time out, stop, take a picture, send a command, save and
 * reload settings, reset, and disconnect. Answers come back through the main looper, so each step
 * calls device.idle before its result is printed.
 */
package com.eltevio.example;

import static com.eltevio.scannerservice.Device.jpeg;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.eltevio.scannersdk.scanner.BarcodeEventListener;
import com.eltevio.scannersdk.scanner.ReadData;
import com.eltevio.scannersdk.scanner.ReadDataExtra;
import com.eltevio.scannersdk.scanner.ScannerInfo;
import com.eltevio.scannersdk.scanner.softwarescanner.SoftwareScanner_H35;
import com.eltevio.scannerservice.Device;
import com.eltevio.scannerservice.ScannerService;
import com.eltevio.settings.ScannerSettings;
import com.eltevio.settings.readoption.ReadOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The library used as an app uses it, against the stand-in device of stubs/, printing what comes
 * back. Run it with {@code mvn -q test -Dtest=ScannerExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample {

    @Test
    public void run() throws Exception {
        // The device's part: the scanner service app and the media store, with the main looper
        // run between the steps.
        Device device = new Device();

        // The app's part.
        SoftwareScanner_H35 scanner = SoftwareScanner_H35.getInstance(device.app, new ScannerInfo());
        // The listener only prints, so its event lines interleave with the step lines and show
        // which call caused which event.
        scanner.addBarcodeEventListener(new BarcodeEventListener() {
            @Override public void onConnect() { print("  event: onConnect"); }
            @Override public void onDisconnect() { print("  event: onDisconnect"); }
            @Override public void onDecodeStart() { print("  event: onDecodeStart"); }
            @Override public void onDecodeStop() { print("  event: onDecodeStop"); }
            @Override public void onTimeout() { print("  event: onTimeout"); }

            @Override
            public void onReadData(ReadData data) {
                print("  event: onReadData \"" + data.readData + "\", option id " + data.optionId
                        + ", raw bytes " + Arrays.toString(data.rawData));
            }

            @Override
            public void onImageData(Bitmap bitmap, byte[] imageData, int imageFormat) {
                print("  event: onImageData " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", "
                        + imageData.length + " bytes, format " + imageFormat);
            }
        });

        // init only starts the connection. isConnected and getSettings are asked after idle, once
        // onConnect has been heard.
        print("init: " + scanner.init());
        device.idle();
        print("isConnected: " + scanner.isConnected());
        ScannerSettings settings = scanner.getSettings();
        print("getSettings: read mode " + settings.readOption.readMode + ", max unique read " + settings.readOption.maxUniqueRead);

        // Changes a clone, not the object that getSettings returned, so the scanner's own copy
        // changes only through setSettings.
        ScannerSettings changed = settings.clone();
        changed.readOption.readMode = ReadOption.ReadMode.MULTIPLE;
        changed.readOption.maxUniqueRead = 8;
        scanner.setSettings(changed);
        device.idle();
        print("setSettings, then getSettings: read mode " + scanner.getSettings().readOption.readMode
                + ", max unique read " + scanner.getSettings().readOption.maxUniqueRead);

        // Puts a code in the device's view: its text, AIM id, option id 3, the symbol's corner x
        // and y values, and the image from jpeg(120, 64) as the decoded image.
        device.service.code = new ScannerService.Code("4901234567894", "]E0", (byte) 3,
                new int[] {12, 108, 108, 12}, new int[] {20, 20, 44, 44}, jpeg(120, 64));
        print("startScan with an EAN-13 code in view:");
        scanner.startScan();
        device.idle();
        // Asked after idle, so this scan's read-data-extra broadcast has already replaced the
        // extra.
        ReadDataExtra extra = scanner.getReadDataExtra();
        print("getReadDataExtra: AIM id " + extra.aimId + ", option id " + extra.optionId + ", symbol area x "
                + Arrays.toString(extra.symbolAreaX) + " y " + Arrays.toString(extra.symbolAreaY)
                + ", decoded image " + extra.decodeImage.getWidth() + "x" + extra.decodeImage.getHeight());

        // With no code in view, the scan ends only when idleFor moves the main looper's clock past
        // ScannerService.SCAN_TIMEOUT_MS. onTimeout is heard then.
        device.service.code = null;
        print("startScan with nothing in view:");
        scanner.startScan();
        device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScannerService.SCAN_TIMEOUT_MS));
        print("stopScan:");
        scanner.stopScan();
        device.idle();

        // The picture bytes and format 1 that the service hands back, matching the type passed to
        // takePicture.
        device.service.picture = jpeg(320, 240);
        device.service.pictureFormat = 1;
        print("takePicture:");
        scanner.takePicture(1);
        device.idle();

        // A trailing APPEND is stripped and sets the append flag, so the service gets READ1 with
        // append true.
        scanner.sendCommand("READ1APPEND");
        device.idle();
        print("sendCommand(\"READ1APPEND\"): the service got \"" + device.service.command + "\", append " + device.service.append);

        File file = File.createTempFile("settings", ".json");
        // The file gets the current settings as JSON. readFileSettings then returns them and also
        // hands them to the service, whose answer idle delivers.
        print("saveFileSettings: " + scanner.saveFileSettings(file.getPath(), scanner.getSettings()));
        print("  file: " + Files.readString(file.toPath()));
        ScannerSettings read = scanner.readFileSettings(file.getPath());
        device.idle();
        print("readFileSettings: read mode " + read.readOption.readMode + ", max unique read " + read.readOption.maxUniqueRead);

        // Resets the service to its defaults. getSettings shows them only after idle delivers the
        // service's settings.
        scanner.setDefaultSettings();
        device.idle();
        print("setDefaultSettings, then getSettings: read mode " + scanner.getSettings().readOption.readMode
                + ", max unique read " + scanner.getSettings().readOption.maxUniqueRead);

        // deinit is followed by onDecodeStop and onDisconnect, and isConnected reads false after
        // idle.
        print("deinit: " + scanner.deinit());
        device.idle();
        print("isConnected: " + scanner.isConnected());
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
