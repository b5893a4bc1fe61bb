// Stand-in for the OPPO wallet's transit-card service (action com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE): the interface of another program's bound service, as its AIDL would
// generate it, with only the methods the app calls. Every call answers a JSON string.
package com.nearme.wallet.sdk.nfc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ISmartcardOpenService extends IInterface {
    String queryTrafficCardInfo(String issuerId, int dataType) throws RemoteException;

    String queryCplc() throws RemoteException;

    String checkIssueConditions(Map params) throws RemoteException;

    String checkServiceStatus(Map params) throws RemoteException;

    String preIssueCard(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String recharge(Map params) throws RemoteException;

    String deleteCard(Map params) throws RemoteException;

    /** The service side; {@link #asInterface} hands the caller the implementation behind the binder. */
    abstract class Stub extends Binder implements ISmartcardOpenService {
        private static final String DESCRIPTOR = "com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartcardOpenService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike AIDL-generated code, which
            // wraps it in a proxy.
            return local instanceof ISmartcardOpenService ? (ISmartcardOpenService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
