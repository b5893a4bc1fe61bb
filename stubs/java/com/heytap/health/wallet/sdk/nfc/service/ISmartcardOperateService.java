// Stand-in for the OPPO (Heytap) watch wallet's transit-card service (action com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE, package com.heytap.health): the interface of another program's bound service, as its AIDL would
// generate it, with only the methods the app calls. Every call answers a JSON string.
package com.heytap.health.wallet.sdk.nfc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ISmartcardOperateService extends IInterface {
    String queryTrafficCardInfo(String issuerId, int dataType) throws RemoteException;

    String queryCplc() throws RemoteException;

    String checkIssueConditions(Map params) throws RemoteException;

    String checkServiceStatus(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String recharge(Map params) throws RemoteException;

    String deleteCard(Map params) throws RemoteException;

    /** The service side; {@link #asInterface} hands the caller the implementation behind the binder. */
    abstract class Stub extends Binder implements ISmartcardOperateService {
        private static final String DESCRIPTOR = "com.heytap.health.wallet.sdk.nfc.service.ISmartcardOperateService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartcardOperateService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike AIDL-generated code, which
            // wraps it in a proxy.
            return local instanceof ISmartcardOperateService ? (ISmartcardOperateService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
