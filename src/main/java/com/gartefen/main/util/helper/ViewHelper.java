package com.gartefen.main.util.helper;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.view.CurrencyTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.interfaces.Filter;
import xyz.truenight.utils.log.Log;

/**
 * Static view helpers: resources through the App context, sizes, money amounts with the currency
 * sign, toolbars, tabs, text watchers and filters, links and small animations.
 */
public class ViewHelper {
    private static final String TAG = ViewHelper.class.getSimpleName();
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final long POPUP_FADE_DURATION = 300;
    private static final long POPUP_SHOW_DURATION = 2500;
    private static final int SELECTION_FADE_DURATION = 200;

    /**
     * The watcher set last through setTextChangedListener, per field, so the next call replaces it.
     * Weakly held: the field's own listener list keeps it.
     */
    private static final Map<TextView, WeakReference<TextWatcher>> msTextWatchers = new WeakHashMap<>();
    /** The hash a view was last filled for, see isReuseView. */
    private static final Map<View, Integer> msReuseHashes = new WeakHashMap<>();

    private ViewHelper() {
    }

    // region resources

    private static Context context() {
        return App.getInstance();
    }

    public static int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    public static ColorStateList getColorStateList(int colorStateListRes) {
        return ContextCompat.getColorStateList(context(), colorStateListRes);
    }

    public static Drawable getDrawable(@DrawableRes int drawableRes) {
        return ContextCompat.getDrawable(context(), drawableRes);
    }

    public static String getString(@StringRes int stringRes) {
        return context().getString(stringRes);
    }

    public static String getString(@StringRes int stringRes, String arg) {
        return context().getString(stringRes, arg);
    }

    /**
     * The count is both the quantity and the format argument.
     */
    public static String pluralString(@PluralsRes int pluralsRes, int count) {
        return context().getResources().getQuantityString(pluralsRes, count, count);
    }

