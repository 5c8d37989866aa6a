/*
 * Wraps a single text field in a frame so it can be placed inside an alert dialog with side
 * margins. Every constructor runs init, which creates the field. The remaining methods forward
 * input type, text and access calls to that one field. The inputType helpers pick preset flag
 * combinations, and the phone preset also attaches a number-formatting watcher.
 */
package com.gartefen.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.StringRes;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.gartefen.main.R;

@SuppressWarnings("unused")
public class AlertDialogTextView extends FrameLayout {

    /**
     * The only child view; init creates it, so it is non-null once any constructor has returned.
     */
    private EditText input;

    public AlertDialogTextView(Context context) {
        super(context);
        init(context);
    }

    public AlertDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlertDialogTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public AlertDialogTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Select-all-on-focus means editing a prefilled value replaces it. The field gets full width,
     * wrapped height and equal left and right margins taken from the default_margin dimension in
     * pixels.
     */
    public void init(Context context) {
        input = new RegularEditText(context);
        input.setSelectAllOnFocus(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = context.getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.leftMargin = margin;
        params.rightMargin = margin;
        input.setLayoutParams(params);
        addView(input);
    }

    public void inputTypeMultilineText() {
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    public void inputTypeSingleLineText() {
        setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public void setText(@StringRes int resId) {
        input.setText(resId);
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public Editable getText() {
        return input.getText();
    }

    public EditText getInput() {
        return input;
    }

    /**
     * Each call adds another formatting watcher to the field, so call this once per view; the
     * watcher formats the phone number as it is typed.
     */
    public void inputTypePhone() {
        input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        setInputType(InputType.TYPE_CLASS_PHONE);

    }

    public void inputTypeEmail() {
        setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
