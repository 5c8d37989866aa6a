/*
 * Shows selectable colour swatches for one product attribute. SelectionAdapter holds the values
 * and the selection state that select and isSelected read and change. Each value string is parsed
 * as an integer colour and painted as the swatch background. A check mark, chosen to contrast with
 * that colour, appears only on selected swatches.
 */
package com.gartefen.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartefen.main.R;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.util.helper.ViewHelper;

import java.util.List;

public class ProductColorAdapter extends SelectionAdapter<Attribute.AttributeValue,
        ProductColorAdapter.ViewHolder> {

    /**
     * Identifies which attribute these values belong to. It is only stored and returned here.
     */
    private String mAttributeKey;

    public void setAttributeKey(String attributeKey) {
        mAttributeKey = attributeKey;
    }

    public String getAttributeKey() {
        return mAttributeKey;
    }

    public ProductColorAdapter() {
    }

    public ProductColorAdapter(List<Attribute.AttributeValue> attributeValueList) {
        super(attributeValueList);
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_color_grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends com.gartefen.main.view.ViewHolder<Attribute.AttributeValue> {

        private final ImageView image;
        private final ImageView markView;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageView);
            markView = (ImageView) view.findViewById(R.id.markView);
        }

        @Override
        public void bind(final Attribute.AttributeValue value) {
            // Stays 0 when the value is missing or is not a decimal integer.
            int color = 0;
            try {
                color = Integer.parseInt(value.getValue());
            } catch (Exception ignore) {
            }
            ViewHelper.setBackgroundColor(color, image);
            // Tapping a swatch passes its value to the inherited selection logic.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(value);
                }
            });
            // The dark check mark is used on light colours and the white one on dark colours, as
            // judged by ViewHelper.getContrastYIQ.
            markView.setImageResource(ViewHelper.getContrastYIQ(color) ? R.drawable.ok_big : R.drawable.ok_big_white);
            // GONE hides the mark without keeping its space.
            markView.setVisibility(isSelected(value)
                    ? View.VISIBLE : View.GONE);
        }
    }
}
