package com.gartefen.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.CurrentAppVersionRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.UpdateResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.AppUpdateHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.log.Log;

/**
 * Offers the new app version. Opened by AlertHelper when the server answers OLD_APP_VERSION, in
 * which case the update is forced: there is no way to go on with this version, so "later" is
 * hidden and back leaves the app. Play builds update through the store page; other builds
 * download the APK named by CurrentAppVersionRequest through AppUpdateHelper.
 */
public class UpdateNotificationActivity extends AppCompatActivity {

    private static final String TAG = UpdateNotificationActivity.class.getSimpleName();

    private static final String ARG_FORCE = "force";

    private boolean mForce;
    private UpdateResponse mUpdate;

    private TextView mMessageTextView;
    private Button mUpdateButton;

    /**
     * Started from the application context, hence NEW_TASK.
     */
    public static Intent buildIntent(Context context, boolean force) {
        Intent intent = new Intent(context, UpdateNotificationActivity.class);
        intent.putExtra(ARG_FORCE, force);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_notification);
        mForce = getIntent().getBooleanExtra(ARG_FORCE, false);

        mMessageTextView = (TextView) findViewById(R.id.messageTextView);
        mUpdateButton = (Button) findViewById(R.id.updateButton);
        View laterButton = findViewById(R.id.laterButton);

        mMessageTextView.setText(R.string.update_application);
        laterButton.setVisibility(mForce ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        if (!App.getInstance().isGooglePlayVersion()) {
            // The APK address comes from the server; the button waits for it.
            mUpdateButton.setEnabled(false);
            loadUpdate();
        }
    }

    private void loadUpdate() {
        Corretto.send(new CurrentAppVersionRequest(), new UiCallback<UpdateResponse>() {
            @Override
            public void onSuccessMainThread(UpdateResponse response) {
                Log.d(TAG, "version " + response.getVersion());
                mUpdate = response;
                mUpdateButton.setEnabled(true);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                // Not passed to serverErrorHandle: an OLD_APP_VERSION here would reopen this
                // screen.
                Log.d(TAG, "no version info");
                mUpdateButton.setEnabled(true);
            }

            @Override
            public void onNetworkErrorMainThread() {
                AlertHelper.noNetworkToast();
                mUpdateButton.setEnabled(true);
            }
        });
    }

    private void update() {
        if (App.getInstance().isGooglePlayVersion()) {
            IntentStarter.showGooglePlayPage(this, getPackageName());
            return;
        }
        if (mUpdate == null) {
            mUpdateButton.setEnabled(false);
            loadUpdate();
            return;
        }
        // The APK goes to public Downloads, so storage write permission comes first.
        if (PermissionRequest.hasAllPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload();
        } else {
            PermissionRequest.getPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequest.Response() {
                @Override
                public void permissionGranted() {
                    startDownload();
                }

                @Override
                public void permissionDenied() {
                    AlertHelper.toast(R.string.update_canceled);
                }
            });
        }
    }

    /**
     * The download and install continue without this screen; a forced screen stays, showing
     * progress text, so the old version is not used meanwhile.
     */
    private void startDownload() {
        new AppUpdateHelper().update(App.getInstance(), mUpdate);
        if (mForce) {
            mUpdateButton.setEnabled(false);
            mMessageTextView.setText(R.string.updating_application);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mForce) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
