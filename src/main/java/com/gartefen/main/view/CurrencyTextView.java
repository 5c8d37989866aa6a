/*
 * A text view in the currency typeface, sized to sit as a small glyph beside another text view.
 * instantiate inflates it from view_currency_icon with no parent. set copies the neighbour's
 * colour, size and paint flags and derives the glyph's box from that text size.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

public class CurrencyTextView extends AppCompatTextView {

    public CurrencyTextView(Context context) {
        super(context);
        ViewHelper.initTypeface(this, null, App.getTypefaceCurrency(context));
    }

    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceCurrency(context));
    }

    public CurrencyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceCurrency(context));
    }

    /**
     * The cast requires the root of view_currency_icon to be this class. The view is inflated with
     * the application's context rather than an activity's.
     */
    public static CurrencyTextView instantiate() {
        return (CurrencyTextView) LayoutInflater.from(App.getInstance()).inflate(R.layout.view_currency_icon, null);
    }

    public void set(TextView textView) {

        setTextColor(textView.getTextColors());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        setPaintFlags(textView.getPaintFlags());
        // Height is 1.5 times and width 0.7 times the source text size, so a 40 px text gives a 60
        // by 28 px box.
        setHeight(Math.round(textView.getTextSize() * 1.5f));
        setWidth(Math.round(textView.getTextSize() * 0.7f));
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
