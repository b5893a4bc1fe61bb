// Stand-in for the Huawei wallet's transit-card service (action com.huawei.nfc.action.TRANSIT_OPEN_SERVICE, package com.huawei.wallet; the watches' com.huawei.nfc.action.wear.TRANSIT_OPEN_SERVICE): the interface of another program's bound service, as its AIDL would
// generate it, with only the methods the app calls. Every call answers a JSON string.
package com.huawei.nfc.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IHwTransitOpenService extends IInterface {
    String queryTrafficCardInfo(String issuerId, int dataType) throws RemoteException;

    String queryCplc() throws RemoteException;

    String checkIssueConditions(Map params) throws RemoteException;

    String preIssueCard(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String startSetDefault(Map params) throws RemoteException;

    String recharge(Map params) throws RemoteException;

    String deleteCard(Map params) throws RemoteException;

    /** The service side; {@link #asInterface} hands the caller the implementation behind the binder. */
    abstract class Stub extends Binder implements IHwTransitOpenService {
        private static final String DESCRIPTOR = "com.huawei.nfc.sdk.service.IHwTransitOpenService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwTransitOpenService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike AIDL-generated code, which
            // wraps it in a proxy.
            return local instanceof IHwTransitOpenService ? (IHwTransitOpenService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
