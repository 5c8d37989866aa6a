/*
 * Static entry points that start an app session and send the app's server requests, keeping local
 * storage and views in step with the answers. onStart is the session hook: it fires a background
 * clock check and the category load, then, for a logged-in user, branches on seller or customer
 * role to load the cart, register for pushes and fetch messages, and finally starts the message
 * update service. Cart, like and favorite methods send a request through Corretto and apply the
 * result in main-thread callbacks. Like and favorite change local storage and the view before the
 * request and roll both back if it fails. The dialog helpers store a do-not-alert choice in
 * CommonStorage, and that flag gates the matching check later.
 */
package com.gartefen.main.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.activity.InterestActivity;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.request.CurrentAppVersionRequest;
import com.gartefen.main.model.request.cart.AddToCartRequest;
import com.gartefen.main.model.request.cart.CartRequest;
import com.gartefen.main.model.request.cart.CartSetCountRequest;
import com.gartefen.main.model.request.cart.RemoveFromCartRequest;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.request.profile.AddToFavoritesRequest;
import com.gartefen.main.model.request.profile.AnonProfileRequest;
import com.gartefen.main.model.request.profile.LikeRequest;
import com.gartefen.main.model.request.profile.RegisterPushesRequest;
import com.gartefen.main.model.request.profile.SetBirthdayRequest;
import com.gartefen.main.model.request.profile.SetGenderRequest;
import com.gartefen.main.model.request.profile.SetInterestsRequest;
import com.gartefen.main.model.request.profile.UnregisterPushesRequest;
import com.gartefen.main.model.response.AddDecreaseResponse;
import com.gartefen.main.model.response.AnonProfileResponse;
import com.gartefen.main.model.response.CartResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.ResponseCodes;
import com.gartefen.main.model.response.UpdateResponse;
import com.gartefen.main.service.MessageUpdateService;
import com.gartefen.main.storage.CartStorage;
import com.gartefen.main.storage.CommonStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.storage.FavoritesStorage;
import com.gartefen.main.storage.LikeStorage;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.MessageLoader;
import com.gartefen.main.util.server.UiCallback;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.SntpClient;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

/**
 * Holds no instance state; every member is static, and the shared state lives in Credentials, the
 * storage classes, Data and Reactive.
 */