    public static Uri resUri(int rawRes) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context().getPackageName() + "/" + rawRes);
    }

    /**
     * The whole text in the given colour; null gives an empty text.
     */
    public static CharSequence getColoredText(String text, int color) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Non-negative, so it can serve as a sticky header id; null gives 0.
     */
    public static int hashCode(String s) {
        return s == null ? 0 : s.hashCode() & Integer.MAX_VALUE;
    }

    // endregion

    // region sizes

    public static int dpToPx(int dp) {
        return dpToPx(context(), dp);
    }

    public static int dpToPx(float dp) {
        return dpToPx(context(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dimenToPx(@DimenRes int dimenRes) {
        return context().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDisplayWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Measures and lays out a view that has no size yet (one inflated without a parent), so that
     * getWidth/getHeight and getViewBitmap work on it.
     */
    public static void fixViewSize(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws the view at its current size; call fixViewSize first for a detached view.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // endregion

    // region activity and window

    /**
     * The activity's content view.
     */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static boolean isFlagExists(Activity activity, int flag) {
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    public static boolean isStatusBarTranslucent(Activity activity) {
        return activity != null && isFlagExists(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Brings back the status and navigation bars hidden by a fullscreen screen.
     */
    public static void showBars(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Takes the focus to the given view, so no field grabs it and opens the keyboard when the
     * screen starts.
     */
    public static void hideKeyboardAtLaunch(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static boolean isApplicationForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region toolbar, refresh, search

    /**
     * Back navigation: the toolbar's navigation icon calls the activity's onBackPressed.
     */
    public static void setToolbar(final Activity activity, Toolbar toolbar) {
        if (activity == null || toolbar == null) {
            return;
        }
        setToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Shows the back icon, unless the layout sets its own, and hands its clicks to the listener.
     */
    public static void setToolbar(Toolbar toolbar, View.OnClickListener listener) {
        if (toolbar.getNavigationIcon() == null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        }
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Finds R.id.swipeRefreshLayout under the root and gives it the app's colours.
     */
    public static SwipeRefreshLayout initSwipeRefreshLayout(View rootView) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            int appColor = getColor(App.getInstance().isSeller() ? R.color.seller_color : R.color.customer_color);
            swipeRefreshLayout.setColorSchemeColors(appColor, getColor(R.color.accent_main));
        }
        return swipeRefreshLayout;
    }

    public static void setUpSearchView(SearchView searchView) {
        int textId = searchView.getResources().getIdentifier("search_src_text", "id", "android");
        TextView textView = (TextView) searchView.findViewById(textId);
        if (textView != null) {
            textView.setTypeface(App.getTypefaceRegular(searchView.getContext()));
            textView.setTextColor(getColor(R.color.text_color));
            textView.setHintTextColor(getColor(R.color.gray_light));
        }
    }

    public static void setUpSearchView(SearchView searchView, @StringRes int hintRes) {
        setUpSearchView(searchView);
        searchView.setQueryHint(getString(hintRes));
    }

    // endregion

    // region tabs

    private static ViewGroup getTabStrip(TabLayout tabLayout) {
        return (ViewGroup) tabLayout.getChildAt(0);
    }

    /**
     * The view of the tab at the position, or null when there is none.
     */
    public static View getTab(TabLayout tabLayout, int position) {
        ViewGroup tabStrip = getTabStrip(tabLayout);
        if (tabStrip == null || position < 0 || position >= tabStrip.getChildCount()) {
            return null;
        }
        return tabStrip.getChildAt(position);
    }

    /**
     * Gives every current tab a view inflated from the layout; the tab's text and icon go to its
     * android:id/text1 and android:id/icon. Call again after the tabs are rebuilt.
     */
    public static void setCustomTabView(TabLayout tabLayout, @LayoutRes int layoutRes) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(null);
                tab.setCustomView(layoutRes);
            }
        }
    }

    public static void setTabViewBackground(TabLayout tabLayout, @DrawableRes int drawableRes) {
        ViewGroup tabStrip = getTabStrip(tabLayout);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundResource(drawableRes);
        }
    }

    /**
     * Shows the count in the view's R.id.countTextView, capped to the number of digits ("99+");
     * zero or less hides it.
     */
    public static void updateCounter(View view, int count, int digits) {
        if (view == null) {
            return;
        }
        TextView counter = (TextView) view.findViewById(R.id.countTextView);
        if (counter == null) {
            return;
        }
        if (count > 0) {
            counter.setText(FormatHelper.formatCounterAmount(count, digits));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    public static void updateCounter(int tabPosition, int count, TabLayout tabLayout) {
        updateCounter(tabPosition, count, 2, tabLayout);
    }

    /**
     * The counter of a tab made with setCustomTabView(tabLayout, R.layout.layout_with_counters_tab).
     */
    public static void updateCounter(int tabPosition, int count, int digits, TabLayout tabLayout) {
        updateCounter(getTab(tabLayout, tabPosition), count, digits);
    }

    // endregion

    // region animations

    /**
     * Animates size and visibility changes inside the group; for a TabLayout, those of its tabs.
     */
    public static void enableTransitionAnimation(ViewGroup viewGroup) {
        if (viewGroup instanceof TabLayout) {
            viewGroup = getTabStrip((TabLayout) viewGroup);
        }
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(transition);
    }

    /**
     * The drawable fades in as the view's background while it is selected, and out again.
     */
    public static void enableSelectionAnimation(View view, @DrawableRes int selectedDrawableRes) {
        StateListDrawable background = new StateListDrawable();
        background.setEnterFadeDuration(SELECTION_FADE_DURATION);
        background.setExitFadeDuration(SELECTION_FADE_DURATION);
        background.addState(new int[]{android.R.attr.state_selected}, getDrawable(selectedDrawableRes));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        view.setBackground(background);
    }

    /**
     * Fades the activity's view in, keeps it shown for a moment and fades it out to GONE. A new
     * call restarts it.
     */
    public static void animatePopup(Activity activity, @IdRes int viewId) {
        final View view = activity.findViewById(viewId);
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setStartDelay(0).setDuration(POPUP_FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(0f).setStartDelay(POPUP_SHOW_DURATION).setDuration(POPUP_FADE_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    // endregion

    // region visibility and state

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    /**
     * True when the view was last filled for the same hash, so the caller can skip refilling it;
     * otherwise remembers the hash and returns false.
     */
    public static boolean isReuseView(View view, int hash) {
        Integer last = msReuseHashes.get(view);
        if (last != null && last == hash) {
            return true;
        }
        msReuseHashes.put(view, hash);
        return false;
    }

    /**
     * One listener for all the views with the given ids under the root.
     */
    public static void bindClickListener(View rootView, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * A colour swatch: the colour (made opaque) fills the view's shape background, or the view.
     */
    public static void setBackgroundColor(int color, View view) {
        if (view == null) {
            return;
        }
        color = color | 0xFF000000;
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * True for a light colour (dark text reads on it), by its YIQ brightness.
     */
    public static boolean getContrastYIQ(int color) {
        int yiq = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return yiq >= 128;
    }

    // endregion

    // region text views

    /**
     * Applies the app typeface, keeping the android:textStyle of the attributes.
     */
    public static void initTypeface(TextView view, AttributeSet attrs, Typeface typeface) {
        if (view.isInEditMode()) {
            return;
        }
        int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue(ANDROID_NS, "textStyle", Typeface.NORMAL);
        view.setTypeface(typeface, style);
    }

    /**
     * Replaces the left compound drawable; 0 removes it.
     */
    public static void setDrawableLeft(TextView view, @DrawableRes int drawableRes) {
        Drawable[] drawables = view.getCompoundDrawables();
        view.setCompoundDrawablesWithIntrinsicBounds(drawableRes == 0 ? null : getDrawable(drawableRes),
                drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Replaces the right compound drawable; 0 removes it.
     */
    public static void setDrawableRight(TextView view, @DrawableRes int drawableRes) {
        setDrawableRight(view, drawableRes == 0 ? null : getDrawable(drawableRes));
    }

    private static void setDrawableRight(TextView view, Drawable drawable) {
        Drawable[] drawables = view.getCompoundDrawables();
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /**
     * A tap on the right compound drawable calls the listener with the view; other taps go on as
     * usual.
     */
    public static void setOnRightDrawableClick(TextView view, final View.OnClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView textView = (TextView) v;
                Drawable right = textView.getCompoundDrawables()[2];
                if (right == null) {
                    return false;
                }
                int left = textView.getWidth() - textView.getPaddingRight() - right.getBounds().width();
                if (event.getX() < left) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onClick(v);
                }
                return true;
            }
        });
    }

    public static void crossOutTextView(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Tints the text cursor.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursor = editText.getTextCursorDrawable();
                if (cursor != null) {
                    cursor = cursor.mutate();
                    cursor.setTint(color);
                    editText.setTextCursorDrawable(cursor);
                }
                return;
            }
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            int cursorRes = resField.getInt(editText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);
            Drawable cursor = ContextCompat.getDrawable(editText.getContext(), cursorRes).mutate();
            cursor.setTint(color);
            cursorField.set(editor, new Drawable[]{cursor, cursor});
        } catch (Exception e) {
            Log.w(TAG, "cursor colour not set", e);
        }
    }

    // endregion

    // region money

    /**
     * Sets the price with the currency sign drawn on the right in the currency typeface, in the
     * view's current colour, size and paint flags (so set those, and cross-outs, first).
     *
     * @param full two decimals and no "1M+" cap, as on product, cart, order and wallet screens;
     *             otherwise whole units capped at a million, as on feed cards
     */
    public static void setAmount(TextView view, MoneyAmount amount, boolean full) {
        setAmount(view, amount, 1, full, false, true);
    }

    /**
     * The price of count items.
     */
    public static void setAmount(TextView view, MoneyAmount amount, int count, boolean full) {
        setAmount(view, amount, count, full, false, true);
    }

    /**
     * @param showSignAlways a plus sign before positive amounts
     * @param hideZeroCents  drop ".00" from whole amounts
     */
    public static void setAmount(TextView view, MoneyAmount amount, boolean full, boolean showSignAlways,
                                 boolean hideZeroCents) {
        setAmount(view, amount, 1, full, showSignAlways, hideZeroCents);
    }

    private static void setAmount(TextView view, MoneyAmount amount, int count, boolean full, boolean showSignAlways,
                                  boolean hideZeroCents) {
        if (amount == null) {
            amount = MoneyAmount.NULL;
        }
        view.setText(FormatHelper.formatPrice(amount.getAmountVal(), count, full ? 2 : 0, showSignAlways,
                hideZeroCents, full));
        setCurrencySign(view, amount);
    }

    /**
     * An editable price: the plain number, which Double.parseDouble reads back, and the sign.
     */
    public static void setAmount(EditText editText, MoneyAmount amount) {
        if (amount == null) {
            amount = MoneyAmount.NULL;
        }
        double value = amount.getAmountVal();
        editText.setText(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
        setCurrencySign(editText, amount);
    }

    private static void setCurrencySign(TextView view, MoneyAmount amount) {
        Drawable sign = null;
        if (!TextUtils.isEmpty(amount.getCurrency())) {
            CurrencyTextView currencyView = CurrencyTextView.instantiate();
            currencyView.setText(amount.getCurrency());
            currencyView.set(view);
            fixViewSize(currencyView);
            sign = new BitmapDrawable(view.getResources(), getViewBitmap(currencyView));
        }
        setDrawableRight(view, sign);
    }

    // endregion

    // region text input

    /**
     * Replaces the watcher set by an earlier call on the same field.
     */
    public static void setTextChangedListener(EditText editText, TextWatcher watcher) {
        WeakReference<TextWatcher> old = msTextWatchers.remove(editText);
        if (old != null && old.get() != null) {
            editText.removeTextChangedListener(old.get());
        }
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
            msTextWatchers.put(editText, new WeakReference<>(watcher));
        }
    }

    /**
     * Sets the text without the new watcher (or the old one) hearing it, then the watcher.
     */
    public static void setTextChangedListener(EditText editText, String text, TextWatcher watcher) {
        setTextChangedListener(editText, null);
        editText.setText(text);
        setTextChangedListener(editText, watcher);
    }

    /**
     * Texts the filter accepts are rejected: the field goes back to its last good text.
     */
    public static void setFilterTextListener(final EditText editText, final Filter<String> filter) {
        editText.addTextChangedListener(new AfterTextChangedWatcher() {
            private String mLastText = editText.getText().toString();

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.equals(mLastText)) {
                    return;
                }
                if (filter.accept(text)) {
                    s.replace(0, s.length(), mLastText);
                    editText.setSelection(s.length());
                } else {
                    mLastText = text;
                }
            }
        });
    }

    /**
     * Keeps only the characters a password may hold: printable ASCII without spaces.
     */
    public static void setClearNonPasswordCharsListener(EditText editText) {
        editText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length() - 1; i >= 0; i--) {
                    char c = s.charAt(i);
                    if (c < '!' || c > '~') {
                        s.delete(i, i + 1);
                        i = Math.min(i, s.length());
                    }
                }
            }
        });
    }

    /**
     * Drops leading zeros as they are typed.
     */
    public static void setClearZeroStartedTextListener(EditText editText) {
        editText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && s.charAt(0) == '0') {
                    s.delete(0, 1);
                }
            }
        });
    }

    /**
     * A warning sign on the right while the field is empty.
     */
    public static void setEmptyWarningListener(final EditText editText) {
        editText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setDrawableRight(editText, s.length() == 0 ? R.drawable.warning_square_middle : 0);
            }
        });
    }

    /**
     * Lets through only numbers with up to digitsBefore whole and digitsAfter fractional digits.
     */
    public static void setDecimalInputFilter(EditText editText, int digitsBefore, int digitsAfter) {
        final Pattern pattern = Pattern.compile("\\d{0," + digitsBefore + "}(\\.\\d{0," + digitsAfter + "})?");
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                return pattern.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
            }
        }});
    }

    /**
     * Makes the part of the text clickable (its first occurrence).
     */
    public static void setOnClick(SpannableString text, String part, ClickableSpan span) {
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            text.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private abstract static class AfterTextChangedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // endregion

    // region links

    /**
     * A web address found in a text, with its place in the text.
     */
    public static class TextLink {
        public final int start;
        public final int end;
        /** The address, with http:// added when it has no scheme. */
        public final String uri;

        public TextLink(int start, int end, String uri) {
            this.start = start;
            this.end = end;
            this.uri = uri;
        }
    }

    public static ArrayList<TextLink> findLinks(String text) {
        ArrayList<TextLink> links = new ArrayList<>();
        if (text == null) {
            return links;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            links.add(new TextLink(matcher.start(), matcher.end(), url.contains("://") ? url : "http://" + url));
        }
        return links;
    }

    public static CharSequence getSpannedText(String text) {
        return getSpannedText(text, null);
    }

    /**
     * The text with its web addresses clickable; a click hands the address to the callback. The
     * TextView needs LinkMovementMethod for the clicks.
     */
    public static CharSequence getSpannedText(String text, final Consumer<String> linkCallback) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        if (linkCallback != null) {
            for (final TextLink link : findLinks(text)) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        linkCallback.consume(link.uri);
                    }
                }, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    // endregion
}
