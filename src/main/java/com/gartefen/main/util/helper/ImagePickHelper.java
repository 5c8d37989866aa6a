/*
 * Lets a Fragment get an image from a single chooser that offers both gallery apps and the camera,
 * then turns the activity result into a Uri. getImage asks for the storage permission first and
 * only then calls getInternal. getInternal reserves a camera output file and stores its name in
 * CommonStorage. handle later rebuilds that path when the camera returns no data Uri, so the host
 * fragment must pass its onActivityResult arguments to handle.
 */
package com.gartefen.main.util.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.storage.CommonStorage;
import com.gartefen.main.util.ideality.IdealityUtils;

import java.io.File;

import xyz.truenight.utils.PermissionRequest;

public class ImagePickHelper {
  public static final int REQUEST_CODE_GET_PICTURE = 2000;

  /**
   * If the permission is denied, nothing happens and the caller gets no result.
   */
  public static void getImage(final Fragment context) {
    if (PermissionRequest.hasAllPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      getInternal(context);
    } else {
      PermissionRequest.getPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequest.Response() {
        @Override
        public void permissionGranted() {
          getInternal(context);
        }

        @Override
        public void permissionDenied() {

        }
      });
    }
  }

  public static void getInternal(Fragment context) {
    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    pickIntent.setType("image/jpg");
    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File photoFile = IdealityUtils.newImageFile(System.currentTimeMillis());
    // This stored name is the only thing that links the capture to handle, which rebuilds the file
    // from it after the result arrives.
    CommonStorage.setSelectFileName(photoFile.getName());
    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
    String pickTitle = App.getInstance().getString(R.string.common_pick_take_photo);
    Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    // The camera intent is listed as an extra initial option beside the gallery apps.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ takePhotoIntent });
    context.startActivityForResult(chooserIntent, REQUEST_CODE_GET_PICTURE);
  }

  /**
   * Returns null unless the result is OK, the request code is REQUEST_CODE_GET_PICTURE and the
   * image exists.
   */
  public static Uri handle(int requestCode, int resultCode, Intent data) {
    Uri uri = null;
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CODE_GET_PICTURE) {
        // A camera capture written through EXTRA_OUTPUT comes back with no data Uri, so the file
        // is rebuilt under external storage from PHOTO_PATH and the stored name.
        if (data == null || data.getData() == null) {
          File dir = new File(Environment.getExternalStorageDirectory(), IdealityUtils.PHOTO_PATH);
          dir.mkdirs();
          File photoFile = new File(dir, CommonStorage.getSelectFileName());
          uri = Uri.fromFile(photoFile);
        } else {
          uri = data.getData();
        }
      }
    }
    // The check also runs when nothing matched, so callers only need to test for null.
    if (!IdealityUtils.isBitmapExist(uri)) uri = null;
    return uri;
  }
}
