/*
 * Checks the smaller rules: a started broadcast connects, a settings call from another thread
 * waits only until the settings arrive, only some image formats decode, image chunks are joined up
 * to the declared length, and bad settings files fail.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import static com.eltevio.scannerservice.Device.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.eltevio.settings.ScannerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareScannerRulesTest extends ScannerTestBase {

    @Test
    public void theServiceStartedBroadcastMakesTheLibraryConnect() {
        // There is no init here: the service's started broadcast alone makes the scanner connect
        // and tell the listener.
        device.app.sendBroadcast(new Intent(ScannerServiceReceiver.ACTION_STARTED));
        device.idle();
        assertTrue(scanner.isConnected());
        assertEquals(List.of("connect"), listener.events);
    }

    @Test
    public void settingsWaitEndsWhenTheSettingsArriveOffTheMainThread() throws InterruptedException {
        connect();
        ScannerSettings settings = new ScannerSettings();
        settings.readOption.readTime = 7;
        long[] took = new long[1];
        // setSettings runs on another thread and waits there. This thread keeps draining the main
        // looper until the caller ends, and the settings arriving on the main looper end the wait.
        Thread caller = new Thread(() -> {
            long start = System.nanoTime();
            scanner.setSettings(settings);
            took[0] = (System.nanoTime() - start) / 1_000_000;
        });
        caller.start();
        while (caller.isAlive()) {
            device.idle();
            Thread.sleep(1);
        }
        assertEquals(7, scanner.getSettings().readOption.readTime);
        // The wait must end when the settings arrive, well before 400 ms.
        assertTrue("waited " + took[0] + " ms", took[0] < 400);
    }

    @Test
    public void createBitmapDecodesFormatsOneAndThreeOnly() {
        byte[] encoded = jpeg(12, 9);
        assertEquals(12, scanner.createBitmap(encoded, 3).getWidth());
        assertNull(scanner.createBitmap(encoded, 2));
        // Format 2 is refused, and bytes that are not an image give null.
        assertNull(scanner.createBitmap(new byte[] {1, 2, 3}, 1));
    }

    @Test
    public void imageChunksAreClippedToTheSpaceLeft() throws RemoteException {
        byte[] sent = new byte[1200];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = (byte) i;
        }
        for (int offset = 0; offset < sent.length; offset += 400) {
            // Three 400-byte chunks, 1200 bytes in all, against a declared length of 1000, so the
            // third chunk is cut to 200 bytes.
            sendImageData(false, Arrays.copyOfRange(sent, offset, offset + 400));
        }
        // The finished message carries no chunk. It is what makes the listener hear the image.
        sendImageData(true, null);
        device.idle();
        assertEquals(List.of("image"), listener.events);
        assertArrayEquals(Arrays.copyOf(sent, 1000), listener.imageBytes.get(0));
    }

    private void sendImageData(boolean finished, byte[] chunk) throws RemoteException {
        Bundle data = new Bundle();
        data.putBoolean("finished", finished);
        data.putByteArray("ImageBuffer", chunk);
        data.putInt("ImageFormat", 1);
        data.putInt("ImageLength", 1000);
        // Goes straight to the scanner's messenger, with the image format and the total length in
        // every chunk.
        Message msg = Message.obtain(null, scanner.IMAGE_DATA);
        msg.setData(data);
        scanner.mMessenger.send(msg);
    }

    @Test
    public void settingsFilesThatAreMissingEmptyOrUnwritableFail() throws IOException {
        // A temp file's name is used for a directory that no longer exists after delete, so files
        // under it can be neither read nor written.
        File dir = File.createTempFile("settings", "");
        dir.delete();
        assertNull(scanner.readFileSettings(new File(dir, "missing.json").getPath()));
        assertFalse(scanner.saveFileSettings(new File(dir, "missing.json").getPath(), new ScannerSettings()));
        File empty = File.createTempFile("settings", ".json");
        // An empty file gives null as well.
        assertNull(scanner.readFileSettings(empty.getPath()));
    }
}
