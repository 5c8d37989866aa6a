/*
 * Backs an order detail screen: a RecyclerView list with one header row, one row per ordered
 * product and one info footer row, all drawn from a single OrderResponse. The header and footer
 * holders store themselves in adapter fields so that server callbacks can refresh them later.
 * Status changes, cancelling, marking delivered and online payment each send a request through
 * Corretto. On success the shared mOrder status is updated, visible rows are refreshed, an
 * OrderStatusEvent is posted on the Bus and the order's messages are reloaded. Shop mode shows a
 * tab strip of statuses for the seller; customer mode shows a read-only progress bar and action
 * buttons.
 */
package com.gartefen.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.activity.ReviewsActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.dialog.PayDialog;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.fragment.AddressFragment;
import com.gartefen.main.fragment.MapFragment;
import com.gartefen.main.fragment.OrderStatusEvent;
import com.gartefen.main.model.AttributeType;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.Link;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.OrderStatus;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.order.OrderData;
import com.gartefen.main.model.order.OrderHeader;
import com.gartefen.main.model.order.OrderInfo;
import com.gartefen.main.model.order.ProductItem;
import com.gartefen.main.model.request.cart.PayLinkRequest;
import com.gartefen.main.model.request.cart.SuccessPaymentRequest;
import com.gartefen.main.model.request.shop.CancelOrderByCustomerRequest;
import com.gartefen.main.model.request.shop.UpdateOrderStatusRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.SkuResponse;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.MessageLoader;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RatingBar;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularTextView;
import com.gartefen.main.view.TabLayoutListener;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Tracer;

