/*
 * Launches other apps and system screens: email, text sharing, web pages, the app market,
 * installed packages and date settings. It also runs the social-network registration flow. Most
 * launches go through the private startActivity, which adds task flags and drops any launch
 * exception, so a missing handler just does nothing. Registration first loads the network list
 * asynchronously, then shows a dialog with the network's link. On accept it sends the dialog's
 * code, stores the returned user id and role, and finishes the activity with RESULT_OK.
 */
package com.gartefen.main.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.SocialRegDialog;
import com.gartefen.main.model.SocialNetworkInfo;
import com.gartefen.main.model.SocialNetworkType;
import com.gartefen.main.model.request.SocialAuthRequest;
import com.gartefen.main.model.request.SocialNetworkListRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.List;

public class IntentStarter {
  public static void sendEmail(Context context, String emailTo, String emailSubj, String msg) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setType("plain/text");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubj);
    intent.putExtra(Intent.EXTRA_TEXT, msg);
    startActivity(context, intent);
  }

  /**
   * A non-Activity context has no task to start into, so NEW_TASK is added. Every exception,
   * including the one for a missing handler, is ignored without feedback.
   */
  private static void startActivity(Context context, Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (Exception ignored) {
    }
  }

  public static void sendText(Context context, String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, text);
    intent.setType("text/plain");
    startActivity(context, intent);
  }

  public static void showUrl(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(context, intent);
  }

  public static void showGooglePlayPage(Context context) {
    String packageName = context.getPackageName();
    showGooglePlayPage(context, packageName);
  }

  public static void showDateSettings(Context context) {
    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
    try {
      startActivity(context, intent);
    } catch (Exception ignored) {
    }
  }

  /**
   * Falls back to the store page when the package has no launch intent.
   */
  public static void openOrInstall(Context context, String packageName) {
    if (!open(context, packageName)) showGooglePlayPage(context, packageName);
  }

  /**
   * True means only that a launch intent existed; a failed launch is still swallowed by
   * startActivity.
   */
  public static boolean open(Context context, String packageName) {
    boolean opened;
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent != null) {
      IntentStarter.startActivity(context, intent);
      opened = true;
    } else {
      opened = false;
    }
    return opened;
  }

  /**
   * The market URI is started directly so that its failure reaches the catch, which retries with
   * the web store page through startActivity.
   */
  public static void showGooglePlayPage(Context context, String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=" + packageName));
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      Intent intent2 = new Intent(Intent.ACTION_VIEW);
      intent2.setData(Uri.parse("http://play.google.com/store/apps/details?id=" +
          packageName));
      try {
        startActivity(context, intent2);
      } catch (Exception ignored) {
      }
    }
  }

  public static void openPageInBrowser(Context context, String urlForOpen) {
    openPageInBrowser(context, "com.android.browser", urlForOpen, true);
  }

  /**
   * NEW_TASK is always added here, whatever the context is.
   */
  public static void openPageInBrowser(Context context, String packageName, String urlForOpen, boolean newTab) {
    Uri uri = Uri.parse(urlForOpen);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(Browser.EXTRA_CREATE_NEW_TAB, newTab);
    if (!TextUtils.isEmpty(packageName)) {
      intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName);
    }
    setPackage(context, packageName, intent);
    startActivity(context, intent);
  }

  /**
   * Pins the intent to the named package's activity when one resolves; if several match, the last
   * one wins. With no match the intent stays implicit, so any handler for the URI can open it.
   */
  private static void setPackage(Context context, String packageName, Intent intent) {
    if (!TextUtils.isEmpty(packageName)) {
      List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (int i = 0; i < activityList.size(); i++) {
        ResolveInfo app = activityList.get(i);
        if (app.activityInfo.packageName.equals(packageName)) {
          intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        }
      }
    }
  }

  public static void share(Context context, ShopResponse shop) {
    String text = shop.getTitle() + " " + "http://store.example/shop/" + shop.getId();
    sendText(context, text);
  }

  public static void share(Context context, ProductCardResponse productCard) {
    // The price goes through formatPrice(MoneyAmount), so it is whole units and capped at "1M+",
    // followed by the currency char code.
    String text = productCard.getTitle() + " " + FormatHelper.formatPrice(productCard.getPrice()) + " " + productCard.getPrice().getCharCode() + " " + "http://store.example/product/" + productCard.getId();
    sendText(context, text);
  }

  public static void showSocialRegDialog(final Activity activity, final SocialNetworkType socialNetworkType) {
    // The dialog link depends on this response; on failure no dialog is shown and the server error
    // is reported instead.
    Corretto.sendAsync(new SocialNetworkListRequest(), new UiCallback<SocialNetworkInfo>() {
      @Override
      public void onSuccessMainThread(SocialNetworkInfo response) {
        showSocialRegDialog(activity, socialNetworkType, socialNetworkType.getUrl(response));
      }

      @Override
      public void onFailureMainThread(ErrorResponse response) {
        AlertHelper.serverErrorHandle(response);
      }
    });
  }

  /**
   * The activity must be an AppCompatActivity, because it is cast to one to get the fragment
   * manager for the dialog.
   */
  private static void showSocialRegDialog(final Activity activity, final SocialNetworkType networkType, String url) {
    final SocialRegDialog dialog = new SocialRegDialog();
    dialog.setLink(url)
        .setAcceptRegListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AlertHelper.toast(R.string.access_granted);
            // The code the user entered in the dialog is sent with the network type.
            Corretto.send(new SocialAuthRequest(networkType, dialog.getCode()), new BaseCallback<UserIdResponse>() {
              @Override
              public void onSuccess(UserIdResponse idResponse) {
                Credentials.setUserId(idResponse.getId(), idResponse.getRole());
                // The credentials are stored before this check, so they persist even when there is
                // no activity to finish.
                if (activity != null) {
                  App.authorizationComplete();
                  activity.setResult(Activity.RESULT_OK);
                  activity.finish();
                }
              }

              @Override
              public void onFailure(ErrorResponse response) {
                // On failure the dialog is closed before the error is shown.
                dialog.dismiss();
                AlertHelper.serverErrorHandle(response);
              }
            });
          }
        })
        .setDeclineRegListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        })
        .show(((AppCompatActivity) activity).getSupportFragmentManager());
  }

  private static boolean isGoogleMapsPackage(ResolveInfo resolveInfo) {
    return "com.google.android.apps.maps".equals(resolveInfo.activityInfo.applicationInfo.packageName);
  }

  private static boolean isSystemPackage(ResolveInfo resolveInfo) {
    return ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }
}
