// Stand-in for the SIMalliance Open Mobile API (below API 28): one reader "SIM1" holding the card in
// standin.se.SimSlot. Connects asynchronously on the main looper, as the service binding does.
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.se.SimSlot;

public class SEService {
    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private volatile boolean connected;

    public SEService(Context context, CallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            callBack.serviceConnected(this);
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        return new Reader[]{new Reader(SimSlot.READER)};
    }

    public void shutdown() {
        connected = false;
    }
}