/**
 * The list is fixed at construction: position 0 is the header, the middle positions are products,
 * and the last position is the info footer.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared order model whose status field is overwritten after each successful status, cancel,
     * delivery or payment request; every holder reads its status from here, so it must be updated
     * before holders are refreshed.
     */
    private final OrderResponse mOrder;

    private final List<OrderData> mData;

    /**
     * True when the order is shown to the shop owner; it decides tab strip vs progress bar, which
     * buttons appear, which name and avatar are used, and whether the status request path is
     * taken.
     */
    private final boolean mShopMode;

    /**
     * Pixel size read once from a dimension resource and used to size the circular avatar in the
     * footer.
     */
    private final int mCartShopImageSize;

    /**
     * Hosting fragment, used for image loading scope, fragment transactions, dialogs, resources
     * and the visibility checks that gate UI refreshes after server callbacks.
     */
    private final Fragment mFragment;

    /**
     * Both row models are built once in the constructor and are never replaced; later updates
     * change mOrder, not these copies.
     */
    private final OrderInfo mOrderInfo;
    private final OrderHeader mOrderHeader;
    /**
     * Set by the holder constructors and null until the RecyclerView creates the matching row,
     * which is why most callbacks null-check them; a later holder replaces an earlier one.
     */
    private HeaderViewHolder mHeaderViewHolder;
    private FooterViewHolder mFooterViewHolder;
    /**
     * Null until the reactive shop watcher delivers data; the footer hides phone, location, items
     * and the payment mark while it is null.
     */
    private ShopResponse mShop;

    /**
     * Returns -1 for a null or empty id, otherwise folds each char into a seed of 7 times 23 plus
     * the char code, with int overflow wrapping, then takes the absolute value. Example: "a" gives
     * 7*23+97 = 258, and "ab" gives 258*23+98 = 6032.
     */
    public int hashCode(String id) {
        if (id == null || id.isEmpty()) {
            return -1;
        }
        int hash = 7;
        for (int i = 0; i < id.length(); i++) {
            hash = hash * 23 + id.charAt(i);
        }
        return Math.abs(hash);
    }

    /**
     * The order must be non-null, since it is dereferenced at once; the fragment is kept for later
     * lookups and can't be swapped.
     */
    public OrderAdapter(OrderResponse order,
                        boolean shopMode,
                        Fragment fragment) {
        // Filled in strict order: header, every product, then info. With an empty product list the
        // list holds just two rows, header and footer.
        this.mData = new ArrayList<>();
        this.mShopMode = shopMode;
        this.mOrder = order;
        this.mShop = null;
        this.mFragment = fragment;
        this.mCartShopImageSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.cart_shop_image_size);
        // Name, avatar URLs and avatar id depend on shopMode, so the header shows the customer to
        // a shop and the shop to a customer.
        mOrderHeader = new OrderHeader(order.getOrderId(),
                order.getOrderNum(),
                order.getCreated(),
                order.getTotalItems(),
                order.getBuyerTotalPrice(),
                order.getSellerTotalPrice(),
                order.getStatus(),
                order.isOnlinePayment(),
                order.getName(shopMode),
                order.getAvatarUrls(shopMode),
                order.hasShopOnlinePayment(),
                order.getAvatarId(shopMode),
                order.getProductUrls(),
                order.getProductImageId());
        mData.add(mOrderHeader);
        mData.addAll(order.getProductList());
        mOrderInfo = new OrderInfo(order.getOrderId(),
                order.getDeliveryType(),
                order,
                order.getPaymentType());
        mData.add(mOrderInfo);
    }

    @Override
    public int getItemViewType(int position) {
        // The item reports its own view type, and onCreateViewHolder and onBindViewHolder both
        // switch on that same value.
        return mData.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 inflates the header, 2 a product row and 3 the info footer; any other type leaves
        // the holder null.
        switch (viewType) {
            case 1:
                holder = new OrderAdapter.HeaderViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.order_header_item, parent, false));
                break;
            case 3:
                holder = new OrderAdapter.FooterViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.order_info,
                                        parent, false));
                break;
            case 2:
                holder = new OrderAdapter.ProductItemViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.order_product_item,
                                        parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 int position) {
        // The cast in each branch relies on the holder having been created for the same view type
        // by onCreateViewHolder.
        int type = mData.get(position).getViewType();
        switch (type) {
            case 1:
                bindOrderHeader((HeaderViewHolder) viewHolder, position);
                break;
            case 2:
                bindProductItemView((ProductItemViewHolder) viewHolder, position);
                break;
            case 3:
                bindInfoView((FooterViewHolder) viewHolder, position);
                break;
        }
    }

    private void bindOrderHeader(HeaderViewHolder holder,
                                 int position) {
        // The header ignores its position and redraws from mOrder and mOrderHeader.
        holder.update();
    }

    private void bindInfoView(final FooterViewHolder holder,
                              int position) {
        holder.update();
    }

    private void bindProductItemView(final ProductItemViewHolder holder,
                                     int position) {
        // Positions between the header and footer hold ProductItem objects, so this cast holds
        // only for type 2 rows.
        final ProductItem productItem = (ProductItem) mData.get(position);
        final Context context = holder.itemView.getContext();
        holder.productTitleTextView.setText(productItem.getTitle());

        // Without a picture no load is started, so the ImageView keeps whatever it currently
        // shows.
        if (productItem.getPicture() != null) {
            Ideality.id(productItem.getId().getAdvId())
                    .with(mFragment)
                    .url(productItem.getPicture().getImageUrls())
                    .notLoadedImageId(productItem.getPicture().getImageId())
                    .sizeDp(86)
                    .square()
                    .load(holder.imageView);
        }
        // Holders are recycled, so old attribute views are removed before the current product's
        // attributes are added; with none the container is hidden instead.
        if (productItem.hasAttributes()) {
            holder.attributes.setVisibility(View.VISIBLE);
            holder.attributes.removeAllViews();
            for (SkuResponse.SingleAttribute singleAttribute : productItem.getAttributeList()) {
                addAttribute(holder, singleAttribute);
            }
        }
        else {
            holder.attributes.setVisibility(View.GONE);
        }
        // Tapping the image opens the product screen for the product's adv id and card; the final
        // argument is passed as false.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(ProductActivity.buildIntent(context,
                        productItem.getId().getAdvId(),
                        productItem.getProductCard(),
                        false));
            }
        });
        // The review button appears only to customers, and only once the order status code equals
        // DELIVERED; it opens a review for this product as an ADV object.
        if (mOrder.getStatus() == OrderStatus.DELIVERED.getCode() && !mShopMode) {
            holder.review.setVisibility(View.VISIBLE);
            holder.review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ReviewActivity.buildIntent(context, new Review(productItem.getId().getAdvId(), ObjectOfReview.Type.ADV)));
                }
            });
        }
        else {
            holder.review.setVisibility(View.GONE);
        }
        // The count line uses a formatted piece count, the total price field gets price multiplied
        // by count via setAmount, and the unit price field gets the price alone.
        holder.productCountTextView.setText(context.getString(R.string.multi_count, FormatHelper.formatPcs(productItem.getCount())));
        ViewHelper.setAmount(holder.totalPriceTextView, productItem.getPrice(), productItem.getCount(), true);
        ViewHelper.setAmount(holder.priceTextView, productItem.getPrice(), true);
    }

    /**
     * Inflates one attribute view into the row's attribute container and fills it according to the
     * attribute type.
     */
    private void addAttribute(ProductItemViewHolder holder, SkuResponse.SingleAttribute singleAttribute) {
        Context context = holder.imageView.getContext();
        View attribute = LayoutInflater.from(context).inflate(R.layout.attribute_item, holder.attributes, false);
        // For a colour attribute the value is parsed as an int colour; if parsing throws, the
        // colour stays 0 and is still applied.
        if (singleAttribute.getType() == AttributeType.COLOR_ENUM) {
            int colorValue = 0;
            try {
                colorValue = Integer.parseInt(singleAttribute.getValue());
            } catch (Exception ignored) {

            }
            ViewHelper.setBackgroundColor(colorValue, attribute.findViewById(R.id.attributeView));
        }
        else if (singleAttribute.getType() == AttributeType.ENUM) {
            // For an ENUM attribute the text shows name and value through a format string; any
            // other type adds the inflated view unchanged.
            TextView valueTextView = (TextView) attribute.findViewById(R.id.valueTextView);
            valueTextView.setText(context.getString(R.string.attribute, singleAttribute.getName(), singleAttribute.getValue()));
        }
        holder.attributes.addView(attribute);
    }

    /**
     * Detaches the tab listener so that tab changes made during a refresh don't trigger
     * switchStatus; it is attached again by initTabs or selectTab.
     */
    public void onRefresh() {
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.tabLayout.setOnTabSelectedListener(null);
        }
    }

    /**
     * Forces a redraw of the fragment's RecyclerView; it does nothing if the fragment has no view
     * yet.
     */
    public void invalidate() {
        View fragmentView = mFragment.getView();
        if (fragmentView != null) {
            fragmentView.findViewById(R.id.recyclerView).invalidate();
        }
    }

    /**
     * Shop mode may request any real status, while customers may only request CANCELED; the ALL
     * pseudo-status is ignored, and so is a status equal to the current one. A confirmation dialog
     * sends the request only when accepted.
     */
    private void switchStatus(final OrderStatus newStatus) {
        if ((mShopMode || newStatus == OrderStatus.CANCELED) && !newStatus.isAll()) {
            if (mOrder.getStatus() != newStatus.getCode()) {
                new WarningDialog()
                        .setText(R.string.change_order_status_msg)
                        .setTextSecond(newStatus.getDisplayNameRes())
                        .setAcceptClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateOrderRequest(newStatus);
                            }
                        })
                        .show(mFragment.getFragmentManager());
            }
        }
    }

    /**
     * In shop mode the chosen tab is highlighted before the server answers; on failure the
     * highlight is reset to the stored status. In customer mode the header is just redrawn.
     */
    private void updateOrderRequest(final OrderStatus newStatus) {
        if (mHeaderViewHolder != null) {
            if (mShopMode) {
                mHeaderViewHolder.selectTab(newStatus.getCode(), mHeaderViewHolder.tabLayout);
            }
            else {
                mHeaderViewHolder.update();
            }
        }
        // A customer cancelling uses its own request; every other change, including a shop
        // cancelling, goes through the generic status update below.
        if (!mShopMode && newStatus == OrderStatus.CANCELED) {
            Corretto.send(new CancelOrderByCustomerRequest(mOrder.getOrderId()), new UiCallback() {
                @Override
                public void onSuccessMainThread(Object response) {
                    // The cancel response isn't read; the status is set locally to CANCELED, which
                    // hides the cancel and pay buttons and the payment status on the next update.
                    int currentStatus = OrderStatus.CANCELED.getCode();
                    mOrder.setStatus(currentStatus);
                    // Views are touched only while the fragment is visible, but the model update,
                    // bus event and message reload happen either way so other screens stay in
                    // sync.
                    if (mFragment.isVisible()) {
                        if (mHeaderViewHolder != null) {
                            mHeaderViewHolder.showOnlyCurrentStatus();
                        }
                        if (mFooterViewHolder != null) {
                            mFooterViewHolder.update();
                        }
                        notifyDataSetChanged();
                    }
                    Bus.instance().post(new OrderStatusEvent(mOrder.getOrderId(), currentStatus));
                    MessageLoader
                            .im()
                            .subjectId(mOrder.getOrderId())
                            .load();
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                    if (mHeaderViewHolder != null) {
                        mHeaderViewHolder.update();
                    }
                }
            });
        }
        else {
            // The request carries the status name, and the new status code is taken from the
            // returned OrderResponse rather than assumed.
            Corretto.send(new UpdateOrderStatusRequest(mOrder.getOrderId(), newStatus.getName()), new UiCallback() {
                @Override
                public void onSuccessMainThread(Object response) {
                    int currentStatus = ((OrderResponse) response).getStatus();
                    mOrder.setStatus(currentStatus);
                    if (mFragment.isVisible()) {
                        if (mHeaderViewHolder != null) {
                            // After the stored status changes, the tab highlight is moved and the
                            // selectable tabs are worked out again for the new position.
                            mHeaderViewHolder.selectCurrentTab();
                            mHeaderViewHolder.disableTabs();
                        }
                        notifyDataSetChanged();
                    }
                    Bus.instance().post(new OrderStatusEvent(mOrder.getOrderId(), currentStatus));
                    MessageLoader
                            .im()
                            .subjectId(mOrder.getOrderId())
                            .load();
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    // The header is reset to the stored status because the optimistic tab
                    // selection made in updateOrderRequest no longer holds.
                    AlertHelper.serverErrorHandle(response);
                    if (mHeaderViewHolder != null) {
                        mHeaderViewHolder.selectCurrentTab();
                    }
                }
            });
        }
    }

    /**
     * Customer action for the delivered button: after confirmation it requests DELIVERED, sets the
     * local status, and refreshes the header and list.
     */
    private void showMarkDeliveredDialog() {
        new WarningDialog()
                .setText(R.string.change_order_status_msg)
                .setTextSecond(OrderStatus.DELIVERED.getDisplayNameRes())
                .setAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Corretto.send(new UpdateOrderStatusRequest(mOrder.getOrderId(), OrderStatus.DELIVERED.getName()), new UiCallback() {
                            @Override
                            public void onSuccessMainThread(Object response) {
                                int currentStatus = OrderStatus.DELIVERED.getCode();
                                mOrder.setStatus(currentStatus);
                                if (mFragment.isVisible()) {
                                    // The refresh is posted to the main looper so it runs after
                                    // the current callback; mHeaderViewHolder is used here without
                                    // a null check.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mShopMode) {
                                                mHeaderViewHolder.selectCurrentTab();
                                            }
                                            mHeaderViewHolder.showOnlyCurrentStatus();
                                            mHeaderViewHolder.update();
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                                Bus.instance().post(new OrderStatusEvent(mOrder.getOrderId(), currentStatus));
                                MessageLoader
                                        .im()
                                        .subjectId(mOrder.getOrderId())
                                        .load();
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                AlertHelper.serverErrorHandle(response);
                            }
                        });
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * First fetches a payment link for the order, then shows it in the pay dialog; a failure only
     * shows the server error.
     */
    private void payOrder() {
        Corretto.send(new PayLinkRequest(mOrder.getOrderId()), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {
                showPayDialog((Link) response);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
            }
        });
    }

    private void showPayDialog(Link response) {
        // When the dialog reports done, the app tells the server the payment succeeded and moves
        // the order to PAYMENT_CHECK locally.
        new PayDialog()
                .setLink(response)
                .setAcceptPayListener(new PayDialog.OnActionListener() {
                    @Override
                    public void done() {
                        // This callback uses onSuccess rather than the main-thread variant, so all
                        // view work below is posted to a main-looper Handler.
                        Corretto.send(new SuccessPaymentRequest(mOrder.getOrderId()), new BaseCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                int currentStatus = OrderStatus.PAYMENT_CHECK.getCode();
                                mOrder.setStatus(currentStatus);
                                if (mFragment.isVisible()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mHeaderViewHolder != null) {
                                                if (mShopMode) {
                                                    mHeaderViewHolder.selectCurrentTab();
                                                }
                                                mHeaderViewHolder.update();
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                                Bus.instance().post(new OrderStatusEvent(mOrder.getOrderId(), currentStatus));
                                MessageLoader
                                        .im()
                                        .subjectId(mOrder.getOrderId())
                                        .load();
                                // Purchase analytics are sent after the status change and the
                                // event, and run whether or not the fragment is visible.
                                Analytics.purchase(mOrder);
                            }

                            @Override
                            public void onFailure(ErrorResponse response) {
                                AlertHelper.serverErrorHandle(response);
                            }
                        });
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * Holds the views of one product row; the fields are filled once and reused whenever the
     * holder is rebound.
     */
    public class ProductItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView productTitleTextView;
        public final TextView productCountTextView;
        public final TextView totalPriceTextView;
        private final TextView priceTextView;
        private final ViewGroup attributes;
        private final Button review;

        public ProductItemViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.productTitleTextView = (TextView) view.findViewById(R.id.productTitleTextView);
            this.productCountTextView = (TextView) view.findViewById(R.id.productCountTextView);
            this.totalPriceTextView = (TextView) view.findViewById(R.id.totalPriceTextView);
            this.priceTextView = (TextView) view.findViewById(R.id.priceTextView);
            this.attributes = (ViewGroup) view.findViewById(R.id.attributesView);
            this.review = (Button) view.findViewById(R.id.reviewButton);
        }

    }

    /**
     * Holds the info footer: delivery, payment, counterpart name and avatar, contacts, location
     * and shop rating. Listeners are set once in init and visibility is recomputed in update.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout deliveryRow;
        private final TextView deliveryType;
        private final TextView paymentType;
        private final TextView paymentTextView;
        private final View paymentStatusContainer;
        private final TextView shopTitleHolder;
        private final ImageView shopImageView;
        private final ImageView shopPaymentMark;
        private final RegularTextView shopTextView;
        private final View arrowImageView;
        private final View message;
        private final View phone;
        private final View location;
        private final LinearLayout items;
        private final View ratingView;
        private final RatingBar ratingBar;
        private final TextView reviewTextView;
        private final LinearLayout paymentContainer;

        public FooterViewHolder(View view) {
            super(view);
            // Registers itself so that shop data arriving later and status callbacks can call
            // update on this holder.
            mFooterViewHolder = this;
            deliveryRow = (LinearLayout) view.findViewById(R.id.deliveryRow);
            deliveryType = (TextView) itemView.findViewById(R.id.deliveryType);
            paymentType = (TextView) itemView.findViewById(R.id.paymentType);
            paymentTextView = (TextView) itemView.findViewById(R.id.paymentTextView);
            paymentStatusContainer = view.findViewById(R.id.paymentStatusContainer);
            shopTitleHolder = (TextView) itemView.findViewById(R.id.shopTitleHolder);
            shopImageView = (ImageView) view.findViewById(R.id.shopImageView);
            shopPaymentMark = (ImageView) view.findViewById(R.id.shopPaymentMark);
            shopTextView = (RegularTextView) view.findViewById(R.id.shopTextView);
            arrowImageView = view.findViewById(R.id.arrowImageView);
            message = view.findViewById(R.id.message);
            phone = view.findViewById(R.id.phone);
            location = view.findViewById(R.id.location);
            items = (LinearLayout) view.findViewById(R.id.items);
            ratingView = view.findViewById(R.id.ratingView);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            reviewTextView = (TextView) view.findViewById(R.id.reviewTextView);
            paymentContainer = (LinearLayout) view.findViewById(R.id.paymentContainer);

            init();
        }

        /**
         * Runs once per holder creation: it labels the counterpart row, subscribes to shop and
         * review data, and installs click handlers that read mShop and mOrder at click time.
         */
        private void init() {
            if (mShopMode) {
                shopTitleHolder.setText(R.string.customer);
                arrowImageView.setVisibility(View.GONE);
            }
            else {
                shopTitleHolder.setText(R.string.seller);
                arrowImageView.setVisibility(View.VISIBLE);
            }

            // Watches the review summary for the order's shop; a total of zero shows the plain
            // reviews label, otherwise a plural count string.
            new Watcher<ObjectOfReview>(Path.SHOP, Path.REVIEWED_OBJECT, Path.id(mOrder.getShopId())) {
                @Override
                public void onData(@NonNull ObjectOfReview data) {
                    ratingBar.setRating(data.getRating());
                    if (data.getTotalCount() == 0) {
                        reviewTextView.setText(R.string.reviews);
                    }
                    else {
                        reviewTextView.setText(ViewHelper.pluralString(R.plurals.review, data.getTotalCount()));
                    }
                }
            }.read(this);
            // The rating bar is display-only here; taps are handled by the surrounding ratingView,
            // which opens the shop's reviews.
            ratingBar.setFocusable(false);

            ratingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFragment.startActivity(ReviewsActivity.buildIntent(mFragment.getActivity(),
                            ObjectOfReview.Type.SHOP,
                            mOrder.getShopId()));
                }
            });
            // Shop data arrives asynchronously; storing it in mShop before calling update lets the
            // contact and location rows appear once it loads.
            Reactive.
                    read(mFragment,
                            new Watcher<ShopResponse>(Path.SHOP, Path.id(mOrder.getShopId())) {
                                @Override
                                public void onData(@NonNull ShopResponse data) {
                                    mShop = data;
                                    if (mFooterViewHolder != null) {
                                        mFooterViewHolder.update();
                                    }
                                }
                            });

            // Opens a map fragment for the current mShop on the activity's container and adds it
            // to the back stack; the commit allows state loss, so it still works after state has
            // been saved.
            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment
                            .getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, MapFragment.newInstance(mShop))
                            .addToBackStack(MapFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            });
            // Only customers can tap the whole footer to open the shop; the activity null check
            // skips the tap if the fragment is detached.
            if (!mShopMode) {
                View.OnClickListener goToShop = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Activity activity = mFragment.getActivity();
                        if (activity != null) {
                            activity.startActivity(ShopActivity.buildIntent(activity,
                                    mOrder.getShopId()));
                        }
                    }
                };
                itemView.setOnClickListener(goToShop);
            }

            // Dials the shop's phone through a tel URI; any exception thrown while building or
            // starting the intent is printed and swallowed.
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mShop.getPhone(), null));
                        mFragment.getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The message view and payment container are hidden on creation and never shown again
            // by this adapter.
            message.setVisibility(View.GONE);
            paymentContainer.setVisibility(View.GONE);
        }

        /**
         * Recomputes everything that depends on mShop or on the order status; it is called on
         * bind, when shop data arrives and after a customer cancel.
         */
        public void update() {
            OrderInfo orderInfo = mOrderInfo;
            Context context = itemView.getContext();
            // The items view needs both customer mode and loaded shop data.
            items.setVisibility(!mShopMode && mShop != null ? View.VISIBLE : View.GONE);
            if (mShop != null && !Utils.isEmpty(mShop.getPhone())) {
                phone.setVisibility(View.VISIBLE);
            }
            else {
                phone.setVisibility(View.GONE);
            }

            // Location shows only for a loaded shop whose country code differs from CHINA's;
            // without any address it stays visible but is disabled and drawn at 30% alpha.
            if (mShop != null && !FeedCountry.CHINA.getCode().equals(mShop.getCountry())) {
                location.setVisibility(View.VISIBLE);
                boolean hasAddress = (mShop != null && mShop.getAddressList() != null && mShop.getAddressList().size() > 0);
                location.setEnabled(hasAddress);
                location.setAlpha(hasAddress ? 1f : 0.3f);
            }
            else {
                location.setVisibility(View.GONE);
            }

            // Type 2 is shown as courier delivery with an arrow and a clickable row that opens the
            // order's address fragment; any other value is shown as pickup with the arrow, ripple
            // and click removed, so a recycled row keeps no stale handler.
            if (orderInfo.getDeliveryType() == 2) {
                deliveryType.setText(R.string.courier_delivery);
                ViewHelper.setDrawableRight(deliveryType, R.drawable.leftarrow_middle);
                deliveryRow.setBackgroundResource(R.drawable.ripple_selector);
                deliveryRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment
                                .getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, AddressFragment.newInstance(mOrder))
                                .addToBackStack(AddressFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                });
            }
            else {
                deliveryType.setText(R.string.pickup);
                ViewHelper.setDrawableRight(deliveryType, 0);
                deliveryRow.setBackgroundResource(0);
                deliveryRow.setOnClickListener(null);
            }

            // Payment type 1 is labelled cash and every other value card.
            StringBuilder payment = new StringBuilder();
            if (orderInfo.getPaymentType() == 1) {
                payment.append(context.getString(R.string.cash));
            }
            else {
                payment.append(context.getString(R.string.card));
            }
            // Online-paid orders that aren't cancelled show a payment stage: NEW means awaiting
            // payment, PAYMENT_CHECK means checking, and any other status counts as paid.
            if (mOrder.isOnlinePayment() && mOrder.getStatus() != OrderStatus.CANCELED.getCode()) {
                paymentStatusContainer.setVisibility(View.VISIBLE);
                int paymentStatusTextRes, imageId;
                switch (OrderStatus.getStatus(mOrder.getStatus())) {
                    case NEW:
                        paymentStatusTextRes = R.string.order_pending_payment;
                        imageId = R.drawable.waiting_14dip;
                        break;
                    case PAYMENT_CHECK:
                        paymentStatusTextRes = R.string.order_payment_check;
                        imageId = R.drawable.check_14dip;
                        break;
                    default:
                        paymentStatusTextRes = R.string.order_paid;
                        imageId = R.drawable.done_14dip;
                }
                paymentTextView.setText(paymentStatusTextRes);
                paymentTextView.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
            }
            else {
                paymentStatusContainer.setVisibility(View.GONE);
            }
            paymentType.setText(payment.toString());
            shopTextView.setText(mOrder.getName(mShopMode));
            // The online payment mark appears only to customers, and only once the loaded shop
            // reports online payment.
            shopPaymentMark.setVisibility((mShopMode || mShop == null || !mShop.hasOnlinePayment()) ? View.GONE : View.VISIBLE);
            // The counterpart's circular avatar is loaded under the order id, using the same
            // shopMode choice as the displayed name.
            Ideality
                    .id(mOrder.getOrderId())
                    .with(mFragment)
                    .url(mOrder.getAvatarUrls(mShopMode))
                    .notLoadedImageId(mOrder.getAvatarId(mShopMode))
                    .circle()
                    .size(mCartShopImageSize)
                    .load(shopImageView);
        }
    }

    /**
     * Header row: order number, date, count, total and the status controls; in shop mode a
     * five-tab strip, otherwise a progress bar with text plus cancel, pay and delivered buttons.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView orderStatusTextView;
        private final LinearLayout orderStatusView;
        private final View deliveredButton;
        public final TabLayout tabLayout;
        public final TextView id;
        public final TextView date;
        public final TextView count;
        public final TextView price;
        private final RegularButton payOrderButton;
        public final RegularButton cancelTheOrderButton;

        public HeaderViewHolder(View view) {
            super(view);
            // Registers itself before init so that callbacks triggered from init, and later server
            // responses, can reach this holder.
            mHeaderViewHolder = this;
            orderStatusTextView = (TextView) view.findViewById(R.id.orderStatusTextView);
            orderStatusView = (LinearLayout) view.findViewById(R.id.orderStatusView);
            deliveredButton = view.findViewById(R.id.deliveredButton);
            tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
            id = (TextView) view.findViewById(R.id.idTextView);
            date = (TextView) view.findViewById(R.id.dateTextView);
            count = (TextView) view.findViewById(R.id.countTextView);
            price = (TextView) view.findViewById(R.id.priceTextView);
            this.payOrderButton = (RegularButton) view.findViewById(R.id.payOrderButton);
            cancelTheOrderButton = (RegularButton) view.findViewById(R.id.cancelTheOrderButton);
            init();
        }

        /**
         * Wires the three action buttons, shows either the tab strip or the progress views by
         * mode, then sets up the tabs or draws the customer progress.
         */
        private void init() {
            Tracer.print("mShopMode = " + mShopMode);
            cancelTheOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchStatus(OrderStatus.CANCELED);
                }
            });


            deliveredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMarkDeliveredDialog();
                }
            });

            payOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payOrder();
                }
            });

            ViewHelper.setVisible(orderStatusTextView, !mShopMode);
            ViewHelper.setVisible(tabLayout, mShopMode);
            ViewHelper.setVisible(orderStatusView, !mShopMode);

            // Tab setup is posted to the TabLayout so it runs once the view is attached. Inside
            // it, the tab highlight is posted again so it runs after the custom tab views exist,
            // while disableTabs runs right away on the new tabs.
            if (mShopMode) {
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        initTabs();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                selectCurrentTab();
                            }
                        });
                        disableTabs();
                    }
                });
            }
            else {
                showOnlyCurrentStatus();
            }
        }

        /**
         * Rebuilds the five tabs with the listener detached so that adding tabs can't trigger
         * switchStatus; the listener is attached again only after the custom tab views are in
         * place.
         */
        private void initTabs() {
            Tracer.print("mShopMode = " + mShopMode);
            tabLayout.setOnTabSelectedListener(null);
            tabLayout.removeAllTabs();
            for (int i = 0; i < 5; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(getTabName(i)));
            }
            ViewHelper.setCustomTabView(tabLayout, R.layout.layout_colorized_tab);
            tabLayout.setOnTabSelectedListener(mTabSelectedListener);
            Tracer.print("getTabCount = " + tabLayout.getTabCount());
        }

        /**
         * Walks the tab strip, which is the TabLayout's first child, and enables or blocks each
         * tab based on the stored status's tab position.
         */
        private void disableTabs() {
            LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
            OrderStatus status = OrderStatus.getStatus(mOrder.getStatus());
            int tabPosition = status.getTab();

            // The first three tests together mean i equals tabPosition + 1. Example: with the
            // status on tab 1, tab 2 stays enabled unless it is the delivered tab or the order is
            // an unpaid online order in NEW or PAYMENT_CHECK; the canceled tab is always enabled;
            // every other tab is blocked.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {

                // Only the next status (except delivery and unpaid online orders) and cancellation stay selectable
                if (tabPosition != i
                        && i >= tabPosition
                        && i <= tabPosition + 1
                        && i != OrderStatus.DELIVERED.getTab()
                        && (!mOrder.isOnlinePayment()
                                || status != OrderStatus.NEW && status != OrderStatus.PAYMENT_CHECK)
                        || i == OrderStatus.CANCELED.getTab()) {
                    TextView view = (TextView) tabStrip.getChildAt(i).findViewById(android.R.id.text1);
                    view.setEnabled(true);
                    tabStrip.getChildAt(i).setOnTouchListener(null);
                }
                else {
                    TextView view = (TextView) tabStrip.getChildAt(i).findViewById(android.R.id.text1);
                    view.setEnabled(false);
                    // A blocked tab gets a touch listener that consumes every event, so it can't
                    // be selected; enabled tabs have it cleared again.
                    tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            }
        }

        /**
         * Any tab click is turned into a status request; positions with no mapping become ALL,
         * which switchStatus ignores.
         */
        private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayoutListener() {
            @Override
            public void onTabClicked(TabLayout.Tab tab) {
                switchStatus(getOrderStatus(tab.getPosition()));
            }
        };

        /**
         * Positions 1 to 4 have fixed labels; position 0 and any other value show "new" to the
         * shop and "in process" to the customer.
         */
        private int getTabName(int position) {
            switch (position) {
                case 1:
                    return R.string.order_confirmed;
                case 2:
                    return R.string.order_in_transit;
                case 3:
                    return R.string.order_delivered;
                case 4:
                    return R.string.order_canceled;
                default:
                    return mShopMode ? R.string.order_new : R.string.order_in_process;
            }
        }

        /**
         * Customer-only progress: the label comes from the status's tab, and each of the four
         * segments up to that tab gets the status colour while the rest get black_alpha. Example:
         * tab 2 colours segments 0 to 2 and dims segment 3.
         */
        private void showOnlyCurrentStatus() {
            if (!mShopMode) {
                OrderStatus status = OrderStatus.getStatus(mOrder.getStatus());
                orderStatusTextView.setText(getTabName(status.getTab()));
                for (int i = 0; i < 4; i++) {
                    if (status.getTab() >= i) {
                        orderStatusView.getChildAt(i).setBackgroundResource(status.getColor());
                    }
                    else {
                        orderStatusView.getChildAt(i).setBackgroundResource(R.color.black_alpha);
                    }
                }
            }
        }

        /**
         * Inverse of the tab layout: positions 0 to 4 map to NEW, CONFIRMED, IN_TRANSIT, DELIVERED
         * and CANCELED, and any other value to ALL.
         */
        @NonNull
        private OrderStatus getOrderStatus(int tabPosition) {
            OrderStatus newStatus;
            switch (tabPosition) {
                case 0:
                    newStatus = OrderStatus.NEW;
                    break;
                case 1:
                    newStatus = OrderStatus.CONFIRMED;
                    break;
                case 2:
                    newStatus = OrderStatus.IN_TRANSIT;
                    break;
                case 3:
                    newStatus = OrderStatus.DELIVERED;
                    break;
                case 4:
                    newStatus = OrderStatus.CANCELED;
                    break;
                default:
                    newStatus = OrderStatus.ALL;
            }
            return newStatus;
        }

        /**
         * Moves the highlight back to the tab of the status stored in mOrder.
         */
        private void selectCurrentTab() {
            this.selectTab(mOrder.getStatus(), tabLayout);
        }

        /**
         * Paints the tab of the given status with its colour and every other tab transparent, then
         * selects that tab; tabs whose text view has no GradientDrawable background are left
         * unpainted.
         */
        private void selectTab(int currentStatus, TabLayout tabLayout) {
            OrderStatus current = OrderStatus.getStatus(currentStatus);

            LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (current.getTab() == i) {
                    TextView view = (TextView) tabStrip.getChildAt(i).findViewById(android.R.id.text1);
                    GradientDrawable bgShape = (GradientDrawable) view.getBackground();
                    if (bgShape != null) {
                        int colorFrom = ViewHelper.getColor(current.getColor());
                        // The YIQ contrast check picks dark text on a light status colour and
                        // white text on a dark one.
                        boolean isSelectedLight = ViewHelper.getContrastYIQ(colorFrom);
                        bgShape.setColor(colorFrom);
                        int colorTextTo = isSelectedLight ? ViewHelper.getColor(R.color.text_color) : ViewHelper.getColor(R.color.white);
                        view.setTextColor(colorTextTo);
                    }
                }
                else {
                    TextView view = (TextView) tabStrip.getChildAt(i).findViewById(android.R.id.text1);
                    GradientDrawable bgShape = (GradientDrawable) view.getBackground();
                    if (bgShape != null) {
                        bgShape.setColor(ViewHelper.getColor(android.R.color.transparent));
                        view.setTextColor(ViewHelper.getColorStateList(R.drawable.text_view_enabled));
                    }
                }
            }
            // The listener is detached around select so that highlighting a tab in code doesn't
            // send another status request; if the tab is already selected the listener is left as
            // it is.
            TabLayout.Tab tab = tabLayout.getTabAt(current.getTab());
            if (tab != null && !tab.isSelected()) {
                tabLayout.setOnTabSelectedListener(null);
                tab.select();
                tabLayout.setOnTabSelectedListener(mTabSelectedListener);
            }
        }

        /**
         * Redraws the fields that depend on status or role; it is safe to call repeatedly and is
         * used after each status change.
         */
        public void update() {
            final OrderHeader orderHeader = mOrderHeader;

            // The delivered button is for customers only, while the order is IN_TRANSIT or
            // SHIPPING.
            ViewHelper.setVisible(deliveredButton, !mShopMode && (mOrder.getStatus() == OrderStatus.IN_TRANSIT.getCode() || mOrder.getStatus() == OrderStatus.SHIPPING.getCode()));

            count.setText(mFragment.getResources().getQuantityString(R.plurals.count_items, mOrder.getTotalItems(), mOrder.getTotalItems()));
            date.setText(orderHeader.getTimestamp());
            id.setText(orderHeader.getOrderNum());
            // The total shown depends on whether the app user is a seller, not on shopMode.
            ViewHelper.setAmount(price,
                    App.getInstance().isSeller() ? orderHeader.getSellerTotalPrice() : orderHeader.getBuyerTotalPrice(),
                    true);
            // Customers can cancel only NEW orders; the pay button also requires online payment,
            // so both buttons disappear once the status moves past NEW.
            ViewHelper.setVisible(cancelTheOrderButton,
                    !mShopMode && mOrder.getStatus() == OrderStatus.NEW.getCode());
            ViewHelper.setVisible(payOrderButton,
                    !mShopMode && mOrder.isOnlinePayment() && mOrder.getStatus() == OrderStatus.NEW.getCode());
        }
    }
}
