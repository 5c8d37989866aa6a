/*
 * Downloads an update APK with DownloadManager into the public Downloads directory as "<app
 * name>.apk". A broadcast receiver, registered for each update call, waits for the completion of
 * that download. It opens the package installer only if the archive has the installed app's
 * package name and signatures; otherwise it deletes the file. The download ID is shared between
 * update and the receiver through downloadId.
 */
package com.gartefen.main.util.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.response.UpdateResponse;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Dumper;
import xyz.truenight.utils.log.Tracer;

public class AppUpdateHelper {

    /**
     * Holds the ID that enqueue returned; each update call overwrites it, so a receiver matches
     * only the most recently enqueued download.
     */
    private AtomicReference<Long> downloadId = new AtomicReference<>();

    public void update(Context context, UpdateResponse update) {
        final File destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final File file = new File(destination, App.getInstance().getAppName() + ".apk");
        final Uri fileUri = Uri.fromFile(file);
        // Removed first, so the file found on completion comes from this download.
        if (file.exists()) {
            file.delete();
        }

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every received broadcast is dumped to the trace log before it is filtered.
                Tracer.config().dump(Dumper.class).print(intent);
                // Only the completion of this call's download, matched by package and download
                // ID, is handled. The receiver unregisters itself only after such a match, so
                // other completions leave it registered.
                if (Utils.equal(intent.getPackage(), context.getPackageName())
                        && Long.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L))
                        .equals(downloadId.get())) {
                    // The installer opens only for an archive that passes the signature check; one
                    // that fails is deleted.
                    if (isSignedAsInstalledApp(context, file)) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    } else if (file.exists()) {
                        file.delete();
                    }
                    context.unregisterReceiver(this);
                }
            }
        };
        // Registered before enqueue, so a completion broadcast cannot arrive while no receiver is
        // listening.
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.getUrl()));
        request.setDescription(context.getString(R.string.updating_application));
        request.setTitle(context.getString(R.string.app_name));
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(fileUri);

        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The receiver can match the completion only after this ID is stored.
        downloadId.set(manager.enqueue(request));
    }

    /**
     * Returns false when the archive can't be parsed, has no signatures, or declares another
     * package. Otherwise it compares the signature arrays in order with Arrays.equals.
     */
    private static boolean isSignedAsInstalledApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
