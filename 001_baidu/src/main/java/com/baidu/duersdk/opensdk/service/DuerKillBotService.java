/*
 * Lets another process ask the DuerOS SDK to kill its bot over a bound AIDL interface and get the
 * integer result back. onBind creates the RemoteCallbackList and returns the stub, so binder calls
 * only work after a bind. killBot registers the client's callback, then hands it to killBots.
 * killBots calls the SDK's system status event and relays the code to that same callback.
 * unRegisterCallBack removes a callback from the list.
 */
package com.baidu.duersdk.opensdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.aidl.IDuerOSKillBot;
import com.baidu.duersdk.aidl.OnServerCallBack;
import com.baidu.duersdk.statusevent.StatusEventLisener;

public class DuerKillBotService extends Service {
    private static final String TAG = "DuerKillBotService";
    /**
     * A fresh list is created on every bind, so callbacks registered through an earlier binding
     * are no longer held.
     */
    private RemoteCallbackList<OnServerCallBack> remoteCallbackList;//回调列表

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        remoteCallbackList = new RemoteCallbackList<>();
        return mBinder;
    }

    private final IDuerOSKillBot.Stub mBinder = new IDuerOSKillBot.Stub() {
        @Override
        public void killBot(OnServerCallBack callBack) throws RemoteException {
            if (callBack != null) {
                remoteCallbackList.register(callBack);
            }
            // Runs even when callBack is null; the result is then only logged.
            killBots(callBack);

        }
        @Override
        public void unRegisterCallBack(OnServerCallBack callBack) throws RemoteException {
            if (callBack != null) {
                remoteCallbackList.unregister(callBack);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The SDK answers asynchronously through onResult. A RemoteException from a client that has
     * died is caught and printed, so the SDK callback never throws.
     */
    public void killBots(final OnServerCallBack callBack){
        DuerSDKFactory.getDuerSDK().getStatusEvent().getSystem().killBot(new StatusEventLisener() {
            @Override
            public void onResult(int code) {
                Log.e("rty", "result=" + code );
                if (callBack == null) {
                    return;
                }
                try {
                    callBack.onResult(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });



    }


}
