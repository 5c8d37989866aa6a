/*
 * Shows selectable size values for one product attribute as text cells. SelectionAdapter holds the
 * values and the selection state used by select and isSelected. Tapping a cell selects its value,
 * and only selected cells show the mark view.
 */
package com.gartefen.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Attribute;

import java.util.List;

public class ProductSizeAdapter extends SelectionAdapter<Attribute.AttributeValue,
        ProductSizeAdapter.ViewHolder> {

    /**
     * Identifies which attribute these sizes belong to. It is only stored and returned here.
     */
    private String mAttributeKey;

    public void setAttributeKey(String attributeKey) {
        mAttributeKey = attributeKey;
    }

    public String getAttributeKey() {
        return mAttributeKey;
    }

    public ProductSizeAdapter() {
    }

    public ProductSizeAdapter(List<Attribute.AttributeValue> attributeValueList) {
        super(attributeValueList);
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_size_grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends com.gartefen.main.view.ViewHolder<Attribute.AttributeValue> {
        private final TextView value;
        private final View markView;

        public ViewHolder(View view) {
            super(view);
            value = (TextView) view.findViewById(R.id.valueTextView);
            markView = view.findViewById(R.id.markView);
        }

        @Override
        public void bind(final Attribute.AttributeValue attributeValue) {
            // Shows the value's display text rather than its raw value.
            value.setText(attributeValue.getText());
            // The listener is set again on every bind, so a recycled row always selects its
            // current value.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(attributeValue);
                }
            });
            markView.setVisibility(isSelected(attributeValue)
                    ? View.VISIBLE : View.GONE);
        }
    }
}