public class RequestHelper {
    private static final String TAG = RequestHelper.class.getSimpleName();

    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), used as the allowed gap either side
     * of the NTP time.
     */
    static final long ONE_HOUR = 60 * 60 * 1000;

    /**
     * The clock check and the category load run for every start, logged in or not. Everything
     * after that needs a logged-in user. Sellers skip the cart and profile and load messages per
     * shop instead. Customers load the cart, register for pushes, fetch only new messages and
     * request the profile.
     */
    public static void onStart() {
        checkCurrentTime();
        loadCategories();
        if (Credentials.isLoggedIn()) {
            if (App.getInstance().isSeller()) {
                onSellerStart();
            } else {
                Log.d(TAG, "onStart");
                loadCart();
                registerPushes();
                MessageLoader.im().onlyNew().load();
                Reactive.request(Path.PROFILE);
            }

            // Started after the role branch, so sellers and customers both get the message update
            // service.
            Intent service = new Intent(App.getInstance(), MessageUpdateService.class);
            App.getInstance().startService(service);
        }
    }

    /**
     * Analytics is started only in non-debug builds, so debug runs send nothing to the three
     * trackers.
     */
    public static void startAnalytics() {
        if (!App.getInstance().isDebug()) {
            TuneAnalytics.start(App.getInstance());
            Analytics.start(App.getInstance());
            ToboxAnalytics.start();
        }
    }

    /**
     * A seller's shop id may not be known yet, so the shop is requested and a watcher waits for
     * the SHOP/ID value before loading that shop's messages.
     */
    private static void onSellerStart() {
        Log.d(TAG, "onStart");
        registerPushes();

        // The watcher is registered before Reactive.request(Path.SHOP) is called, so a shop answer
        // that arrives quickly still reaches it.
        Reactive.watch(new Watcher<String>(Path.SHOP, Path.ID) {
            @Override
            public void onData(@NonNull String id) {
                MessageLoader.im(id).onlyNew().load();
                // Called right after the first id is handled, so the watcher does not stay
                // attached after it has loaded messages once.
                release();
            }
        });

        Reactive.request(Path.SHOP);
    }

    /**
     * Loads only new messages for the current role. A seller without a stored shop id gets no
     * request, and nothing happens when nobody is logged in.
     */
    public static void loadMessages() {
        if (Credentials.isLoggedIn()) {
            if (App.getInstance().isCustomer()) {
                MessageLoader.im().onlyNew().load();
            } else if (App.getInstance().isSeller()) {
                String shopId = Credentials.getShopId();
                if (shopId != null) {
                    MessageLoader.im(shopId).onlyNew().load();
                }
            }
        }
    }

    /**
     * Called on the main thread with the item count the server confirmed, after CartStorage has
     * been updated with it.
     */
    public interface OnAddRemoveListener {
        void onAddRemove(int quantity);
    }

    /**
     * Adds one unit of the product SKU. On success the server count is written to CartStorage, the
     * listener gets the stored quantity, the added-to-cart panel animates in, and its toCart
     * button is wired to open CartActivity. The activity must contain R.id.addedToCartPanel and
     * R.id.toCart.
     */
    public static void addToCard(final String id, final String skuId, final Activity activity, final OnAddRemoveListener onAddRemoveListener) {
        Corretto.send(new AddToCartRequest(id, skuId), new UiCallback<AddDecreaseResponse>() {
            @Override
            public void onSuccessMainThread(AddDecreaseResponse response) {
                int quantity = CartStorage.setCartProductCount(id, skuId, response.getCount());
                onAddRemoveListener.onAddRemove(quantity);

                ViewHelper.animatePopup(activity, R.id.addedToCartPanel);
                // The click listener is set again on each success; the new listener replaces the
                // old one, so repeated adds leave a single handler.
                activity.findViewById(R.id.toCart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(CartActivity.buildIntent(activity));
                    }
                });
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkErrorMainThread() {
                AlertHelper.noNetworkToast();
            }
        });
    }

    /**
     * Adds count units in one request, as from a product screen. Server failures are shown and
     * then onError runs when it is given, so the caller can undo its own UI change. This callback
     * overrides no network-error method of its own.
     */
    public static void increaseFromProduct(final String id, final String skuId, int count, final OnAddRemoveListener onAddRemoveListener, final Runnable onError) {
        Corretto.send(new AddToCartRequest(id, skuId, count), new UiCallback<AddDecreaseResponse>() {
            @Override
            public void onSuccessMainThread(AddDecreaseResponse response) {
                int quantity = CartStorage.setCartProductCount(id, skuId, response.getCount());
                onAddRemoveListener.onAddRemove(quantity);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }

    /**
     * Sends an absolute count instead of an increment: a stored count of 2 sends 3. The server's
     * answer, not the local guess, is then written back to CartStorage.
     */
    public static void increaseFromCard(final String id, final String skuId, final OnAddRemoveListener onAddRemoveListener) {
        int count = CartStorage.getCount(id, skuId) + 1;

        Corretto.send(new CartSetCountRequest(id, skuId, count), new UiCallback<AddDecreaseResponse>() {
            @Override
            public void onSuccessMainThread(AddDecreaseResponse response) {
                int quantity = CartStorage.setCartProductCount(id, skuId, response.getCount());
                onAddRemoveListener.onAddRemove(quantity);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkErrorMainThread() {
                AlertHelper.noNetworkToast();
            }
        });
    }

    /**
     * Acts only when more than one unit is in the cart. A stored count of 3 sends 2, while a count
     * of 1 or 0 sends nothing and the listener is not called, so removing the last unit needs
     * removeFromCard.
     */
    public static void decreaseFromCard(final String id, final String skuId, final OnAddRemoveListener onAddRemoveListener) {
        if (CartStorage.getCount(id, skuId) > 1) {
            int count = CartStorage.getCount(id, skuId) - 1;
            Corretto.send(new CartSetCountRequest(id, skuId, count), new UiCallback<AddDecreaseResponse>() {
                @Override
                public void onSuccessMainThread(AddDecreaseResponse response) {
                    int quantity = CartStorage.setCartProductCount(id, skuId, response.getCount());
                    onAddRemoveListener.onAddRemove(quantity);
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                }

                @Override
                public void onNetworkErrorMainThread() {
                    AlertHelper.noNetworkToast();
                }
            });
        }
    }

    /**
     * Removes the SKU line from the cart. The response count is still written to storage and
     * passed on, so the listener sees whatever quantity the server reports after removal.
     */
    public static void removeFromCard(final String id, final String skuId, final OnAddRemoveListener onAddRemoveListener) {
        Corretto.send(new RemoveFromCartRequest(id, skuId), new UiCallback<AddDecreaseResponse>() {
            @Override
            public void onSuccessMainThread(AddDecreaseResponse response) {
                int quantity = CartStorage.setCartProductCount(id, skuId, response.getCount());
                onAddRemoveListener.onAddRemove(quantity);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkErrorMainThread() {
                AlertHelper.noNetworkToast();
            }
        });
    }

    /**
     * Fetches the cart, then checks each item's product card on its own. An item whose product is
     * hidden, deleted, or answered with ADV_NOT_EXISTS gets a removal request. Only a logged-in
     * user triggers anything.
     */
    public static void loadCart() {
        if (Credentials.isLoggedIn()) {
            Corretto.send(new CartRequest(), new BaseCallback<CartResponse>() {
                @Override
                public void onSuccess(final CartResponse cartResponse) {
                    // Shared by all per-item callbacks. A completed removal, or a network error on
                    // a product or removal request, sets it to mean the fetched cart may be stale.
                    final AtomicBoolean reloadCart = new AtomicBoolean();
                    for (Cart cart : cartResponse.getCartList()) {
                        for (final Cart.Item productId : cart.getItems()) {
                            Corretto.send(new ProductCardRequest(productId), new BaseCallback<ProductSkuResponse>() {
                                @Override
                                public void onSuccess(ProductSkuResponse productCardResponse) {
                                    // A hidden or deleted product is still returned by the server,
                                    // so it is dropped from the cart here.
                                    if (productCardResponse.isHidden() || productCardResponse.isDeleted()) {
                                        Corretto.send(new RemoveFromCartRequest(productId.getId(), productId.getSkuId()), new BaseCallback<AddDecreaseResponse>() {
                                            @Override
                                            public void onSuccess(AddDecreaseResponse object) {
                                                reloadCart.set(true);
                                            }

                                            @Override
                                            public void onFailure(ErrorResponse response) {

                                            }

                                            @Override
                                            public void onNetworkError() {
                                                reloadCart.set(true);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(ErrorResponse response) {
                                    // Only this error code leads to removal; any other
                                    // product-card failure leaves the item in the cart.
                                    if (response.getCode() == ResponseCodes.ADV_NOT_EXISTS.code) {
                                        Corretto.send(new RemoveFromCartRequest(productId.getId(), productId.getSkuId()), new BaseCallback<AddDecreaseResponse>() {
                                            @Override
                                            public void onSuccess(AddDecreaseResponse object) {
                                                reloadCart.set(true);
                                            }

                                            @Override
                                            public void onFailure(ErrorResponse response) {

                                            }

                                            @Override
                                            public void onNetworkError() {
                                                reloadCart.set(true);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onNetworkError() {
                                    reloadCart.set(true);
                                }
                            });
                        }
                    }
                    // If some item callback has already set the flag when this check runs, the
                    // whole cart is requested again. Otherwise this response is stored through
                    // CartStorage with no completion callback.
                    if (reloadCart.get()) {
                        loadCart();
                    } else {
                        CartStorage.setCartDataAsync(cartResponse, null);
                    }
                }

                @Override
                public void onFailure(ErrorResponse response) {

                }

                // A network error on the cart request retries after 2000 ms on the main looper,
                // and goes on retrying for as long as the network keeps failing. A server failure
                // does nothing.
                @Override
                public void onNetworkError() {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCart();
                        }
                    }, 2000);
                }
            });
        }
    }

    /**
     * Fetches the push token in the background for the "GCM" scope and registers it with the
     * server once the runnable runs. Logged-out users get neither step.
     */
    public static void registerPushes() {
        Log.d("gcm", "registerPushes");
        if (Credentials.isLoggedIn()) {
            InstanceIdHelper instanceIdHelper = new InstanceIdHelper(App.getInstance());
            instanceIdHelper.getTokenInBackground("GCM", null, new Runnable() {
                @Override
                public void run() {
                    registerPushesOnServer();
                }
            });
        }
    }

    /**
     * Checks for a newer build only outside Google Play builds and while the user has not chosen
     * do-not-alert. A server version of 42 against a local version code of 41 shows the update
     * dialog; an equal or lower version shows nothing.
     */
    public static void checkUpdates(Activity context) {
        if (!App.getInstance().isGooglePlayVersion() && CommonStorage.isNeedToCheckUpdates()) {
            Corretto.send(new CurrentAppVersionRequest(), new UiCallback<UpdateResponse>() {
                @Override
                public void onSuccessMainThread(final UpdateResponse response) {
                    if (response.getVersion() > App.getInstance().getVersionCode()) {
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.update_application)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The update is downloaded only with external storage
                                        // write permission; if it is missing, the permission is
                                        // asked for first, and a denial shows a cancelled toast.
                                        if (PermissionRequest.hasAllPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            new AppUpdateHelper().update(App.getInstance(), response);
                                        } else {
                                            PermissionRequest.getPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequest.Response() {
                                                @Override
                                                public void permissionGranted() {
                                                    new AppUpdateHelper().update(App.getInstance(), response);
                                                }

                                                @Override
                                                public void permissionDenied() {
                                                    AlertHelper.toast(R.string.update_canceled);
                                                }
                                            });
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.do_not_alert, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the opt-out, so later checkUpdates calls skip the
                                        // version request entirely.
                                        CommonStorage.setNeedToCheckUpdates(false);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {

                }
            });
        }
    }

    /**
     * Returns true when the check is turned off or Play Services is available. Any other state
     * returns false and shows either the fix-it dialog (user-recoverable error) or a toast (not
     * supported).
     */
    public static boolean checkPlayServices(final Context context) {
        boolean result = true;
        if (CommonStorage.isNeedToCheckPlayServices()) {
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getInstance());
            if (errorCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    showPlayServicesErrorDialog(context);
                } else {
                    Toast.makeText(App.getInstance(), "This device is not supported by Google Play Services.", Toast.LENGTH_LONG).show();
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Offers to open the Play Store page of the Play Services package. Choosing do-not-alert turns
     * off checkPlayServices for later calls, and dismissing the dialog changes nothing.
     */
    public static void showPlayServicesErrorDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_play_services)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentStarter.showGooglePlayPage(context, "com.google.android.gms");
                    }
                })
                .setNegativeButton(R.string.do_not_alert, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommonStorage.setNeedToCheckPlayServices(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * The NTP request blocks for up to 10 s, so it runs on a new thread and never on the caller's.
     */
    public static void checkCurrentTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommonStorage.isNeedToCheckTime()) {
                    isTimeValid();
                }
            }
        }).start();
    }

    /**
     * Builds the true current time from the NTP reply plus the time elapsed since it. For example,
     * an NTP time of 1,000,000, elapsed realtime 5,000 and reference 2,000 give 1,003,000. That
     * value is stored through App.setCurrentTimeMillis. Returns false when the device clock is
     * more than ONE_HOUR off either way, and true when it is within range or the NTP request
     * fails.
     */
    private static boolean isTimeValid() {
        SntpClient client = new SntpClient();
        if (client.requestTime("2.android.pool.ntp.org", 10000)) {
            long currentTime = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
            App.setCurrentTimeMillis(currentTime);

            if (System.currentTimeMillis() > currentTime + ONE_HOUR || System.currentTimeMillis() < currentTime - ONE_HOUR) {
                return false;
            }
        }

        return true;
    }

    /**
     * Points the user to the system date settings. Choosing do-not-alert stores the flag that
     * checkCurrentTime reads, so later starts skip the NTP request.
     */
    private static void showTimeErrorDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.incorrect_system_time)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentStarter.showDateSettings(context);
                    }
                })
                .setNegativeButton(R.string.do_not_alert, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommonStorage.setNeedToCheckTime(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Sends the stored push id to the server. A server failure is only logged, while a network
     * error retries every 2000 ms on the main looper until the request gets through.
     */
    private static void registerPushesOnServer() {
        Log.d("gcm", "registerPushesOnServer");
        Corretto.send(new RegisterPushesRequest(Credentials.getGcmId()), new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                Log.d("gcm", "registerPushesOnServer success");

            }

            @Override
            public void onFailure(ErrorResponse response) {
                Log.d("gcm", "registerPushesOnServer error = " + response);
            }

            @Override
            public void onNetworkError() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerPushesOnServer();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Needs both a stored push id and a logged-in user. The outcome is ignored in every case.
     */
    public static void unregisterPushesOnServer() {
        if (Credentials.getGcmId() != null && Credentials.isLoggedIn()) {
            Corretto.send(new UnregisterPushesRequest(Credentials.getGcmId()), new BaseCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                }

                @Override
                public void onFailure(ErrorResponse response) {

                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }

    /**
     * Toggles a like with an optimistic update. Storage, the count text and the selected state
     * change first, and the request follows. On a server or network failure the storage change is
     * reversed, and the view is restored only if its tag is still this same id object. A view
     * since tagged with another id keeps the state it shows.
     */
    public static void like(final String id, final TextView likeCountTextView) {
        // The tag records which item the view shows now, for the identity check in the failure
        // callbacks.
        likeCountTextView.setTag(id);
        if (!LikeStorage.contains(id)) {
            LikeStorage.add(id);
            likeCountTextView.setText(LikeStorage.getLikeAmount(id));
            likeCountTextView.setSelected(true);
            Corretto.send(new LikeRequest(id, true), new UiCallback<Object>() {
                @Override
                public void onSuccessMainThread(Object object) {
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                    LikeStorage.remove(id);
                    if (likeCountTextView.getTag() == id) {
                        likeCountTextView.setText(LikeStorage.getLikeAmount(id));
                        likeCountTextView.setSelected(false);
                    }
                }

                @Override
                public void onNetworkErrorMainThread() {
                    AlertHelper.noNetworkToast();
                    LikeStorage.remove(id);
                    if (likeCountTextView.getTag() == id) {
                        likeCountTextView.setText(LikeStorage.getLikeAmount(id));
                        likeCountTextView.setSelected(false);
                    }
                }
            });
        } else {
            // Unlike path: mirrors the like path, with add and remove swapped in the rollback.
            LikeStorage.remove(id);
            likeCountTextView.setText(LikeStorage.getLikeAmount(id));
            likeCountTextView.setSelected(false);
            Corretto.send(new LikeRequest(id, false), new UiCallback<Object>() {
                @Override
                public void onSuccessMainThread(Object object) {
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                    LikeStorage.add(id);
                    if (likeCountTextView.getTag() == id) {
                        likeCountTextView.setText(LikeStorage.getLikeAmount(id));
                        likeCountTextView.setSelected(true);
                    }
                }

                @Override
                public void onNetworkErrorMainThread() {
                    AlertHelper.noNetworkToast();
                    LikeStorage.add(id);
                    if (likeCountTextView.getTag() == id) {
                        likeCountTextView.setText(LikeStorage.getLikeAmount(id));
                        likeCountTextView.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Toggles a favorite with the same optimistic pattern as like, with only the selected state to
     * update and restore on failure.
     */
    public static void favorite(final String id, final View imageView) {
        imageView.setTag(id);
        if (!FavoritesStorage.contains(id)) {
            FavoritesStorage.add(id);
            imageView.setSelected(true);
            Corretto.send(new AddToFavoritesRequest(id, true), new UiCallback<Object>() {
                @Override
                public void onSuccessMainThread(Object object) {
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                    FavoritesStorage.remove(id);
                    if (imageView.getTag() == id) {
                        imageView.setSelected(false);
                    }
                }

                @Override
                public void onNetworkErrorMainThread() {
                    AlertHelper.noNetworkToast();
                    FavoritesStorage.remove(id);
                    if (imageView.getTag() == id) {
                        imageView.setSelected(false);
                    }
                }
            });
        } else {
            FavoritesStorage.remove(id);
            imageView.setSelected(false);
            Corretto.send(new AddToFavoritesRequest(id, false), new UiCallback<Object>() {
                @Override
                public void onSuccessMainThread(Object object) {

                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                    FavoritesStorage.add(id);
                    if (imageView.getTag() == id) {
                        imageView.setSelected(true);
                    }
                }

                @Override
                public void onNetworkErrorMainThread() {
                    AlertHelper.noNetworkToast();
                    FavoritesStorage.add(id);
                    if (imageView.getTag() == id) {
                        imageView.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Requests categories through Reactive; callers get the data through watchers on
     * Path.CATEGORIES, not from a return value.
     */
    public static void loadCategories() {
        Reactive.request(Path.CATEGORIES);
    }

    /**
     * Compares the server's anonymous profile with local gender, birthday and interests. A
     * complete server profile overwrites local data. Otherwise a complete local profile is pushed
     * to the server. Only when the server has none of the three fields does InterestActivity open.
     * A partial server profile with an incomplete local one triggers nothing.
     */
    public static void checkInterests(final Activity activity) {
        Corretto.send(new AnonProfileRequest(), new BaseCallback<AnonProfileResponse>() {
            @Override
            public void onSuccess(AnonProfileResponse anonProfileResponse) {
                final Gender gender = Data.get(Path.GENDER);
                final String birthday = Data.get(Path.BIRTHDAY);
                final Set<UUID> interest = Data.get(Path.INTEREST);
                // Complete only when all three values are present and the interest set is
                // non-empty; a missing value or an empty set counts as not set.
                boolean isSetLocally = gender != null && birthday != null && !Utils.isEmpty(interest);

                boolean isSetOnServer = anonProfileResponse.getGender() != null && anonProfileResponse.getBirthday() != null && anonProfileResponse.getInterests() != null && !anonProfileResponse.getInterests().isEmpty();
                // True only when all three server fields are empty, not when just some are; this
                // keeps users with partial server data out of InterestActivity.
                boolean requestToSet = anonProfileResponse.getGender() == null && anonProfileResponse.getBirthday() == null && Utils.isEmpty(anonProfileResponse.getInterests());

                if (isSetOnServer) {
                    Log.d(TAG, "Load interests from server");
                    Data.save(anonProfileResponse.getGender(), Path.GENDER);
                    Data.save(anonProfileResponse.getBirthday(), Path.BIRTHDAY);
                    Data.save(anonProfileResponse.getInterests(), Path.INTEREST);
                } else if (isSetLocally) {
                    Log.d(TAG, "Resetting interests");
                    // The three requests are chained, birthday then gender then interests, each
                    // sent only after the previous one succeeds; a failure stops the chain without
                    // a retry.
                    Corretto.send(new SetBirthdayRequest(birthday), new BaseCallback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            send(new SetGenderRequest(gender), new BaseCallback<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    send(new SetInterestsRequest(interest), new UiCallback<Object>() {
                                        @Override
                                        public void onSuccessMainThread(Object object) {

                                        }

                                        @Override
                                        public void onFailureMainThread(ErrorResponse response) {

                                        }
                                    });
                                }

                                @Override
                                public void onFailure(ErrorResponse response) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {

                        }
                    });
                } else if (requestToSet) {
                    activity.startActivity(InterestActivity.buildIntent(activity));
                }
            }

            @Override
            public void onFailure(ErrorResponse response) {

            }
        });
    }

}
