/*
 * Connects an app to a separate scanner service and passes its events to the registered
 * BarcodeEventListeners. Requests such as scan start and stop, snapshots, settings and raw
 * commands go out through BroadcastToScannerService. Replies come back in two ways: through
 * callbacks from ScannerServiceReceiver, which holds this instance as its callback, and as
 * Messenger messages from the bound service, which SdkHandler handles. The shared instance counts
 * as connected only after the service is bound and a first settings reply has set isGotIntent;
 * deinit or a service crash clears both flags. Settings calls block briefly in waitSettingsUpdate
 * until a settings reply clears settingsUpdate, and images that arrive in chunks are joined by
 * SdkHandler and turned into a Bitmap by createBitmap.
 */
package com.eltevio.scannersdk.scanner.softwarescanner;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.eltevio.scannersdk.scanner.BarcodeEventListener;
import com.eltevio.scannersdk.scanner.ReadData;
import com.eltevio.scannersdk.scanner.ReadDataExtra;
import com.eltevio.scannersdk.scanner.Scanner;
import com.eltevio.scannersdk.scanner.ScannerInfo;
import com.eltevio.settings.ScannerSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * <p>This class allows users to control a software scanner of H35.
 */

public class SoftwareScanner_H35 implements Scanner, IEltevioScannerService{

    private static SoftwareScanner_H35 INSTANCE = null;
    final String TAG = "SoftwareScanner_H35";
    /**
     * Written to the log by each setContext call.
     */
    final String VERSION = "1.2.0_2022.06.30";

    private Context context;
    private ScannerInfo info;
    private ArrayList<BarcodeEventListener> barcodeEventListenerArrayList;
    /**
     * Set by the first settings reply that arrives while bound, and cleared on unbind or crash.
     * Together with isBound it decides isConnected, and it gates getSettings.
     */
    private boolean isGotIntent = false;

    /**
     * Replaced by onGetReadDataExtra and by each READ_DATA message that arrives while at least one
     * listener is registered.
     */
    public ReadDataExtra mReadDataExtra;

    /**
     * One shared instance. Each later call re-runs setContext, which replaces the stored settings
     * with a fresh ScannerSettings and the receiver with one registered on the given context.
     */
    public static SoftwareScanner_H35 getInstance(Context _context, ScannerInfo _info) {

        if(INSTANCE == null) {
            INSTANCE = new SoftwareScanner_H35(_context, _info);
        } else {
            INSTANCE.setContext(_context, _info);
        }
        return INSTANCE;
    }

    private SoftwareScanner_H35(Context _context, ScannerInfo _info) {
        barcodeEventListenerArrayList = new ArrayList<>();
        setContext(_context, _info);
    }

