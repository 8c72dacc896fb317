package com.eltevio.scannerservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.eltevio.scannersdk.scanner.softwarescanner.BroadcastToScannerService;
import com.eltevio.scannersdk.scanner.softwarescanner.ScannerServiceReceiver;
import com.eltevio.settings.ScannerSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the H35 device's scanner service app (com.eltevio.scannerservice), a device
 * program that these machines lack. It speaks the library's protocol: Messenger codes 100/101
 * from the library, 200/202/300/400 back, and the broadcasts of BroadcastToScannerService and
 * ScannerServiceReceiver. Instead of a camera it reads what the example or a test puts in front
 * of it: {@link #code} for a scan, {@link #picture} for a snapshot.
 */
public class ScannerService extends Service {

    /** How long a scan with no code in view runs before it times out. */
    public static final long SCAN_TIMEOUT_MS = 3000;
    static final int CHUNK_SIZE = 65536;

    /** A code held to the scanner, with the picture of it (JPEG bytes). */
    public static class Code {
        final String text;
        final String aimId;
        final byte optionId;
        final int[] symbolAreaX;
        final int[] symbolAreaY;
        final byte[] picture;

        public Code(String text, String aimId, byte optionId, int[] symbolAreaX, int[] symbolAreaY, byte[] picture) {
            this.text = text;
            this.aimId = aimId;
            this.optionId = optionId;
            this.symbolAreaX = symbolAreaX;
            this.symbolAreaY = symbolAreaY;
            this.picture = picture;
        }
    }

    /** What is in view of the scanner; null for nothing. */
    public Code code;
    /** What the camera sees for a snapshot, and its format (0: raw 640x480 frame, 1: encoded). */
    public byte[] picture;
    public int pictureFormat;
    /** The last command sent, and its append flag. */
    public String command;
    public boolean append;

    private ScannerSettings settings = new ScannerSettings();
    private boolean started;
    private final ArrayList<Messenger> clients = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                clients.add(msg.replyTo);
                Bundle data = new Bundle();
                data.putParcelable("settings", settings);
                send(msg.replyTo, 400, data);
            } else if (msg.what == 101) {
                clients.remove(msg.replyTo);
            }
        }
    };
    private final Messenger messenger = new Messenger(handler);
    private final Runnable timeout = () -> sendAll(202, new Bundle());

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BroadcastToScannerService.ACTION_SET_SETTINGS:
                    try {
                        ScannerSettings sent = intent.getParcelableExtra(BroadcastToScannerService.EXTRA_SETTINGS);
                        settings = sent.clone();
                    } catch (CloneNotSupportedException e) {
                        throw new IllegalStateException(e);
                    }
                    broadcastSettings();
                    break;
                case BroadcastToScannerService.ACTION_RESET_SETTINGS:
                    settings = new ScannerSettings();
                    broadcastSettings();
                    break;
                case BroadcastToScannerService.ACTION_GET_ALL_SETTINGS:
                    broadcastSettings();
                    break;
                case BroadcastToScannerService.ACTION_START_SCAN:
                    scan();
                    break;
                case BroadcastToScannerService.ACTION_STOP_SCAN:
                    handler.removeCallbacks(timeout);
                    break;
                case BroadcastToScannerService.ACTION_TAKE_SNAPSHOT:
                    snapshot();
                    break;
                case BroadcastToScannerService.ACTION_SEND_COMMAND:
                    command = intent.getStringExtra(BroadcastToScannerService.EXTRA_COMMAND);
                    append = intent.getBooleanExtra(BroadcastToScannerService.EXTRA_APPEND, false);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {BroadcastToScannerService.ACTION_START_SCAN,
                BroadcastToScannerService.ACTION_STOP_SCAN, BroadcastToScannerService.ACTION_TAKE_SNAPSHOT,
                BroadcastToScannerService.ACTION_GET_ALL_SETTINGS, BroadcastToScannerService.ACTION_SET_SETTINGS,
                BroadcastToScannerService.ACTION_RESET_SETTINGS, BroadcastToScannerService.ACTION_SEND_COMMAND}) {
            filter.addAction(action);
        }
        getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unregisterReceiver(receiver);
    }

    /** The first start tells the apps that the service is running. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            sendBroadcast(new Intent(ScannerServiceReceiver.ACTION_STARTED));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void broadcastSettings() {
        sendBroadcast(new Intent(ScannerServiceReceiver.ACTION_ALL_SETTINGS)
                .putExtra(BroadcastToScannerService.EXTRA_SETTINGS, settings));
    }

    /** Reads the code in view, or times out when there is none. */
    private void scan() {
        handler.removeCallbacks(timeout);
        if (code == null) {
            handler.postDelayed(timeout, SCAN_TIMEOUT_MS);
            return;
        }
        storeDecodeImage(code.picture);
        Bundle data = new Bundle();
        data.putString("ReadData", code.text);
        data.putByteArray("RawData", code.text.getBytes(StandardCharsets.UTF_8));
        data.putByteArray("AimId", code.aimId.getBytes(StandardCharsets.US_ASCII));
        data.putByte("EltevioId", code.optionId);
        data.putIntArray("SymbolAreaX", code.symbolAreaX);
        data.putIntArray("SymbolAreaY", code.symbolAreaY);
        sendAll(200, data);

        Bitmap image = BitmapFactory.decodeByteArray(code.picture, 0, code.picture.length);
        sendBroadcast(new Intent(ScannerServiceReceiver.ACTION_DECODE_IMAGE)
                .putExtra(ScannerServiceReceiver.EXTRA_DECODE_IMAGE, image));
        sendBroadcast(new Intent(ScannerServiceReceiver.ACTION_READ_DATA_EXTRA).putExtras(data)
                .putExtra(ScannerServiceReceiver.EXTRA_DECODE_IMAGE, image));
    }

    /** Replaces DECODE_IMAGE.jpg in the media store with the given picture. */
    private void storeDecodeImage(byte[] jpeg) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] name = {"DECODE_IMAGE.jpg"};
        getContentResolver().delete(images, MediaStore.Images.Media.DISPLAY_NAME + " = ?", name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name[0]);
        Uri uri = getContentResolver().insert(images, values);
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the picture in view in chunks, then a message that says it is finished. */
    private void snapshot() {
        for (int offset = 0; offset < picture.length; offset += CHUNK_SIZE) {
            Bundle data = imageData(false);
            data.putByteArray("ImageBuffer", Arrays.copyOfRange(picture, offset, Math.min(picture.length, offset + CHUNK_SIZE)));
            sendAll(300, data);
        }
        sendAll(300, imageData(true));
    }

    private Bundle imageData(boolean finished) {
        Bundle data = new Bundle();
        data.putBoolean("finished", finished);
        data.putInt("ImageFormat", pictureFormat);
        data.putInt("ImageLength", picture.length);
        return data;
    }

    private void sendAll(int what, Bundle data) {
        for (Messenger client : clients) {
            send(client, what, data);
        }
    }

    private void send(Messenger client, int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
