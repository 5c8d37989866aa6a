/*
 * An edit text that shows error state as a right-hand icon and, for password fields, a tappable
 * eye icon that toggles masking. setError reads marker strings inside the message instead of
 * displaying it. The first error snapshots the current icons and adds a watcher that clears the
 * marker on typing, and unsetError restores that snapshot. The eye toggle keeps the snapshot's
 * right icon in step, so clearing an error restores the current eye state.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartefen.main.R;

public class NormalEditText extends AppCompatEditText {

    /**
     * Marker substrings searched for inside the error text given to setError; one message can
     * carry several.
     */
    public static final String UNSET_ERROR = "no_error";
    public static final String WRONG_INPUT = "wrong_input";
    public static final String REQUEST_FOCUS = "request_focus";
    public static final String MANUAL_UNSET = "manual_unset";
    /**
     * Password fields are detected by exact equality, so an input type with any extra flag gets no
     * eye icon.
     */
    private static final int PASSWORD = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private boolean mError;
    private boolean mShowPassword = true;
    /**
     * Compound drawables as they were before the first error; null until then.
     */
    private Drawable[] mDrawables;

    public NormalEditText(Context context) {
        super(context);
        if (getInputType() == PASSWORD) {
            setOnEyeClickListener();
        }
    }

    public NormalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getInputType() == PASSWORD) {
            setOnEyeClickListener();
        }
    }

    public NormalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getInputType() == PASSWORD) {
            setOnEyeClickListener();
        }
    }

    /**
     * Overrides the platform method without calling it, so no error popup appears. A null error
     * takes the marking branch and shows the default marker. For example, "wrong_input
     * request_focus" focuses the field and shows the warning icon, while "no_error" restores the
     * saved icons.
     */
    @Override
    public void setError(final CharSequence error) {
        if (error != null && error.toString().contains(UNSET_ERROR)) {
            unsetError();
        } else {
            if (mDrawables == null) {
                mDrawables = getCompoundDrawables();
                // Created only on the first error, so it captures that first message. Whether
                // typing clears later markers depends only on whether the first message contained
                // manual_unset.
                TextWatcher textWatcher = new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (error != null && !error.toString().contains(MANUAL_UNSET)) {
                            unsetError();
                        }
                    }
                };
                addTextChangedListener(textWatcher);
            }
            if (error != null && error.toString().contains(REQUEST_FOCUS)) {
                requestFocus();
            }
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0],
                    drawables[1],
                    getResources().getDrawable((error != null && error.toString()
                            .contains(WRONG_INPUT)) ? R.drawable.message_warning_middle : R.drawable.necessarily),
                    drawables[3]);
            mError = true;
        }
    }

    /**
     * Does nothing until an error has been set, since the snapshot exists only after that.
     */
    private void unsetError() {
        if (mError) {
            setCompoundDrawables(
                    mDrawables[0],
                    mDrawables[1],
                    mDrawables[2],
                    mDrawables[3]);
        }
    }

    /**
     * Runs from the constructors, so the eye icon replaces any right icon set in XML. It uses the
     * view's single touch listener, which a later setOnTouchListener call would replace.
     */
    private void setOnEyeClickListener() {
        final Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(
                drawables[0],
                drawables[1],
                getResources().getDrawable(R.drawable.eye_middle),
                drawables[3]);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_LEFT = 0;
                final int DRAWABLE_TOP = 1;
                final int DRAWABLE_RIGHT = 2;
                final int DRAWABLE_BOTTOM = 3;

                // With a 600 px wide field and a 48 px icon, only releases at x of 552 or more
                // toggle. The first tap unmasks the text and switches to the crossed eye icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Toggle only when the touch lands on the right-hand eye icon
                    if (event.getX() >= (NormalEditText.this.getWidth() - NormalEditText.this.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        mShowPassword = !mShowPassword;
                        Drawable[] drawables = getCompoundDrawables();
                        if (mShowPassword) {
                            setCompoundDrawablesWithIntrinsicBounds(
                                    drawables[DRAWABLE_LEFT],
                                    drawables[DRAWABLE_TOP],
                                    getResources().getDrawable(R.drawable.eye_middle),
                                    drawables[DRAWABLE_BOTTOM]);
                            setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            setCompoundDrawablesWithIntrinsicBounds(
                                    drawables[DRAWABLE_LEFT],
                                    drawables[DRAWABLE_TOP],
                                    getResources().getDrawable(R.drawable.eye_no_middle),
                                    drawables[DRAWABLE_BOTTOM]);
                            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        if (mDrawables != null) {
                            mDrawables[DRAWABLE_RIGHT] = getCompoundDrawables()[DRAWABLE_RIGHT];
                        }
                    }
                }
                // Returning false lets normal edit text handling still place the cursor and take
                // focus.
                return false;
            }
        });
    }
}
