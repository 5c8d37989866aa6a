/*
 * Shows a list of orders in a RecyclerView, optionally preceded by one header view at adapter
 * position 0. When the header is set, every adapter position is one greater than the order's index
 * in the list: getItemViewType, getItemCount, onBindViewHolder and itemInserted all apply this
 * shift. Binding fills a row from one OrderResponse, using the order status, the payment type, the
 * app user's seller role and the unread chat count. Clicks go to an
 * AdapterView.OnItemClickListener. setHeader and removeHeader only change fields, so the shift
 * appears on the next notify or rebind.
 */
package com.gartefen.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.OrderStatus;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;

import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types. HEADER is returned only for position 0, and only while a header is set.
     */
    public static final int HEADER = 0;
    public static final int CONTENT = 1;
    private final int mCartShopImageSize;
    private List<OrderResponse> mData;
    private View mHeaderView;
    private boolean mHasHeader = false;
    /**
     * When true, each row shows a mark coloured by its order status.
     */
    private boolean mAll;
    private AdapterView.OnItemClickListener mListener;

    public OrdersAdapter(List<OrderResponse> orderList) {
        mData = orderList;
        // Read once from resources and used as the target size for every order image.
        mCartShopImageSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.profile_shop_image_size);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setMode(boolean all) {
        mAll = all;
    }

    public void setHeader(View headerView) {
        mHeaderView = headerView;
        mHasHeader = true;
    }

    public void removeHeader() {
        mHeaderView = null;
        mHasHeader = false;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is HEADER and position 1 is the first order. Without one,
        // position 0 is already an order.
        return position == 0 && mHasHeader ? HEADER : CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 even with a header, so the header is not shown while there
        // are no orders. Three orders with a header give 4.
        return !mHasHeader ? (mData == null || mData.isEmpty() ? 0 : mData.size())
                : mData == null || mData.isEmpty() ? 0 : mData.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        switch (viewType) {
            case CONTENT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false);
                // Content rows are inflated per holder; the header is never inflated.
                holder = new OrderHeaderViewHolder(itemView);
                break;
            case HEADER:
                // Wraps the view passed to setHeader, so the same View instance backs the header
                // holder.
                holder = new ViewHolder(mHeaderView);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        int position = adapterPosition;
        // The header has nothing to bind. For any other row the header slot is subtracted: adapter
        // position 3 reads list index 2.
        if (mHasHeader) {
            if (position == 0) {
                return;
            }
            position--;
        }
        final OrderResponse order = mData.get(position);
        final OrderHeaderViewHolder holder = (OrderHeaderViewHolder) viewHolder;
        // The title is shown by default and replaced by the payment status in the online branch.
        // Otherwise the view is made INVISIBLE, which keeps its layout space.
        holder.payment.setText(order.getTitle());
        OrderStatus status = OrderStatus.getStatus(order.getStatus());
        if (order.isOnlinePayment()
                && status != OrderStatus.CANCELED) {
            holder.payment.setVisibility(View.VISIBLE);
            int payStatus;
            int paymentStatusIconRes;
            // NEW means payment is pending and PAYMENT_CHECK means the payment is being checked.
            // Any other non-cancelled status counts as paid.
            switch (status) {
                case NEW:
                    payStatus = R.string.order_pending_payment;
                    paymentStatusIconRes = R.drawable.waiting_14dip;
                    break;
                case PAYMENT_CHECK:
                    payStatus = R.string.order_payment_check;
                    paymentStatusIconRes = R.drawable.check_14dip;
                    break;
                default:
                    payStatus = R.string.order_paid;
                    paymentStatusIconRes = R.drawable.done_14dip;
                    break;
            }
            holder.payment.setText(payStatus);
            holder.payment.setCompoundDrawablesWithIntrinsicBounds(paymentStatusIconRes, 0, 0, 0);
        } else {
            holder.payment.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The index is looked up in the list when the click happens, not taken from
                    // the bound position. It is a list index without the header shift, and the
                    // parent passed is null.
                    mListener.onItemClick(null, v, mData.indexOf(order), v.getId());
                }
            }
        });
        // The image request is keyed by order id and uses the product URLs, with an image id as a
        // fallback for images not yet loaded.
        Ideality.id(order.getOrderId())
                .url(order.getProductUrls())
                .notLoadedImageId(order.getProductImageId())
                .placeholder(R.drawable.placeholder_square)
                .centerCrop()
                .size(mCartShopImageSize)
                .load(holder.image);
        holder.count.setText(FormatHelper.formatItemCount(order.getTotalItems()));
        // The multiple-items indicator is shown only for more than one item; with one item it is
        // GONE and frees its space.
        holder.multiple.setVisibility(order.getTotalItems() > 1 ? View.VISIBLE : View.GONE);
        holder.date.setText(FormatHelper.orderDateShort(order.getCreated()));
        holder.id.setText(order.getOrderNum());
        // Sellers see the seller total and everyone else sees the buyer total.
        ViewHelper.setAmount(holder.price, App.getInstance().isSeller() ? order.getSellerTotalPrice() : order.getBuyerTotalPrice(), true);
        if (mAll) {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setBackgroundResource(status.getColor());
        } else {
            holder.mark.setVisibility(View.INVISIBLE);
        }
        // The unread dot is shown only when the count for this order is above zero.
        int count = (int) ChatsManager.getUnreadCount(order.getOrderId());
        if (count > 0) {
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.INVISIBLE);
        }
    }

    public void itemInserted(int position) {
        // Converts a list index to an adapter position: list index 0 becomes adapter position 1
        // when a header is set.
        notifyItemInserted(!mHasHeader ? position : position + 1);
    }

    /**
     * Plain holder wrapping the header view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views of one order row, looked up once when the row is inflated.
     */
    public static class OrderHeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView payment;
        public final ImageView image;
        public final TextView id;
        public final TextView date;
        public final TextView count;
        public final TextView price;
        private final View mark;
        private final View unread;
        private final View multiple;


        public OrderHeaderViewHolder(final View view) {
            super(view);
            payment = (TextView) view.findViewById(R.id.paymentTextView);
            image = (ImageView) view.findViewById(R.id.imageView);
            id = (TextView) view.findViewById(R.id.idTextView);
            date = (TextView) view.findViewById(R.id.dateTextView);
            count = (TextView) view.findViewById(R.id.countTextView);
            price = (TextView) view.findViewById(R.id.priceTextView);
            unread = view.findViewById(R.id.countView);
            mark = view.findViewById(R.id.markView);
            multiple = view.findViewById(R.id.multipleImageHolderView);
        }

    }
}
