/*
 * Shows user-facing toasts for results and server errors, resolving string resources through the
 * application instance. handle narrows a generic result down to ErrorResponse and passes it to
 * serverErrorHandle, which maps the response type to one message. For an outdated app version it
 * opens the update screen instead of showing a toast. All public toast overloads funnel into one
 * private method that shows the toast at once on the main thread or posts it there from any other
 * thread.
 */
package com.gartefen.main.util.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.UpdateNotificationActivity;
import com.gartefen.main.model.response.ErrorResponse;

public class AlertHelper {

    public static void noNetworkToast() {
        // Uses the same text that NETWORK_ERROR maps to below.
        toast(R.string.no_server_connection_msg, Toast.LENGTH_SHORT);
    }

    public static void handle(Object result) {
        // Null and Boolean results produce no message, and any type other than ErrorResponse falls
        // through without effect.
        if (result == null || result instanceof Boolean) {
            return;
        }

        if (result instanceof ErrorResponse) {
            serverErrorHandle((ErrorResponse) result);
        }
    }

    public static void serverErrorHandle(ErrorResponse errorResponse) {
        // When isDebug is true, the raw response is shown as a long toast in addition to the
        // mapped message, not instead of it.
        if (App.getInstance().isDebug()) {
            toast(errorResponse.toString(), Toast.LENGTH_LONG);
        }

        switch (errorResponse.getType()) {
            // OK and CANCELED are deliberately silent.
            case OK:
            case CANCELED:
                return;
            case INVALID_SMS_CODE:
                toast(R.string.error_wrong_code);
                return;
            case LOGIN_LIMIT_EXCEED:
                toast(R.string.login_limit_exceed);
                return;
            case REGISTRATION_LIMIT_EXCEED:
                toast(R.string.registration_limit_exceed);
                return;
            case USER_ALREADY_REGISTERED:
                toast(R.string.user_already_registered);
                return;
            case EXPIRED_SMS_TOKEN:
                toast(R.string.expired_sms_token);
                return;
            case INVALID_MSISDN:
                toast(R.string.invalid_msisdn);
                return;
            // A missing account shares the wrong-password text, so the user sees the same message
            // for both cases.
            case ACCOUNT_NOT_EXIST:
            case WRONG_PASSWORD:
                toast(R.string.wrong_password);
                return;
            case IDENTICAL_PASSWORDS:
                toast(R.string.identical_passwords);
                return;
            case IDENTICAL_PHONE:
                toast(R.string.identical_phone);
                return;
            case IDENTICAL_EMAIL:
                toast(R.string.identical_email);
                return;
            // Both cart conflicts share one message.
            case ADV_WAS_MODIFIED:
            case DELETED_ADV_IN_CART:
                toast(R.string.cart_was_modified);
                return;
            case DELIVERY_TYPE_MISSING:
                toast(R.string.delivery_type_missing);
                return;
            case PAYMENT_TYPE_MISSING:
                toast(R.string.payment_type_missing);
                return;
            case ADDRESS_MISSING:
                toast(R.string.address_missing);
                return;
            // Shows the same text as ADDRESS_MISSING.
            case USER_ADDRESS_NOT_FOUND:
                toast(R.string.address_missing);
                return;
            case NO_WITHDRAW_DETAILS:
                toast(R.string.please_fill_withdrawal_details);
                return;
            case WITHDRAW_CONCURRENT_ERROR:
                toast(R.string.concurrent_withdraw);
                return;
            case OLD_APP_VERSION:
                // Starts the update activity from the application context rather than toasting;
                // the true flag is passed to buildIntent as given.
                App.getInstance().startActivity(UpdateNotificationActivity.buildIntent(App.getInstance(), true));
                return;
            case SKU_WAS_CHANGED:
            case SKU_TO_ADV_IS_INCONSISTENT:
                toast(R.string.error_sku_changed);
                return;
            case IS_FINAL_STATUS:
                toast(R.string.error_final_status);
                return;
            case NOT_AVAILABLE_TRANSITION:
                toast(R.string.error_unavailable_change_status);
                return;
            case ORDER_ALREADY_PAID:
                toast(R.string.error_order_already_paid);
                return;
            case ORDER_NOT_PAYABLE:
                toast(R.string.error_no_online_payment);
                return;
            case CANCEL_ERROR:
                toast(R.string.error_payment_cancel_failed);
                return;
            case ALREADY_CANCELLED:
                toast(R.string.error_payment_already_canceled);
                return;
            case CANCEL_NOT_SUPPORTED:
                toast(R.string.error_payment_cancel_unavailable);
                return;
            case NETWORK_ERROR:
                toast(R.string.no_server_connection_msg);
                return;
            case PAYMENT_GATE_ERROR:
                toast(R.string.payment_gate_unavailable);
                return;
            default:
                // Any type not listed above falls back to a generic failure message.
                toast(R.string.failed_to_perform_action);
                break;

        }
    }

    public static void toast(@StringRes int message, int duration) {
        // Resolves the resource through the application instance before delegating.
        toast(App.getInstance(), App.getInstance().getString(message), duration);
    }

    public static void toast(String message, int duration) {
        toast(App.getInstance(), message, duration);
    }


    public static void toast(@StringRes int message) {
        // Overloads without a duration default to LENGTH_SHORT.
        toast(App.getInstance(), App.getInstance().getString(message), Toast.LENGTH_SHORT);
    }

    public static void toast(String message) {
        toast(App.getInstance(), message, Toast.LENGTH_SHORT);
    }

    private static void toast(final Context context, final String message, final int duration) {
        // Comparing loopers tells whether the caller is on the main thread; the toast is built and
        // shown there either way, so worker threads can call these helpers too.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            // From another thread the toast appears only after the main thread handles the post,
            // not before this method returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

}
