/*
 * When the push token is refreshed, sets the stored GCM id to null and then asks RequestHelper to
 * register for pushes again.
 */
package com.gartefen.main.service;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.RequestHelper;

import xyz.truenight.utils.log.Log;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Log.d("gcm", "onTokenRefresh");
        Credentials.setGcmId(null);
        RequestHelper.registerPushes();
    }
}
