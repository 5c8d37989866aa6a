/*
 * Shows a list of transactions in a RecyclerView, optionally preceded by one caller-supplied
 * header view at adapter position 0. getItemViewType and getItemCount decide whether position 0 is
 * the header. onCreateViewHolder builds either a bare holder around that header or an inflated
 * transaction row, and onBindViewHolder shifts positions back by one to index the data list.
 * update() replaces the list and redraws it. setHeader() and removeHeader() only change the header
 * state, so the new layout shows up on the next notify.
 */
package com.gartefen.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.response.TransactionResponse;
import com.gartefen.main.util.helper.ViewHelper;

import java.util.List;

import xyz.truenight.utils.Utils;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids, returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int HEADER = 0;
    public static final int CONTENT = 1;

    private List<TransactionResponse> mData;
    private AdapterView.OnItemClickListener mListener;

    private View mHeaderView;
    /**
     * getItemCount, getItemViewType and onBindViewHolder all read this flag, so it must agree with
     * whether mHeaderView is set.
     */
    private boolean mWithHeader = false;

    public TransactionAdapter(List<TransactionResponse> transactionResponses) {
        mData = transactionResponses;
    }

    public TransactionAdapter() {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void update(List<TransactionResponse> transactionResponses) {
        mData = transactionResponses;
        notifyDataSetChanged();
    }

    public void setHeader(View headerView) {
        mHeaderView = headerView;
        mWithHeader = true;
    }

    public void removeHeader() {
        mHeaderView = null;
        mWithHeader = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while a header is set.
        return position == 0 && mWithHeader ? HEADER : CONTENT;
    }

    @Override
    public int getItemCount() {
        if (!mWithHeader) {
            return Utils.sizeOf(mData);
        } else {
            // With a header, the count is the data size plus one, so 3 transactions give 4 rows. A
            // null or empty list gives 0, so the header is never shown alone.
            return mData == null || mData.isEmpty() ? 0 : mData.size() + 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER:
                // The header holder always wraps the same view instance.
                holder = new ViewHolder(mHeaderView);
                break;
            case CONTENT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_list_item, parent, false);
                holder = new TransactionViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Adapter positions include the header. Subtracting one maps position 1 to data index 0.
        int realPosition = position;
        if (mWithHeader) {
            if (position == 0) {
                // Nothing is bound to the header, since its content comes from the caller.
                return;
            } else {
                realPosition--;
            }
        }
        final TransactionResponse transaction = mData.get(realPosition);
        TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;
        transactionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the transaction's index in mData, found with indexOf (the first
                    // equal element), not the adapter position, so listeners never see the header
                    // offset. The parent argument is null and the id is the row view's id.
                    mListener.onItemClick(null, v, mData.indexOf(transaction), v.getId());
                }
            }
        });
        transactionViewHolder.type.setText(transaction.getTypeName());
        transactionViewHolder.date.setText(transaction.getFormattedDate());
        // A negative amount gets the negative color; zero and positive amounts get the positive
        // one.
        int color = ViewHelper.getColor(transaction.getAmount().getAmountVal() < 0 ? R.color.transaction_amount_negative : R.color.transaction_amount_positive);
        transactionViewHolder.amount.setTextColor(color);
        ViewHelper.setAmount(transactionViewHolder.amount, transaction.getAmount(), true, true, false);
        // Withdrawals show their reference id; other transactions show their order number.
        transactionViewHolder.id.setText(transaction.isWithdraw() ? transaction.getRefId() : transaction.getOrderNum());
    }

    /**
     * Takes an index into the data list; the header offset is not subtracted here.
     */
    public TransactionResponse getItemAt(int position) {
        return Utils.get(mData, position);
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        public final TextView type;
        public final TextView date;
        public final TextView amount;
        public final TextView id;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.typeTextView);
            date = (TextView) itemView.findViewById(R.id.dateTextView);
            amount = (TextView) itemView.findViewById(R.id.amountTextView);
            id = (TextView) itemView.findViewById(R.id.idTextView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
