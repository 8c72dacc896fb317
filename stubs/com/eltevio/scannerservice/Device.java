package com.eltevio.scannerservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the H35 device around the app, the part that Robolectric leaves out: the scanner
 * service app installed (the {@link ScannerService} stand-in) and its media store (the
 * {@link MediaStoreProvider} stand-in), the library's bind intent routed to that service, and the
 * service started on each intent that starts it. As on a device, unbinding doesn't call
 * onServiceDisconnected.
 */
public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ScannerService service;
    private final ServiceController<ScannerService> controller;

    public Device() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildService(ScannerService.class).create();
        service = controller.get();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent bind = new Intent("com.eltevio.scannerservice.ACTION_BIND").setPackage("com.eltevio.scannerservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.eltevio.scannerservice", ScannerService.class.getName()), service.onBind(bind));
    }

    /** A plain picture, as JPEG bytes, to hold before the scanner or keep in the media store. */
    public static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Runs what is due on the main looper, starting the service on each run intent, until nothing is left. */
    public void idle() {
        Intent started;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ("com.eltevio.scannerservice.ACTION_RUN".equals(started.getAction())) {
                    controller.withIntent(started).startCommand(0, 1);
                }
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }
}
