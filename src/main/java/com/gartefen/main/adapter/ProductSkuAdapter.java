/*
 * Shows product SKUs as checkable rows, each with a colour swatch, a value label and an editable
 * name field. Selection state comes from SelectionAdapter. Names typed by the user are stored in
 * mSkuNames, keyed by the SKU's hashCode, and any edit sets mChanged. Callers read the results
 * through getName and isChanged. The name field is created in code and appended to each inflated
 * row, and the ViewHolder then finds it by the id assigned here.
 */
package com.gartefen.main.adapter;

import android.support.v7.view.ContextThemeWrapper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.Sku;
import com.gartefen.main.util.helper.TextHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.view.RegularEditText;
import com.gartefen.main.view.SimpleTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSkuAdapter extends SelectionAdapter<Sku,
        ProductSkuAdapter.ViewHolder> {

    /**
     * Set by the first name edit and never reset in this class.
     */
    private boolean mChanged = false;
    /**
     * Names keyed by Sku.hashCode(). Two SKUs with equal hash codes share one entry.
     */
    private Map<Integer, String> mSkuNames = new HashMap<>();

    public ProductSkuAdapter() {
    }

    public ProductSkuAdapter(List<Sku> skuList) {
        super(skuList);
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // The themed context applies the app's checkbox style to the inflated row.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(new ContextThemeWrapper(parent.getContext(), R.style.AppTheme_CheckBox)).inflate(R.layout.product_sku_list_item, parent, false);
        EditText editText = new RegularEditText(new ContextThemeWrapper(parent.getContext(), R.style.AppTheme_EditText));
        // The ViewHolder looks the field up by this id.
        editText.setId(R.id.skuEditText);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);
        // Plain text input with every character capitalised.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        itemView.addView(editText);
        return new ViewHolder(itemView);
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setSkuNames(Map<Integer, String> names) {
        // Merges the given names: matching keys are overwritten and other stored names stay.
        mSkuNames.putAll(names);
    }

    public String getName(Sku sku) {
        // Returns null for a SKU that has no stored name.
        return mSkuNames.get(sku.hashCode());
    }

    public class ViewHolder extends com.gartefen.main.view.ViewHolder<Sku> {
        private final TextView value;
        private final ImageView image;
        private final CheckBox markView;
        private final EditText sku;

        public ViewHolder(View view) {
            super(view);
            value = (TextView) view.findViewById(R.id.valueTextView);
            image = (ImageView) view.findViewById(R.id.imageView);
            markView = (CheckBox) view.findViewById(R.id.checkbox);
            sku = (EditText) view.findViewById(R.id.skuEditText);
        }

        @Override
        public void bind(final Sku skuValue) {
            // The first colour value of the SKU paints the swatch. The label colour is chosen to
            // contrast with it: text_color on light colours, white on dark ones.
            Attribute.Value colorValue = skuValue.getFirstColorValue();
            if (colorValue != null) {
                int color = 0;
                // Stays 0 when the value is not a decimal integer.
                try {
                    color = Integer.parseInt(colorValue.getValue());
                } catch (Exception ignore) {
                }
                ViewHelper.setBackgroundColor(color, image);
                int colorId = ViewHelper.getContrastYIQ(color) ? R.color.text_color : R.color.white;
                value.setTextColor(ViewHelper.getColor(colorId));
            } else {
                // Without a colour the swatch background is cleared and the label uses the normal
                // text colour.
                image.setBackgroundDrawable(null);
                value.setTextColor(ViewHelper.getColor(R.color.text_color));
            }

            // The label shows the first value of the SKU, or nothing when it has none.
            Attribute.Value enumValue = skuValue.getFirstValue();
            if (enumValue != null) {
                value.setText(enumValue.getSplittedValue());
            } else {
                value.setText(null);
            }
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(skuValue);
                }
            };
            // The hint shows the generated name, used when no name is typed.
            sku.setHint(sku.getContext().getString(R.string.auto_sku, skuValue.getGeneratedName()));
            // The field starts from the stored name, or an empty string when there is none. Each
            // later change writes the text back under the SKU's hash code and marks the adapter as
            // changed.
            ViewHelper.setTextChangedListener(sku, TextHelper.makeNotNull(mSkuNames.get(skuValue.hashCode()))
                    , new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            mSkuNames.put(skuValue.hashCode(), s.toString());
                            mChanged = true;
                        }
                    });
            sku.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard is hidden when the field loses focus.
                    if (!hasFocus) {
                        KeyboardHelper.hideKeyboard(v);
                    }
                }
            });
            // The row and the checkbox both toggle selection through the local select.
            itemView.setOnClickListener(listener);
            markView.setOnClickListener(listener);
            markView.setChecked(isSelected(skuValue));
        }

        /**
         * Updates the selection, then sets the checkbox from the new state, without rebinding the
         * whole row.
         */
        private void select(Sku value) {
            selectInternal(value);
            markView.setChecked(isSelected(value));
        }
    }
}
