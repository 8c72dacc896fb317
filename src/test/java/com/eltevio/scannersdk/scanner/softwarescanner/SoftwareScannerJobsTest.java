/*
 * Runs each public job of the scanner against the device and checks what the listeners heard and
 * what the getters return afterwards. Each test connects when it needs the service and calls
 * device.idle after each request, so the answers are delivered before the asserts. Timeouts are
 * reached by advancing the main looper's clock.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import static com.eltevio.scannerservice.Device.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.eltevio.scannerservice.ScannerService;
import com.eltevio.settings.ScannerSettings;
import com.eltevio.settings.readoption.ReadOption;
import com.eltevio.settings.softwarescanner.H35;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Each job of the library, run as an app runs it, against the stand-in scanner service. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareScannerJobsTest extends ScannerTestBase {

    @Test
    public void connectBindsAndHearsTheServiceSettings() {
        // Before any connection the scanner holds no settings at all.
        assertNull(scanner.getSettings());
        connect();
        assertTrue(scanner.isConnected());
        assertEquals(List.of("connect"), listener.events);
        assertSame(info, scanner.getScannerInfo());
        // The settings come from the service and carry the default read mode of a new
        // ScannerSettings.
        assertEquals(new ScannerSettings().readOption.readMode, scanner.getSettings().readOption.readMode);
    }

    @Test
    public void disconnectAndReconnectAfterACrash() {
        connect();
        // deinit stops decoding before it disconnects, so the listener hears decodeStop and then
        // disconnect.
        scanner.deinit();
        device.idle();
        assertFalse(scanner.isConnected());
        assertEquals(List.of("connect", "decodeStop", "disconnect"), listener.events);
        // A code in view would be read if the service still served this client, so the absence of
        // a read event shows the client was dropped.
        device.service.code = new ScannerService.Code("1", "]E0", (byte) 1, new int[4], new int[4], jpeg(8, 8));
        scanner.startScan();
        device.idle();
        assertFalse("the service dropped the client", listener.events.contains("read"));

        connect();
        listener.events.clear();
        // Simulates the service dying by telling the first bound connection it disconnected. This
        // must report disconnect and clear the connected state, and a later init connects again.
        shadowOf(device.app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName("a", "b"));
        assertFalse(scanner.isConnected());
        connect();
        assertTrue(scanner.isConnected());
        assertEquals(List.of("disconnect", "connect"), listener.events);
    }

    @Test
    public void scanReadsTimesOutAndStops() throws IOException {
        // A photo of the user's is in the media store before the decoded image.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
        Uri uri = device.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (OutputStream out = device.app.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg(80, 60));
        }
        // The decoded image is 40x30, unlike the 80x60 photo, so the size asserts tell the two
        // apart.
        device.service.code = new ScannerService.Code("4901234567894", "]E0", (byte) 5,
                new int[] {10, 90, 90, 10}, new int[] {20, 20, 50, 50}, jpeg(40, 30));
        connect();
        listener.events.clear();

        scanner.startScan();
        device.idle();
        // One scan of a code gives decodeStart, then read, then image, in that order.
        assertEquals(List.of("decodeStart", "read", "image"), listener.events);
        assertEquals("4901234567894", listener.read.readData);
        assertEquals(5, listener.read.optionId);
        // The raw bytes are expected to equal the text encoded as UTF-8.
        assertArrayEquals("4901234567894".getBytes(StandardCharsets.UTF_8), listener.read.rawData);
        assertEquals("]E0", listener.extraAtRead.aimId);
        assertEquals(5, listener.extraAtRead.optionId);
        assertArrayEquals(new int[] {10, 90, 90, 10}, listener.extraAtRead.symbolAreaX);
        assertArrayEquals(new int[] {20, 20, 50, 50}, listener.extraAtRead.symbolAreaY);
        assertEquals(40, listener.extraAtRead.decodeImage.getWidth());
        assertEquals(30, listener.extraAtRead.decodeImage.getHeight());
        // The image event carries the decoded bitmap's pixels, not the encoded file: 40 x 30
        // pixels x 4 bytes = 4800 bytes, with format 1.
        assertEquals(40 * 30 * 4, listener.imageBytes.get(0).length);
        assertEquals(1, (int) listener.imageFormats.get(0));
        // The service's read-data-extra broadcast replaces the extra.
        assertNotSame(listener.extraAtRead, scanner.getReadDataExtra());
        assertEquals("]E0", scanner.getReadDataExtra().aimId);
        assertEquals(40, scanner.getReadDataExtra().decodeImage.getWidth());

        device.service.code = null;
        listener.events.clear();
        // With no code in view, only advancing the clock by SCAN_TIMEOUT_MS produces the timeout.
        scanner.startScan();
        device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScannerService.SCAN_TIMEOUT_MS));
        assertEquals(List.of("decodeStart", "timeout"), listener.events);

        listener.events.clear();
        scanner.startScan();
        // Stopping before idle means the scan never times out. After the same clock advance, the
        // events end with decodeStop and no timeout.
        scanner.stopScan();
        device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScannerService.SCAN_TIMEOUT_MS));
        assertEquals(List.of("decodeStart", "decodeStop"), listener.events);
    }

    @Test
    public void takePictureGivesEachListenerTheWholeImageOnce() {
        Recorder second = add(new Recorder(scanner));
        connect();
        byte[] encoded = jpeg(64, 48);
        device.service.picture = encoded;
        device.service.pictureFormat = 1;
        // With format 1, the bytes reach each listener unchanged, and the bitmap decoded from them
        // is 64 pixels wide.
        scanner.takePicture(1);
        device.idle();
        for (Recorder recorder : List.of(listener, second)) {
            assertEquals(1, recorder.bitmaps.size());
            assertEquals(64, recorder.bitmaps.get(0).getWidth());
            assertArrayEquals(encoded, recorder.imageBytes.get(0));
            assertEquals(1, (int) recorder.imageFormats.get(0));
        }

        // A raw frame of 640 x 480 pixels at two bytes each. Every odd byte holds its index halved
        // and wrapped to a byte, and the very last byte is set to 10.
        byte[] frame = new byte[640 * 480 * 2];
        for (int i = 1; i < frame.length; i += 2) {
            frame[i] = (byte) (i / 2);
        }
        frame[frame.length - 1] = 10;
        device.service.picture = frame;
        device.service.pictureFormat = 0;
        scanner.takePicture(0);
        device.idle();
        for (Recorder recorder : List.of(listener, second)) {
            assertEquals(2, recorder.bitmaps.size());
            assertArrayEquals(frame, recorder.imageBytes.get(1));
            assertEquals(480, recorder.bitmaps.get(1).getHeight());
            // Pixel (3,0) has its second byte at index 7, which holds 3, and the expected alpha is
            // (byte) -3, that is 253. The last pixel's second byte is 10, and its alpha is 246,
            // that is 256 minus 10.
            assertEquals((byte) -3, (byte) Color.alpha(recorder.bitmaps.get(1).getPixel(3, 0)));
            assertEquals(246, Color.alpha(recorder.bitmaps.get(1).getPixel(639, 479)));
        }
    }

    @Test
    public void changeSettingsAndResetThem() throws CloneNotSupportedException {
        connect();
        // A clone is changed, not the scanner's object, so the later switch to CONTINUOUS can show
        // that the scanner keeps its own settings.
        ScannerSettings settings = scanner.getSettings().clone();
        settings.readOption.readMode = ReadOption.ReadMode.MULTIPLE;
        settings.h35.keyEventType = H35.KeyEventType.INPUT_EVENT;
        scanner.setSettings(settings);
        device.idle();
        settings.readOption.readMode = ReadOption.ReadMode.CONTINUOUS;
        assertEquals(ReadOption.ReadMode.MULTIPLE, scanner.getSettings().readOption.readMode);
        assertEquals(H35.KeyEventType.INPUT_EVENT, scanner.getSettings().h35.keyEventType);

        scanner.setDefaultSettings();
        device.idle();
        // After reset, the service's defaults are the SINGLE read mode and the
        // INPUT_METHOD_SERVICE key event type.
        assertEquals(ReadOption.ReadMode.SINGLE, scanner.getSettings().readOption.readMode);
        assertEquals(H35.KeyEventType.INPUT_METHOD_SERVICE, scanner.getSettings().h35.keyEventType);
    }

    @Test
    public void saveAndReadSettingsFiles() throws IOException {
        connect();
        File file = File.createTempFile("settings", ".json");
        ScannerSettings settings = new ScannerSettings();
        settings.readOption.readTime = 1500;
        settings.h35.toastMessageIsEnable = true;
        assertTrue(scanner.saveFileSettings(file.getPath(), settings));
        // The JSON is written as one line.
        assertEquals(1, Files.readAllLines(file.toPath()).size());

        // readFileSettings returns the file's settings at once, before idle, and also sends them
        // to the service.
        ScannerSettings read = scanner.readFileSettings(file.getPath());
        assertEquals(1500, read.readOption.readTime);
        assertTrue(read.h35.toastMessageIsEnable);
        device.idle();
        // The service took them and sent them back.
        assertNotSame(read, scanner.getSettings());
        assertEquals(1500, scanner.getSettings().readOption.readTime);
    }

    @Test
    public void sendCommandHandsOnTheCommandAndItsAppendFlag() {
        // This test never connects, so sending a command does not need a bound service. Without
        // the APPEND suffix the command goes as given with append false; with it, the suffix is
        // stripped and append is true.
        scanner.sendCommand("X");
        device.idle();
        assertEquals("X", device.service.command);
        assertFalse(device.service.append);
        scanner.sendCommand("XAPPEND");
        device.idle();
        assertEquals("X", device.service.command);
        assertTrue(device.service.append);
    }

    @Test
    public void everyListenerHearsEveryEventUntilRemovedLastFirst() {
        // The second listener is the newest, so removeBarcodeEventListener takes it off and the
        // first one stays.
        Recorder second = add(new Recorder(scanner));
        connect();
        assertEquals(List.of("connect"), second.events);
        assertTrue(scanner.removeBarcodeEventListener());
        // Keeps the teardown count right, since this listener was removed here.
        listeners--;
        scanner.startScan();
        device.idle();
        // Only the remaining listener hears the scan's decodeStart.
        assertEquals(List.of("connect", "decodeStart"), listener.events);
        assertEquals(List.of("connect"), second.events);
    }
}
