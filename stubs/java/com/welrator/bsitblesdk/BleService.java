package com.welrator.bsitblesdk;

// Stand-in for the BLE card-reader SDK's service (its GATT link is not in the tree): it reaches the
// readers that are in range (see inRange) instead of a radio; a reader is a device stand-in.

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.welrator.bsitblesdk.constant.Constant;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class BleService extends Service {

    /** A card reader within radio range. */
    public interface Reader {
        /** The reader's Bluetooth address ("AA:BB:CC:DD:EE:FF"). */
        String getAddress();

        /** Its advertisement, as a scan reports it. */
        byte[] getScanRecord();

        /** False for a reader that is switched on but never answers a connection. */
        boolean answers();

        /** Takes one frame (hex); returns the reply (hex) when the frame completes a command, else null. */
        String transmit(String frameHex) throws IOException;
    }

    private static final List<Reader> IN_RANGE = new CopyOnWriteArrayList<>();

    public static void inRange(Reader reader) {
        IN_RANGE.add(reader);
    }

    public static void clearRange() {
        IN_RANGE.clear();
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Set<BluetoothAdapter.LeScanCallback> scanning = new CopyOnWriteArraySet<>();
    private HandlerThread radioThread;
    private Handler radio;
    private volatile Reader connected;
    // Advertisements repeat on the wall clock; a handler's delays follow the looper clock, which
    // under Robolectric stands still while the app waits in real time.
    private final Timer air = new Timer("ble-air", true);

    @Override
    public void onCreate() {
        super.onCreate();
        radioThread = new HandlerThread("ble-radio");
        radioThread.start();
        radio = new Handler(radioThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        connected = null;
        scanning.clear();
        air.cancel();
        radioThread.quit();
        super.onDestroy();
    }

    /** @return 1 when Bluetooth is on, 0 when off, -1 without an adapter */
    public int checkBlueToothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return -1;
        return adapter.isEnabled() ? 1 : 0;
    }

    /** Reports every reader in range, again every 100 ms, as advertisements repeat, until stopScan. */
    public boolean scan(final BluetoothAdapter.LeScanCallback cb) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return false;
        scanning.add(cb);
        final Runnable report = new Runnable() {
            @Override
            public void run() {
                for (Reader reader : IN_RANGE) {
                    if (!scanning.contains(cb)) return;
                    cb.onLeScan(adapter.getRemoteDevice(reader.getAddress()), -60, reader.getScanRecord());
                }
            }
        };
        air.schedule(new TimerTask() {
            @Override
            public void run() {
                if (scanning.contains(cb)) radio.post(report);
                else cancel();
            }
        }, 0, 100);
        return true;
    }

    public void stopScan(BluetoothAdapter.LeScanCallback cb) {
        scanning.remove(cb);
    }

    /** A reader that is out of range or does not answer gives no callback, as over the air. */
    public void connectDeveice(final String mac, final ConnectCallback callback) {
        radio.post(new Runnable() {
            @Override
            public void run() {
                for (Reader reader : IN_RANGE) {
                    if (reader.getAddress().equalsIgnoreCase(mac) && reader.answers()) {
                        connected = reader;
                        callback.connectSuccess();
                        return;
                    }
                }
            }
        });
    }

    public boolean disconnect() {
        connected = null;
        return true;
    }

    public int getConnectState() {
        return connected != null ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    public boolean isConnect() {
        return connected != null;
    }

    public void writeData(final String hex, final WriteDataCallback callback) {
        radio.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = send(hex);
                    if (reply != null) callback.receiveSuccess(reply);
                } catch (IOException e) {
                    callback.receiveFailed(Constant.BLE_RECIVE_CODE_COMMERRER, e.getMessage());
                }
            }
        });
    }

    public void writeData(String hex) throws IOException {
        send(hex);
    }

    public String writeDataIncludeReturn(String hex) throws IOException {
        String reply = send(hex);
        if (reply == null) throw new IOException("no reply from the reader");
        return reply;
    }

    private String send(String hex) throws IOException {
        Reader reader = connected;
        if (reader == null) throw new IOException("reader not connected");
        return reader.transmit(hex);
    }
}