    public void setContext(Context _context, ScannerInfo _info) {

        // Only one receiver stays registered. A context that is gone has dropped it already.
        if(scannerServiceReceiver != null){
            try {
                // Uses the previous context field, so this has to run before the field is
                // overwritten below, because that is the context the old receiver was registered
                // on.
                context.unregisterReceiver(scannerServiceReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        info = _info;
        Log.d(TAG, "SDK ver:" + VERSION);
        context = _context;
        // Settings go back to a newly constructed object until the service replies again.
        // isGotIntent is not cleared here, so a connected instance returns this new object from
        // getSettings until then.
        scannerSettings = new ScannerSettings();
        broadcastToScannerService = new BroadcastToScannerService(_context);
        scannerServiceReceiver = new ScannerServiceReceiver();
        // The receiver delivers its results to this instance's IEltevioScannerService callbacks.
        scannerServiceReceiver.registerCallback_data_result(this);
        IntentFilter filter = new IntentFilter();
        // The receiver fills in the filter's actions before the filter is used for registration.
        scannerServiceReceiver.setFilter(filter);
        _context.registerReceiver(scannerServiceReceiver, filter);
    }

    final String BIND_SERVICE = "com.eltevio.scannerservice.ACTION_BIND";
    final String RUN_SERVICE = "com.eltevio.scannerservice.ACTION_RUN";
    private boolean isBound = false;
    private BroadcastToScannerService broadcastToScannerService;
    private Bitmap decodeImage;
    private ScannerSettings scannerSettings;
    private ScannerServiceReceiver scannerServiceReceiver;

    /**
     * Get scanner information
     *
     * @return Scanner information
     */
    @Override
    public ScannerInfo getScannerInfo() {
       return info;
    }

    /**
     * Called when the scanner service has started; binds to it.
     *
     */
    @Override
    public void onStartedService() {
        doBindService();
    }

    /**
     * Stores the received scanner settings. The first settings received while bound
     * mark the scanner as connected and notify the listeners with onConnect.
     *
     */
    @Override
    public  void onGetAllSettings(ScannerSettings _settings){

        if(!isBound)
            return;

        try {
            // Keeps a clone rather than the received object itself.
            scannerSettings = _settings.clone();
            // Clearing the flag ends any waitSettingsUpdate loop running on another thread.
            settingsUpdate = false;
            Log.d(TAG, "isGotIntent:"+isGotIntent);
            // Only the first reply after binding fires onConnect. Later replies only refresh the
            // stored settings.
            if(!isGotIntent) {
                isGotIntent = true;
                if(isBound && barcodeEventListenerArrayList !=null) {
                    for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                        Log.d(TAG, "onConnect");
                        listener.onConnect();
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetImageData(Bitmap bitmap) {

        Log.d(TAG, "onImageData");
        //Get decoded image (Bitmap)
        decodeImage = bitmap;

        // The buffer matches the bitmap's byte count, so a 640x480 ARGB_8888 bitmap gives
        // 640*480*4 = 1228800 bytes of raw pixels.
        ByteBuffer buffer = ByteBuffer.allocate(decodeImage.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        //Get decoded image as raw pixel bytes
        byte[] pixelBytes = buffer.array();

        if(barcodeEventListenerArrayList != null) {
            for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                // Listeners receive format 1 together with the raw pixel bytes.
                listener.onImageData(decodeImage,pixelBytes, 1);
            }
        }
    }

    @Override
    public  void onGetReadDataExtra( ReadDataExtra _readDataExtra){
        mReadDataExtra = _readDataExtra;
    }

    // Scanner ////////////////////////////////////////////////////////////////////
    /**
     * Returns the connection state.
     *
     * @return true if connected, false if not connected.
     */
    @Override
    public boolean isConnected() {
        return isBound && isGotIntent;
    }
    /**
     * Start the scanning.
     *
     */
    @Override
    public boolean startScan() {

        // Listeners get onDecodeStart as soon as the request is sent, not when the service
        // confirms it. The method returns true either way.
        broadcastToScannerService.startScanIntent();

        if(barcodeEventListenerArrayList != null) {
            for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                listener.onDecodeStart();
            }
        }

        return true;
    }
    /**
     * Stop the scanning.
     *
     */
    @Override
    public boolean stopScan() {

        broadcastToScannerService.stopScanIntent();
        if(barcodeEventListenerArrayList != null) {
            for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                listener.onDecodeStop();
            }
        }

        return true;
    }
    /**
     * Take a picture.
     *
     */
    @Override
    public boolean takePicture(int _imageType) {

        // The picture itself arrives later, through onGetImageData or as IMAGE_DATA messages.
        broadcastToScannerService.takeSnapshot();

        return true;
    }

    // execute or finalize /////////////////////////////////////////
    /**
     * Starts and binds the scanner service and requests the current scanner settings.
     * When the settings are received from the ScannerService, onConnect method is executed.
     */
    @Override
    public boolean init(){

        Log.d(TAG, "init");
        // Re-runs setContext with the stored context, which registers a new receiver and resets
        // the stored settings before binding.
        setContext(context, info);

        // Returns false when already bound, even though the service is started again.
        boolean ret =  doBindService();
        broadcastToScannerService.getAllSettings();
        // Blocks for up to about 500 ms waiting for the reply to getAllSettings. onConnect fires
        // only when that reply is handled.
        waitSettingsUpdate();
        return ret;
    }
    /**
     * Stops the scanning and unbinds the scanner service.
     * The listeners are notified with onDisconnect.
     */
    @Override
    public boolean deinit(){

        Log.d(TAG, "deinit");

        // Stopping first means listeners get onDecodeStop before the onDisconnect sent by
        // doUnbindService. The receiver stays registered.
        stopScan();
        doUnbindService();
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Registers a listener for scanner events. Multiple listeners are available.
     * @param _listener Listener to add.
     * @return Always true.
     */
    @Override
    public boolean addBarcodeEventListener(BarcodeEventListener _listener) {
        Log.d(TAG, "addBarcodeEventListener");
        // Duplicates are kept, so a listener added twice receives every event twice.
        barcodeEventListenerArrayList.add(_listener);
        Log.d(TAG, "addBarcodeEventListener size:" + barcodeEventListenerArrayList.size());
        return true;
    }

    /**
     * Remove the most recently added listener, if any.
     */
    @Override
    public boolean removeBarcodeEventListener() {
        if(barcodeEventListenerArrayList.size() != 0) {
            // Removal is last-in-first-out: with listeners A then B added, the first call removes
            // B. An empty list is left unchanged.
            barcodeEventListenerArrayList.remove(barcodeEventListenerArrayList.size() - 1);
        }
        Log.d(TAG, "removeBarcodeEventListener size:" + barcodeEventListenerArrayList.size());
        return true;
    }
    // ScannerSettings ////////////////////////////////////////////////////////////

    /**
     * Get settings.
     *
     * @return Current scanner settings, or null before the settings have been received.
     */
    @Override
    public ScannerSettings getSettings() {

        if(!isGotIntent){
            return null;
        }
        // Returns the stored instance itself, so changes made by the caller affect the stored
        // settings.
        return  scannerSettings;
    }

    /**
     * Set settings.
     *
     * @param scannerSettings Current scanner settings.
     */
    @Override
    public boolean setSettings(ScannerSettings scannerSettings) {

        //set settings to scanner
        broadcastToScannerService.setSettings(scannerSettings);
        // Returns true even when the wait times out without a reply.
        waitSettingsUpdate();
        return true;
    }

    /**
     * Set as the factory default settings.
     */
    @Override
    public boolean setDefaultSettings() {

        //change default setting.
        broadcastToScannerService.resetSettings();
        waitSettingsUpdate();
        return true;
    }

    @Override
    public boolean sendCommand(String command) {

        // Every occurrence of APPEND is removed and the append flag is set, so "XYZAPPEND" is sent
        // as "XYZ" with true. A null command throws NullPointerException here.
        if(command.contains("APPEND")){
            command = command.replace("APPEND","");
            broadcastToScannerService.sendCommandIntent(command,true);
        }else{
            broadcastToScannerService.sendCommandIntent(command,false);
        }
        return true;
    }

    @Override
    public  ReadDataExtra getReadDataExtra(){
        return mReadDataExtra;
    }
   /**
     * Save current settings.
     *
     * @param _filePath File path.
     * @param _currentSettings Current scanner settings.
     * @return True if success.
     */
    @Override
    public boolean saveFileSettings(String _filePath , ScannerSettings _currentSettings) {

        boolean ret =false;

        File file = new File(_filePath);
        Log.d(TAG, "saveFileSettings:"+file.getPath());
        Gson gson = new Gson();

        // Gson writes the whole object as one compact JSON line, which is the form
        // readFileSettings expects. FileWriter without an append flag replaces any existing
        // content.
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(gson.toJson(_currentSettings));
            ret = true;
            Log.d(TAG, "saveFileSettings:"+ret);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "saveFileSettings:"+ret);
        // Reached only after an IOException, so the result is false.
        return ret;
    }
    /**
     * Read the settings file.
     *
     * @param _filePath File path.
     * @return scanner settings.
     */
    @Override
    public ScannerSettings readFileSettings(String _filePath) {

        File file = new File(_filePath);

        String jsonStr = "";
        Log.d(TAG, "readFileSettings:"+file.getPath());
        if (file.exists()){
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                // Only the first line is read. This matches the single-line output of
                // saveFileSettings.
                jsonStr = br.readLine();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A missing file, an empty file (readLine gives null), an empty first line or a read error
        // all return null.
        if(jsonStr != null && !jsonStr.equals("")) {

            Gson gson = new Gson();

            // A first line that is not valid JSON makes Gson throw JsonSyntaxException, which is
            // not caught here.
            ScannerSettings scannerSettings = gson.fromJson(jsonStr, ScannerSettings.class);
            // Stores the parsed settings and sends them, without waiting for a reply from the
            // service.
            this.scannerSettings = scannerSettings;
            //set settings to scanner
            broadcastToScannerService.setSettings(scannerSettings);

            Log.d(TAG, "readFileSettings:success");
            return scannerSettings;
        }
        Log.d(TAG, "readFileSettings:null");
        return null;
    }


    /************************************************ Message Handler Interface *************************************************************/

    final int READ_DATA = 200;
    final int READ_DATA_EX = 201;
    final int TIMEOUT = 202;
    final int START_SCAN = 203;
    final int STOP_SCAN = 204;
    final int IMAGE_DATA = 300;
    final int SETTINGS = 400;
    /**
     * ADD_CLIENTS and REMOVE_CLIENTS are sent to the service. The other codes are message types
     * the service sends back to SdkHandler.
     */
    final int ADD_CLIENTS = 100;
    final int REMOVE_CLIENTS = 101;

    /**
     * Handed to the service as replyTo, so service messages reach SdkHandler on the looper of the
     * thread that built this instance.
     */
    final Messenger mMessenger = new Messenger(new SdkHandler());
    Messenger mService = null;
    /**
     * State for joining chunked IMAGE_DATA messages: whether an image is in progress, the target
     * array, and how many bytes have been filled.
     */
    boolean buffering = false;
    byte[] buffer;
    int bufferCount;

    // ---------------------------------------------------------------------------
    // Handles scanner related messages
    // ---------------------------------------------------------------------------
    class SdkHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {

            Log.d(TAG, "msg.what:"+msg.what);
            Bundle bundle;
            switch (msg.what) {
                case IMAGE_DATA:
                    // The buffering state lives in fields that are kept between messages.
                    if(barcodeEventListenerArrayList != null) {
                            boolean finished = msg.getData().getBoolean("finished");
                            byte[] imageByte = msg.getData().getByteArray("ImageBuffer");
                            int imageFormat = msg.getData().getInt("ImageFormat");
                            int length = msg.getData().getInt("ImageLength");

                            // On the finished message each listener gets the bitmap and the bytes
                            // of the accumulated buffer. Clearing buffering makes the next chunk
                            // start a new image.
                            if(finished) {
                                Log.e(TAG, "onImageData/done");
                                Log.e(TAG, "onImageData/length:" + length);
                                // Listeners receive the whole buffer as sized from ImageLength,
                                // even if fewer bytes arrived. Unfilled bytes stay zero.
                                Bitmap image = createBitmap(buffer, imageFormat);
                                for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                                    listener.onImageData(image, buffer, imageFormat);
                                }
                                buffering = false;
                            } else {
                                if(!buffering) {
                                    Log.d(TAG, "buffer reset");
                                    buffering = true;
                                    bufferCount = 0;
                                    // The first chunk of an image sets the buffer size from
                                    // ImageLength.
                                    buffer = new byte[length];

                                    System.arraycopy(imageByte, 0, buffer, 0, imageByte.length);
                                    bufferCount += imageByte.length;
                                } else {
                                    int copyLength = imageByte.length;
                                    // Later chunks are cut to the space left. With ImageLength
                                    // 1000 and chunks of 400, the third chunk copies only 200
                                    // bytes and bufferCount ends at 1000.
                                    if(buffer.length < bufferCount + imageByte.length) {
                                        copyLength = buffer.length - bufferCount;
                                    }

                                    System.arraycopy(imageByte, 0, buffer, bufferCount, copyLength);
                                    bufferCount += copyLength;
                                }
                            }
                    }
                    break;

                case READ_DATA:

                    Log.d(TAG,"onReadData");

                    // With no listeners the message is ignored, and mReadDataExtra is not updated.
                    if(barcodeEventListenerArrayList.size() != 0) {
                        byte[] aimIdByte = msg.getData().getByteArray("AimId");
                        // Each AimId byte is appended as a character, so bytes 93, 69, 48 give
                        // "]E0". At least three bytes are required.
                        String aimID = "" + (char) aimIdByte[0] + (char) aimIdByte[1] + (char) aimIdByte[2];

                        Bitmap bitmap = null;

                        ContentResolver cr = context.getContentResolver ();
                        Cursor c = null;

                        try {

                            String[] columns = { MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media._ID, };

                            // Only "DECODE_IMAGE.jpg" matches. No sort order is given, so the
                            // first row is whichever one the provider returns first.
                            String where = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
                            String[] arguments = new String[] { "DECODE_IMAGE.jpg", };

                            // Looks in the external images collection for the decoded image that
                            // accompanies the read.
                            c = cr.query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    columns, where, arguments,
                                    null);

                            Log.d(TAG,"Image count:"+ c.getCount ());

                            if((c.getCount ()) !=0) {
                                c.moveToFirst ();
                                int idIndex = c.getColumnIndex (MediaStore.Images.Media._ID);

                                long imageId = c.getLong (idIndex);
                                // Adds the row id to the collection URI to address that one image.
                                Uri uri = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), imageId).build();

                                InputStream inputStream = context.getContentResolver().openInputStream(uri);

                                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                                // decodeStream returns null when the stream is not a decodable
                                // image.
                                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                                bufferedInputStream.close();

                            } else {
                                Log.d(TAG,"no decoded image");
                            }
                        } catch (Exception e) {
                            // Any failure, such as a null cursor, leaves bitmap null. The read
                            // data is still delivered below.
                            e.printStackTrace ();
                        } finally {
                            if (c != null)
                                c.close ();
                        }

                        // Stored before the listeners are called, so a listener calling
                        // getReadDataExtra from onReadData sees the extra data for this read.
                        mReadDataExtra = new ReadDataExtra(msg.getData().getIntArray("SymbolAreaX"),msg.getData().getIntArray("SymbolAreaY")
                                ,msg.getData().getByte("EltevioId"), aimID, 1 ,bitmap);

                        String readData = msg.getData().getString("ReadData");
                        byte[] rawData = msg.getData().getByteArray("RawData");
                        byte optionId = msg.getData().getByte("EltevioId");

                        for(BarcodeEventListener listener:barcodeEventListenerArrayList) {
                            listener.onReadData(new ReadData(readData,optionId,rawData));
                        }
                    }

                    break;
                case READ_DATA_EX:
                    Log.d(TAG,"onReadDataEx");
                    break;
                case TIMEOUT:
                    Log.d(TAG,"onTimeout");
                    if(barcodeEventListenerArrayList != null) {
                        for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                            listener.onTimeout();
                        }
                    }
                    break;

                case SETTINGS:
                    bundle = msg.getData();
                    // The bundle needs the app's class loader to rebuild the ScannerSettings
                    // parcelable.
                    bundle.setClassLoader(context.getClassLoader());
                    if(!isBound)
                        break;

                    onGetAllSettings(bundle.getParcelable("settings"));
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Manages connection to the ScannerService
    // ---------------------------------------------------------------------------
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.d(TAG, "onServiceConnected");
            mService = new Messenger(service);

            // ListenerをService連携プログラム(ScannerService)に登録
            try {
                // Registers mMessenger as the reply target, so the service can send read, image,
                // timeout and settings messages here.
                Message msg = Message.obtain(null, ADD_CLIENTS);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            // reach here when service crashed
            mService = null;
            // Listeners are told, the binding is dropped and isGotIntent is cleared as in
            // doUnbindService.
            Log.d(TAG, "onDisconnect:ScannerService crash");
            if(barcodeEventListenerArrayList !=null) {
                for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                    listener.onDisconnect();
                }
            }
            // Unbinding stops the system from reconnecting to the restarted service by itself. The
            // app has to call init or onStartedService again.
            context.unbindService(connection);
            isBound = false;
            isGotIntent = false;
        }
    };


    // ---------------------------------------------------------------------------
    // Bind the service
    // ---------------------------------------------------------------------------
    boolean doBindService() {

        Intent runIntent = new Intent();
        runIntent.setAction(RUN_SERVICE);
        runIntent.setPackage("com.eltevio.scannerservice");
        // Starts the service as a foreground service on every call, before the isBound check, so a
        // second call restarts it but does not bind again.
        context.startForegroundService(runIntent);
        Log.d(TAG, "doBind");

        if (isBound) {
            Log.d(TAG, "isBound:true");
            return false;
        }

        Intent intent = new Intent(BIND_SERVICE);
        intent.setPackage("com.eltevio.scannerservice");
        // BIND_AUTO_CREATE creates the service if it is not running. The ADD_CLIENTS registration
        // happens later, in onServiceConnected.
        boolean ret = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        isBound = true;

        Log.d(TAG, "bind service:"+ret);

        return ret;
    }

    // ---------------------------------------------------------------------------
    // Unbind the service
    // ---------------------------------------------------------------------------
    void doUnbindService() {

        Log.d(TAG, "doUnbind");

        // ボンド解除
        if (isBound) {
            // mService is null until onServiceConnected has run, so REMOVE_CLIENTS is sent only if
            // the connection was actually made.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, REMOVE_CLIENTS);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "onDisconnect:Unbind");
            if(barcodeEventListenerArrayList!=null) {
                for (BarcodeEventListener listener : barcodeEventListenerArrayList) {
                    listener.onDisconnect();
                }
            }

            try {
                // Failures such as an IllegalArgumentException for a connection that is not
                // registered are logged, so the flags below are still cleared.
                context.unbindService(connection);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            isBound = false;
            isGotIntent = false;
            Log.d(TAG, "inGotIntent change:"+isGotIntent);
        }
    }

    Bitmap createBitmap(byte[] imageByte, int format) {
        Bitmap bmp = null;

        // Format 0: raw 640x480 frame with two bytes per pixel; the odd byte of each pair is used, negated.
        // Formats 1 and 3: encoded image data.
        switch (format) {
            case 0:
                // A 640x480 frame of 614400 bytes becomes 307200 single-byte pixels.
                byte[] alpha8Pixels = new byte[imageByte.length/2];
                for(int i = 0; i < imageByte.length; i++) {
                    if((i % 2) == 1){
                        // Negation as a byte: a stored 100 becomes -100, which reads as 156 when
                        // unsigned. A stored 0 stays 0.
                        alpha8Pixels[i/2] = (byte) -imageByte[i];
                    }
                }
                bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ALPHA_8);
                // copyPixelsFromBuffer throws if the array holds fewer than the bitmap's 307200
                // bytes, so the input must have at least 614400 bytes.
                bmp.copyPixelsFromBuffer(ByteBuffer.wrap(alpha8Pixels));
                break;

            case 1:
            case 3:
                // decodeByteArray returns null when the bytes are not a decodable image.
                bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                break;
        }

        // Any format other than 0, 1 or 3 returns null.
        return bmp;
    }

    /**
     * Volatile because the waiting thread reads it while the reply handler clears it on another
     * thread.
     */
    private volatile boolean settingsUpdate;
    /**
     * Blocks the calling thread for up to 50 sleeps of 10 ms, about 500 ms in all, until
     * onGetAllSettings clears settingsUpdate; returns false when the limit is reached, and the
     * callers ignore the result. SdkHandler runs on the looper of the thread that created
     * this instance, so when that is the calling thread, no SETTINGS reply is handled during the
     * wait.
     */
    private boolean waitSettingsUpdate(){

        settingsUpdate = true;
        int count = 0;
        while(settingsUpdate) {
            try {

                if(count<50){
                    count++;
                    // An interrupted sleep is caught below and the loop continues, so an interrupt
                    // does not shorten the wait beyond the missed sleep.
                    Thread.sleep(10);
                }else {
                    // Clears the flag at the limit, so a reply arriving late only clears a flag
                    // that is already false.
                    settingsUpdate = false;
                    return  false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        settingsUpdate = false;
        return true;
    }
}
