/*
 * Stand-in for the com.lapism searchview library, which no registry serves: a search bar with a
 * navigation icon, a text field, a clear button and a list of suggestions below it.
 */
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar: navigation icon, query field, clear button; the suggestion list sits under it and is
 * shown while the search is open and the adapter has items.
 * <p>
 * The navigation icon is an arrow when arrow-only is set or the search is open, and closes the
 * search then; otherwise it is a menu icon that calls the OnMenuClickListener. Typing calls
 * onQueryTextChange; the keyboard's search action calls onQueryTextSubmit, and when that returns
 * false the keyboard is hidden. A view that was hidden when opened is hidden again on close.
 */
public class SearchView extends LinearLayout {

    private final ImageView mNavigationView;
    private final EditText mEditText;
    private final ImageView mClearView;
    private final RecyclerView mRecyclerView;
    private final NavigationDrawable mNavigationDrawable;

    private OnQueryTextListener mOnQueryTextListener;
    private OnOpenCloseListener mOnOpenCloseListener;
    private OnMenuClickListener mOnMenuClickListener;
    private RecyclerView.Adapter<?> mAdapter;

    private boolean mArrowOnly;
    private boolean mOpen;
    private boolean mHideOnClose;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        int padding = dp(8);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setMinimumHeight(dp(48));

        mNavigationDrawable = new NavigationDrawable(dp(2));
        mNavigationView = new ImageView(context);
        mNavigationView.setImageDrawable(mNavigationDrawable);
        mNavigationView.setPadding(padding, padding, padding, padding);
        mNavigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArrowOnly || mOpen || mOnMenuClickListener == null) {
                    close(true);
                } else {
                    mOnMenuClickListener.onMenuClick();
                }
            }
        });
        bar.addView(mNavigationView, new LayoutParams(dp(40), dp(40)));

        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setBackground(null);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        // A tap opens the search; so does focus reached by keyboard navigation. Focus given to
        // the field on its own in touch mode does not.
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !mOpen) {
                    open(true);
                }
                return false;
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !mOpen && !v.isInTouchMode()) {
                    open(true);
                }
            }
        });
        bar.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mClearView = new ImageView(context);
        mClearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearView.setPadding(padding, padding, padding, padding);
        mClearView.setVisibility(GONE);
        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
                mEditText.requestFocus();
            }
        });
        bar.addView(mClearView, new LayoutParams(dp(40), dp(40)));

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setVisibility(GONE);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        updateNavigationIcon();
    }

    public boolean isSearchOpen() {
        return mOpen;
    }

    /**
     * Shows the view if hidden, focuses the field, shows the keyboard and the suggestions, then
     * calls onOpen. Does nothing when already open.
     */
    public void open(boolean animate) {
        if (mOpen) {
            return;
        }
        mOpen = true;
        if (getVisibility() != VISIBLE) {
            mHideOnClose = true;
            setVisibility(VISIBLE);
            if (animate) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(200).start();
            }
        }
        mEditText.requestFocus();
        InputMethodManager manager = inputMethodManager();
        if (manager != null) {
            manager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        updateNavigationIcon();
        updateSuggestions();
        if (mOnOpenCloseListener != null) {
            mOnOpenCloseListener.onOpen();
        }
    }

    /**
     * Hides the keyboard and the suggestions, drops the focus and calls onClose; a view that was
     * hidden before open is hidden again. Does nothing when already closed.
     */
    public void close(boolean animate) {
        if (!mOpen) {
            return;
        }
        mOpen = false;
        hideKeyboard();
        mEditText.clearFocus();
        updateNavigationIcon();
        updateSuggestions();
        if (mHideOnClose) {
            mHideOnClose = false;
            if (animate) {
                animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!mOpen) {
                            setVisibility(GONE);
                        }
                        setAlpha(1f);
                    }
                }).start();
            } else {
                setVisibility(GONE);
            }
        }
        if (mOnOpenCloseListener != null) {
            mOnOpenCloseListener.onClose();
        }
    }

    /**
     * Puts the text in the field, with the cursor at its end, and submits it when asked. Setting
     * the text already there changes nothing.
     */
    public void setQuery(CharSequence query, boolean submit) {
        CharSequence text = query == null ? "" : query;
        if (!TextUtils.equals(mEditText.getText(), text)) {
            mEditText.setText(text);
            mEditText.setSelection(mEditText.length());
        }
        if (submit) {
            submit();
        }
    }

    public void setHint(int resId) {
        mEditText.setHint(resId);
    }

    /**
     * With arrow-only the navigation icon is always the back arrow and only closes the search.
     */
    public void setArrowOnly(boolean arrowOnly) {
        mArrowOnly = arrowOnly;
        updateNavigationIcon();
    }

    /**
     * The suggestions shown under the bar while the search is open.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        updateSuggestions();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        mOnOpenCloseListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSuggestions();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateSuggestions();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateSuggestions();
        }
    };

    private void submit() {
        String query = mEditText.getText().toString();
        boolean handled = mOnQueryTextListener != null && mOnQueryTextListener.onQueryTextSubmit(query);
        if (!handled) {
            hideKeyboard();
        }
    }

    private void updateSuggestions() {
        boolean show = mOpen && mAdapter != null && mAdapter.getItemCount() > 0;
        mRecyclerView.setVisibility(show ? VISIBLE : GONE);
    }

    private void updateNavigationIcon() {
        mNavigationDrawable.setArrow(mArrowOnly || mOpen || mOnMenuClickListener == null);
    }

    private void hideKeyboard() {
        InputMethodManager manager = inputMethodManager();
        if (manager != null) {
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public interface OnQueryTextListener {
        /**
         * @return true when the listener handled the submit
         */
        boolean onQueryTextSubmit(String query);

        /**
         * @return true when the listener handled the change
         */
        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        boolean onOpen();

        boolean onClose();
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    /**
     * Draws the navigation icon: three bars (menu) or a left arrow.
     */
    private static class NavigationDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mArrow;

        NavigationDrawable(int strokeWidth) {
            mPaint.setColor(0xFF757575);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setArrow(boolean arrow) {
            if (mArrow != arrow) {
                mArrow = arrow;
                invalidateSelf();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float size = Math.min(bounds.width(), bounds.height()) * 0.6f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            float left = cx - size / 2;
            float right = cx + size / 2;
            if (mArrow) {
                canvas.drawLine(left, cy, right, cy, mPaint);
                canvas.drawLine(left, cy, left + size / 2, cy - size / 2, mPaint);
                canvas.drawLine(left, cy, left + size / 2, cy + size / 2, mPaint);
            } else {
                float step = size / 3;
                canvas.drawLine(left, cy - step, right, cy - step, mPaint);
                canvas.drawLine(left, cy, right, cy, mPaint);
                canvas.drawLine(left, cy + step, right, cy + step, mPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
