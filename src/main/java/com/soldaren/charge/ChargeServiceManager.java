/*
 * Process-wide holder of the connection to DuoChargeService. bindChargeService starts and binds
 * the service, and the ServiceConnection stores the AIDL proxy. getService therefore returns null
 * until the connection arrives and again after a disconnect.
 */
package com.soldaren.charge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldaren.ringtone.DuoChargeInterface;

public class ChargeServiceManager {

    private DuoChargeInterface service;
    private ServiceConnection connection;

    private ChargeServiceManager() {

    }

    /**
     * The holder class loads on the first call, giving one lazily created instance.
     */
    public static ChargeServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Starting before binding keeps the service running after unbind. Each call replaces
     * connection, so only the latest one can be unbound; failures are only logged.
     */
    public void bindChargeService(Context context) {
        Intent serviceIntent = new Intent(context, DuoChargeService.class);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ChargeServiceManager.this.service = DuoChargeInterface.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ChargeServiceManager.this.service = null;
            }
        };

        try {
            context.startService(serviceIntent);
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public DuoChargeInterface getService() {
        return service;
    }

    /**
     * No-op when nothing is bound; connection is cleared only if unbinding succeeds.
     */
    public void unbindChargeService(Context context) {
        if (connection != null) {
            try {
                context.unbindService(connection);
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class SingletonHolder {
        private static ChargeServiceManager INSTANCE = new ChargeServiceManager();
    }
}
