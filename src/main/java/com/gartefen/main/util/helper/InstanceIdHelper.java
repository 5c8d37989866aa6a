package com.gartefen.main.util.helper;

import android.content.Context;
import android.os.Bundle;

import com.gartefen.main.storage.Credentials;

import java.util.UUID;

import xyz.truenight.utils.log.Log;

/**
 * Push token source. A plain stand-in for the instance-id service: the token is an id generated
 * on this device and kept in Credentials (user/gcm_id) until it is cleared on a token refresh.
 */
public class InstanceIdHelper {

    private static final String TAG = InstanceIdHelper.class.getSimpleName();

    private final Context mContext;

    public InstanceIdHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Gets (or makes) the token for the scope on a worker thread, stores it, then runs onComplete
     * on that thread.
     */
    public void getTokenInBackground(final String scope, final Bundle extras, final Runnable onComplete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = getToken(scope);
                Log.d(TAG, "token for " + scope + " = " + token);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }, "InstanceId").start();
    }

    private synchronized String getToken(String scope) {
        String token = Credentials.getGcmId();
        if (token == null) {
            token = scope + ":" + mContext.getPackageName() + ":" + UUID.randomUUID().toString();
            Credentials.setGcmId(token);
        }
        return token;
    }
}
