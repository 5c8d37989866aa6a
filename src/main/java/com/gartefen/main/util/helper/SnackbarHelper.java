/*
 * Shows a long Snackbar with an undo action and reports to a listener whether the user undid it or
 * let it go. A one-element flag array shared by the click handler and a detach listener makes sure
 * only one callback fires.
 */
package com.gartefen.main.util.helper;

import android.support.annotation.ColorRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.gartefen.main.R;

public class SnackbarHelper {

    public void showWithCancel(View parentView, String text, @ColorRes int actionTextColor, SnackbarHelper.OnFinishListener listener) {
        // Defaults the message text to white.
        showWithCancel(parentView, text, R.color.white, actionTextColor, listener);
    }

    public void showWithCancel(View parentView, String text, @ColorRes int textColor, @ColorRes int actionTextColor, SnackbarHelper.OnFinishListener listener) {
        // A one-element array so the anonymous listeners can set and read the same flag.
        final boolean[] canceled = {false};
        final Snackbar snackbar = Snackbar.make(parentView, text, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        canceled[0] = true;
                        // The listener must be non-null; it is called without a check here and on
                        // detach.
                        listener.onCanceled();
                    }
                });
        View sbView = snackbar.getView();
        // Looks up the message view by the design library's snackbar_text id to recolour it; the
        // @ColorRes ids are resolved through ViewHelper.getColor.
        TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(ViewHelper.getColor(textColor));
        snackbar.setActionTextColor(ViewHelper.getColor(actionTextColor));

        // Detaching happens on every way the snackbar goes away. The undo click sets canceled
        // before that, so each snackbar calls exactly one of onCanceled or onDismiss.
        sbView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!canceled[0]) {
                    listener.onDismiss();
                }
            }
        });
        // Shown only after both listeners are attached, so no undo or dismissal can be missed.
        snackbar.show();
    }

    public interface OnFinishListener {

        void onCanceled();

        void onDismiss();
    }
}
