/*
 * Shows a warning message with an optional second line, an accept button and a close button; texts
 * and listeners are set through chained setters before show. Accepting sets mAccepted, dismisses
 * and calls the accept listener. A tap on the root view dismisses and then calls the decline
 * listener. The close button only dismisses and notifies neither listener. isAccepted lets callers
 * check the outcome after the dialog is gone.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;

public class WarningDialog extends DialogFragment {
    private View.OnClickListener mAcceptListener;
    private View.OnClickListener mDeclineListener;
    /**
     * False until onAcceptClick runs, and never reset.
     */
    private boolean mAccepted;

    /**
     * The three texts are read only in onCreateView, so setting them after the view exists does
     * not change what is shown.
     */
    private CharSequence mText;
    private CharSequence mTextSecond;
    private CharSequence mButtonText;

    TextView textView;
    TextView secondLineTextView;
    Button acceptButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.warning_dialog, null);

        textView = (TextView) rootView.findViewById(R.id.textView);
        secondLineTextView = (TextView) rootView.findViewById(R.id.secondLineTextView);
        acceptButton = (Button) rootView.findViewById(R.id.acceptButton);

        textView.setText(mText);

        // TextUtils.isEmpty treats null and "" alike; in either case the second line keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(mTextSecond)) {
            secondLineTextView.setVisibility(View.VISIBLE);
            secondLineTextView.setText(mTextSecond);
        }

        // With no button text, the layout's own label stays.
        if (!TextUtils.isEmpty(mButtonText)) {
            acceptButton.setText(mButtonText);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptClick(v);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the decline listener runs, so the listener sees
                // it already closing.
                dismiss();
                if (mDeclineListener != null) mDeclineListener.onClick(v);
            }
        });

        final FloatingActionButton closeFAB =
                (FloatingActionButton) rootView.findViewById(R.id.closeFloatingActionButton);
        closeFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The button starts hidden and appears after 200 ms through FloatingActionButton.show,
        // which animates it in.
        closeFAB.setVisibility(View.GONE);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeFAB.show();
            }
        }, 200);
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    public WarningDialog setAcceptClickListener(View.OnClickListener acceptListener) {
        this.mAcceptListener = acceptListener;
        return this;
    }

    public WarningDialog setDeclineClickListener(View.OnClickListener declineListener) {
        this.mDeclineListener = declineListener;
        return this;
    }

    public WarningDialog setText(CharSequence text) {
        this.mText = text;
        return this;
    }

    public WarningDialog setText(@StringRes int text) {
        // The resource is resolved at call time through the App instance, not the dialog's
        // context.
        this.mText = App.getInstance().getString(text);
        return this;
    }

    public WarningDialog setTextSecond(CharSequence text) {
        this.mTextSecond = text;
        return this;
    }

    public WarningDialog setTextSecond(@StringRes int text) {
        this.mTextSecond = App.getInstance().getString(text);
        return this;
    }

    public WarningDialog setButtonText(CharSequence text) {
        this.mButtonText = text;
        return this;
    }

    public WarningDialog setButtonText(@StringRes int text) {
        this.mButtonText = App.getInstance().getString(text);
        return this;
    }

    public void onAcceptClick(View view) {
        // The flag is set before dismissing and before the listener runs, so isAccepted already
        // returns true inside the listener.
        mAccepted = true;
        dismiss();

        if (mAcceptListener != null)
            mAcceptListener.onClick(view);
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, this.getClass().getSimpleName());
    }
}
