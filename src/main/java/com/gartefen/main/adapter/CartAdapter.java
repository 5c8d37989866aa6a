/*
 * Renders the cart as one flat list, mData, where each shop contributes product rows, delivery and
 * payment choosers, an optional address preview and a summary, under a sticky header keyed on the
 * shop id. mDataMap maps shop ids to CartItem so holders can reach a shop's summary and parts.
 * Addresses and anonymous contact details pass through the reactive Data store, and Watchers push
 * changes back into views. Checkout starts on the summary row: check validates, an optional
 * comment prompt follows, then the request leads to a payment link and PayDialog or to a
 * completion dialog, and the shop's rows are removed.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.OrderActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.dialog.PayDialog;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.fragment.AddAddressFragment;
import com.gartefen.main.fragment.AddressListSelectFragment;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.AttributeType;
import com.gartefen.main.model.CartItem;
import com.gartefen.main.model.Link;
import com.gartefen.main.model.Refreshable;
import com.gartefen.main.model.cart.AddressPreview;
import com.gartefen.main.model.cart.CartData;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.cart.ProductItem;
import com.gartefen.main.model.cart.ShopHeader;
import com.gartefen.main.model.cart.Summary;
import com.gartefen.main.model.request.CartCommentRequest;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.cart.CheckoutRequest;
import com.gartefen.main.model.request.cart.PayLinkRequest;
import com.gartefen.main.model.request.cart.SetDeliveryTypeRequest;
import com.gartefen.main.model.request.cart.SetPaymentTypeRequest;
import com.gartefen.main.model.request.cart.SuccessPaymentRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.SkuResponse;
import com.gartefen.main.storage.CartStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Route;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.MessageLoader;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.AlertDialogTextView;
import com.gartefen.main.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.truenight.utils.Utils;

/**
 * Row order in mData decides both display order and header grouping, so rows of one shop must stay
 * next to each other for the sticky header to span them.
 */
public class CartAdapter extends RecyclerView.Adapter<ViewHolder<CartData>> implements StickyRecyclerHeadersAdapter<CartAdapter.ShopHeaderViewHolder> {

    /**
     * Host fragment; it supplies the fragment manager for dialogs, the lifecycle for Watchers and
     * image loads, and, on some checkout failures, must be Refreshable.
     */
    protected final Fragment mFragment;
    /**
     * Flat row list; positions passed to notifyItem* calls are indexes into this list, so each
     * insert or remove must be followed by the matching notify at the index it had.
     */
    protected final List<CartData> mData = new ArrayList<>();
    /**
     * Shop id to CartItem; entries are removed when a shop's cart is removed, and an empty map is
     * what triggers onEmpty.
     */
    private final Map<String, CartItem> mDataMap;
    /**
     * May be null; every call on it is null-checked.
     */
    private final OnLoadListener mListener;
    /**
     * Shop id to header data; ShopHeaderViewHolder.bind looks up each non-empty shop id here and
     * expects an entry.
     */
    private Map<String, ShopHeader> mShopNameMap;

    /**
     * Leaves mDataMap, mListener and mShopNameMap null and adds no rows, so getItemCount reports
     * 0.
     */
    public CartAdapter(Fragment fragment) {
        mFragment = fragment;
        mDataMap = null;
        mListener = null;
    }

    public CartAdapter(Fragment fragment, Map<String, CartItem> data, Map<String, ShopHeader> shopNameMap, OnLoadListener listener) {
        mFragment = fragment;
        mDataMap = data;
        mListener = listener;
        mShopNameMap = shopNameMap;

        // Leading row placed before every shop's rows; view type 0 in onCreateViewHolder maps to
        // the empty HeaderViewHolder.
        mData.add(new CartData(0, "", ""));

        // Appends each shop's rows in map iteration order, then slots an address preview in right
        // after that shop's delivery row when courier delivery is selected.
        for (CartItem item : mDataMap.values()) {
            mData.addAll(item.getCartDataList());
            showAddresses(item);
        }
        // For signed-in users, copies each shop's selected address from the profile into
        // CART/<shop>/ADDRESS, where AddressViewHolder watchers read it; anonymous users use
        // ANONYMOUS_ADDRESS instead.
        if (!Credentials.isAnonymous()) {
            new Watcher<ProfileResponse>(Path.PROFILE) {
                @Override
                public void onData(@NonNull ProfileResponse data) {
                    for (CartItem cartItem : mDataMap.values()) {
                        String addressId = cartItem.getSelectedAddressId();
                        if (addressId != null) {
                            Data.save(data.getAddressById(addressId), Path.CART, Path.id(cartItem.getShopId()), Path.ADDRESS);
                        } else {
                            Data.remove(Path.CART, Path.id(cartItem.getShopId()), Path.ADDRESS);
                        }
                    }
                    // Releases after the first delivery, so the profile is copied once rather than
                    // on every later profile change.
                    release();
                }
            }.read(mFragment);
        }
    }

    /**
     * Inserts the address preview only for courier delivery, directly after the delivery row: if
     * the delivery row sits at index 5, the preview goes to 6 and later rows shift by one. Returns
     * whether it inserted.
     */
    public boolean showAddresses(CartItem item) {
        if (item.getDeliveryType().getCurrent() == Cart.DELIVERY_COURIER) {
            // The index is taken before inserting, so the delivery row must already be in mData.
            int pos = mData.indexOf(item.getDeliveryType()) + 1;
            mData.add(pos, item.getAddressPreview());
            notifyItemInserted(pos);

            return true;
        }

        return false;
    }

    /**
     * Returns true whenever pickup is current, whether or not a preview row was present to remove.
     */
    public boolean hideAddresses(CartItem item) {
        if (item.getDeliveryType().getCurrent() == Cart.DELIVERY_PICKUP) {
            int pos = mData.indexOf(item.getAddressPreview());
            // No preview row exists when courier was never selected, so indexOf gives -1 and
            // nothing is removed or notified.
            if (pos >= 0) {
                mData.remove(item.getAddressPreview());
                notifyItemRemoved(pos);
            }

            return true;
        }

        return false;
    }

    /**
     * Used after the delivery type changes: courier adds the preview; otherwise hideAddresses
     * removes it when pickup is current.
     */
    public void showOrHideAddresses(CartItem item) {
        if (!showAddresses(item)) {
            hideAddresses(item);
        }
    }

    /**
     * Rows with the same shop id give the same hash and so share one sticky header; the id is
     * passed straight to ViewHelper.hashCode.
     */
    @Override
    public long getHeaderId(int position) {
        String shopId = mData.get(position).getShopId();
        return ViewHelper.hashCode(shopId);
    }

    @Override
    public ShopHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_shop_header_item, parent, false);
        return new ShopHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ShopHeaderViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // Returns 0 when mData is null; mData is final and initialised, so in practice this is its
        // size.
        return mData != null ? mData.size() : 0;
    }

    /**
     * View types 0, 1, 2, 5, 7 and 8 map to header, product, delivery, payment, summary and
     * address rows; any other type returns null.
     */
    @Override
    public ViewHolder<CartData> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case 1:
                View cartProductView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_product_item, parent, false);
                holder = new ProductItemViewHolder(cartProductView);
                break;
            case 2:
                View deliveryTypeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_delivery, parent, false);
                holder = new DeliveryTypeViewHolder(deliveryTypeView);
                break;
            case 5:
                View paymentTypeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_payment, parent, false);
                holder = new PaymentTypeViewHolder(paymentTypeView);
                break;
            case 7:
                View cartSummaryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_summary, parent, false);
                holder = new SummaryViewHolder(cartSummaryView);
                break;
            case 8:
                View cartAddressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_address_preview, parent, false);
                holder = new AddressViewHolder(cartAddressView);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<CartData> holder, int position) {
        holder.bind(mData.get(position));
    }

    /**
     * Shows the selected delivery address for one shop, or a not-selected placeholder, and opens
     * address selection on tap.
     */
    public class AddressViewHolder extends ViewHolder<CartData> {

        /**
         * The live subscription for this holder; kept across binds so rebinding the same shop does
         * not subscribe twice.
         */
        public Watcher<?> watcher;
        public final View addressView;
        public final TextView name;
        public final TextView postal;
        public final TextView country;
        public final View countryView;
        public final TextView state;
        public final View stateView;
        public final TextView city;
        public final TextView line;
        public final TextView phone;
        public final View notSelected;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.addressView);
            name = (TextView) itemView.findViewById(R.id.nameTextView);
            postal = (TextView) itemView.findViewById(R.id.postalTextView);
            country = (TextView) itemView.findViewById(R.id.countryTextView);
            countryView = itemView.findViewById(R.id.countryView);
            state = (TextView) itemView.findViewById(R.id.stateTextView);
            stateView = itemView.findViewById(R.id.stateView);
            city = (TextView) itemView.findViewById(R.id.cityTextView);
            line = (TextView) itemView.findViewById(R.id.addressTextView);
            phone = (TextView) itemView.findViewById(R.id.phoneTextView);
            notSelected = itemView.findViewById(R.id.notSelectedView);
        }

        /**
         * The cast assumes view type 8 rows always hold an AddressPreview.
         */
        @Override
        public void bind(CartData data) {
            final AddressPreview addressPreview = (AddressPreview) data;

            // (re)subscribe only when there is no watcher yet or it watches another shop's address
            if (watcher == null || !Route.equal(watcher.route(),
                    Route.toList(Path.CART, Path.id(addressPreview.getShopId()), Path.ADDRESS))
                    && !Credentials.isAnonymous()) {
                // && binds tighter than || in the condition above, so an anonymous user only gets
                // here when no watcher exists yet, while a signed-in user also gets here when the
                // bound shop changed, which is why the old watcher is released first.
                if (!Credentials.isAnonymous()) {
                    if (watcher != null) {
                        watcher.release();
                    }
                    watcher = new Watcher<Address>(Path.CART, Path.id(addressPreview.getShopId()), Path.ADDRESS) {
                        @Override
                        public void onDataChanged(@Nullable Address data) {
                            update(data);
                        }
                    }.watch(mFragment);
                } else {
                    watcher = new Watcher<Address>(Path.ANONYMOUS_ADDRESS) {
                        @Override
                        public void onDataChanged(@Nullable Address data) {
                            update(data);
                        }
                    }.watch(mFragment);
                }
            }

            // Re-set on every bind so a recycled holder opens the address list for the shop it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressList(addressPreview.getShopId());
                }
            });
        }

        /**
         * A null address, for instance after Data.remove on the shop's address path, swaps the
         * address block for the not-selected view.
         */
        public void update(Address address) {
            if (address != null) {
                name.setText(address.getFullname());
                postal.setText(address.getPostal());
                // Country and state rows collapse when their value is empty, so the layout does
                // not show blank lines.
                countryView.setVisibility(Utils.safe(address.getCountry()).isEmpty() ? View.GONE : View.VISIBLE);
                country.setText(address.getCountry());
                stateView.setVisibility(Utils.safe(address.getState()).isEmpty() ? View.GONE : View.VISIBLE);
                state.setText(address.getState());
                city.setText(address.getCity());
                line.setText(address.getLine());
                phone.setText(address.getPhone());
                addressView.setVisibility(View.VISIBLE);
                notSelected.setVisibility(View.GONE);
            } else {
                notSelected.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Summary row of one shop: totals, comment, anonymous contact fields and the checkout button
     * that starts the whole checkout flow.
     */
    public class SummaryViewHolder extends ViewHolder<CartData> {

        @BindView(R.id.summaryPriceTextView)
        TextView summaryPriceTextView;
        @BindView(R.id.checkoutButton)
        Button checkoutButton;
        @BindView(R.id.productCountTextView)
        TextView productCountTextView;
        @BindView(R.id.secureView)
        View secureView;
        @BindView(R.id.commentView)
        View commentView;
        @BindView(R.id.commentTextView)
        TextView commentTextView;
        @BindView(R.id.emailTextView)
        TextView emailTextView;
        @BindView(R.id.emailView)
        View emailView;
        @BindView(R.id.phoneTextView)
        TextView phoneTextView;
        @BindView(R.id.phoneView)
        View phoneView;
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.nameView)
        View nameView;
        @BindView(R.id.anonymousInfo)
        View anonymousInfo;

        /**
         * Fields are filled by ButterKnife.bind; the anonymous-only setup happens once per holder,
         * not per bind.
         */
        public SummaryViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            if (Credentials.isAnonymous()) {

                final Context context = view.getContext();

                // Formats the phone number as it is shown; checkout later strips everything but
                // digits from the stored value.
                phoneTextView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

                // Saving name, phone or email through the dialogs below writes to Data, and these
                // watchers copy the new value into the text views.
                setAnonymousWatchers();

                anonymousInfo.setVisibility(View.VISIBLE);
                phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPhone(context);
                    }
                });
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addName(context);
                    }
                });
                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addEmail(context);
                    }
                });
            } else {
                anonymousInfo.setVisibility(View.GONE);
            }
        }

        /**
         * Registers the three watchers together against the fragment, one per anonymous contact
         * field, each writing its string into the matching text view.
         */
        public void setAnonymousWatchers() {
            Reactive.watch(mFragment,
                    new Watcher<String>(Path.ANONYMOUS_NAME)
                            .doOnData(new OnData<String>() {
                                @Override
                                public void get(String data) {
                                    nameTextView.setText(data);
                                }
                            }),
                    new Watcher<String>(Path.ANONYMOUS_PHONE)
                            .doOnData(new OnData<String>() {
                                @Override
                                public void get(String data) {
                                    phoneTextView.setText(data);
                                }
                            }),
                    new Watcher<String>(Path.ANONYMOUS_EMAIL)
                            .doOnData(new OnData<String>() {
                                @Override
                                public void get(String data) {
                                    emailTextView.setText(data);
                                }
                            }));
        }

        @Override
        public void bind(CartData data) {
            final Summary summary = (Summary) data;
            // The summary's shop id must be present in mDataMap, because update reads
            // cartItem.isOnlinePayment without a null check.
            CartItem cartItem = mDataMap.get(summary.getShopId());

            update(summary, cartItem);
        }

        /**
         * Repaints every field and replaces the click listeners, so a recycled holder acts on the
         * summary it now shows.
         */
        public void update(final Summary summary, final CartItem cartItem) {

            final Context context = itemView.getContext();
            String comment = summary.getComment();
            // A null or empty comment shows the order_comment prompt string instead of blank text.
            if (comment == null || comment.isEmpty()) {
                commentTextView.setText(R.string.order_comment);
            } else {
                commentTextView.setText(comment);
            }
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addComment(context, summary);
                }
            });
            // The quantity picks the plural form and also fills the format argument, e.g. 3 gives
            // the form for three items with 3 inserted.
            productCountTextView.setText(
                    context.getResources().getQuantityString(R.plurals.count_items, summary.getProductCount(), summary.getProductCount()));
            secureView.setVisibility(summary.hasOnlinePayment() ? View.VISIBLE : View.GONE);
            ViewHelper.setAmount(summaryPriceTextView, summary.getSummary(), true);

            // Online payment labels the button as going to payment; otherwise it is a plain
            // checkout.
            checkoutButton.setText(cartItem.isOnlinePayment() ? R.string.go_to_payment : R.string.checkout);
            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty shop id ignore taps.
                    if (!TextUtils.isEmpty(summary.getShopId())) {
                        // Disabled before validation so repeated taps cannot start two checkouts;
                        // each path below that ends the attempt turns it back on.
                        checkoutButton.setEnabled(false);
                        // check(String) is true only when every requirement passes; on failure it
                        // has already shown a toast and, for anonymous users, possibly an input
                        // dialog.
                        if (check(summary.getShopId())) {

                            String comment = summary.getComment();
                            // Without a comment the user is warned first: accepting checks out as
                            // is, declining re-enables the button and opens the comment dialog.
                            if (TextUtils.isEmpty(comment)) {
                                new WarningDialog()
                                        .setText(R.string.add_order_comment_warning)
                                        .setButtonText(R.string.by_without_comments)
                                        .setAcceptClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkout(summary);
                                            }
                                        })
                                        .setDeclineClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkoutButton.setEnabled(true);
                                                addComment(v.getContext(), summary);
                                            }
                                        })
                                        .show(mFragment.getFragmentManager());
                            } else {
                                checkout(summary);
                            }
                        } else {
                            checkoutButton.setEnabled(true);
                        }
                    }
                }
            });
        }

        /**
         * Sends the checkout request, adding anonymous registration details when needed, then
         * branches on whether the order is paid online.
         */
        public void checkout(final Summary summary) {

            Request<OrderResponse> checkoutRequest = getCheckoutRequest(summary);
            // Anonymous orders carry registerInfo with the stored address, phone, email and name
            // so the server can register the buyer.
            if (Credentials.isAnonymous()) {
                JsonObject jo = new JsonObject();
                jo.add("userProfileAddress", Json.toJsonTree(Data.get(Path.ANONYMOUS_ADDRESS)));
                // Keeps digits only: a stored "(12) 345-67" is sent as "1234567"; a missing phone
                // stays null via replaceAll.
                jo.addProperty("phoneNumber", replaceAll((String) Data.get(Path.ANONYMOUS_PHONE), "[^0-9]", ""));
                jo.addProperty("email", (String) Data.get(Path.ANONYMOUS_EMAIL));
                jo.addProperty("name", (String) Data.get(Path.ANONYMOUS_NAME));
                checkoutRequest.addProperty("registerInfo", jo);
            }

            Corretto.send(checkoutRequest, new UiCallback<OrderResponse>() {
                @Override
                public void onSuccess(OrderResponse result) {
                    // After an anonymous checkout the session is called before handing the result
                    // on to super.onSuccess and so to the main-thread handler.
                    if (Credentials.isAnonymous()) {
                        Corretto.session();
                    }
                    super.onSuccess(result);
                }

                @Override
                public void onSuccessMainThread(final OrderResponse orderResponse) {
                    final String userId = orderResponse.getUserId();
                    final String interlocutorId = orderResponse.getShopId();
                    final String orderId = orderResponse.getOrderId();

                    // The checkout event is recorded for both payment kinds; the purchase event
                    // comes later, after payment is accepted or, for offline payment, right away.
                    Analytics.checkout(orderResponse);

                    // Online payment fetches a pay link and shows PayDialog; the listener's onLoad
                    // and onLoaded or onEmpty bracket that request.
                    if (orderResponse.isOnlinePayment()) {
                        if (mListener != null) {
                            mListener.onLoad();
                        }
                        Corretto.send(new PayLinkRequest(orderId), new UiCallback<Link>() {
                            @Override
                            public void onSuccessMainThread(final Link response) {
                                showPayDialog(response, orderId, userId, interlocutorId, orderResponse);
                                if (mListener != null) {
                                    // removeCart below runs before this callback arrives, so if
                                    // this was the only shop, the map is already empty and onEmpty
                                    // is reported.
                                    if (mDataMap.isEmpty()) {
                                        mListener.onEmpty();
                                    } else {
                                        mListener.onLoaded();
                                    }
                                }
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                AlertHelper.serverErrorHandle(response);
                                // Without a pay link the order still exists, so the
                                // payment-canceled dialog still lets the user open it.
                                onPaymentCanceled(userId, interlocutorId, orderId);
                                if (mListener != null) {
                                    if (mDataMap.isEmpty()) {
                                        mListener.onEmpty();
                                    } else {
                                        mListener.onLoaded();
                                    }
                                }
                            }
                        });
                    } else {
                        // Offline payment is complete at this point, so the completion dialog and
                        // purchase event follow at once.
                        orderCompleted(userId, interlocutorId, orderId);
                        Analytics.purchase(orderResponse);
                    }

                    // The shop's rows go away in both branches, whatever the pay-link request
                    // later returns.
                    removeCart(summary.getShopId());
                    checkoutButton.setEnabled(true);

                    // Loads the messages for the new order, keyed by its id.
                    MessageLoader.im().subjectId(orderId).load();
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    // Re-enabled first so the user can retry after the error is shown.
                    checkoutButton.setEnabled(true);
                    AlertHelper.serverErrorHandle(response);
                    // These error kinds leave the list as it is; any other error reloads the cart
                    // through the fragment.
                    switch (response.getType()) {
                        case ADDRESS_MISSING:
                        case DELIVERY_TYPE_MISSING:
                        case PAYMENT_TYPE_MISSING:
                        case USER_ADDRESS_NOT_FOUND:
                        case NETWORK_ERROR:
                            break;
                        // Requires mFragment to implement Refreshable; otherwise this cast throws.
                        default:
                            ((Refreshable) mFragment).refresh();
                            break;
                    }
                }
            });
        }

        /**
         * Inverts check(CartItem): true here means ready to check out. The shop id must be in
         * mDataMap.
         */
        protected boolean check(String shopId) {
            CartItem cartItem = mDataMap.get(shopId);

            return !check(cartItem);
        }

        /**
         * Returns true at the first missing requirement, after a toast: delivery type, then an
         * address for courier, then payment type, then anonymous name, phone and email.
         */
        protected boolean check(CartItem cartItem) {
            // 0 means no delivery type chosen yet.
            if (cartItem.getDeliveryType().getCurrent() == 0) {
                AlertHelper.toast(R.string.select_delivery_type);
                return true;
            }
            // Only courier delivery needs an address; anonymous users keep one shared address,
            // signed-in users one per shop.
            if (cartItem.getDeliveryType().getCurrent() == Cart.DELIVERY_COURIER) {
                List<Route> route;

                if (Credentials.isAnonymous()) {
                    route = Route.route(Path.ANONYMOUS_ADDRESS);
                } else {
                    route = Route.route(Path.CART, Path.id(cartItem.getShopId()), Path.ADDRESS);
                }
                if (Data.get(route) == null) {
                    AlertHelper.toast(R.string.address_empty);
                    return true;
                }
            }
            // 0 means no payment type chosen yet.
            if (cartItem.getPaymetType().getCurrent() == 0) {
                AlertHelper.toast(R.string.select_payment_type);
                return true;
            }

            // Each missing contact field also opens its input dialog, so the user can fill it and
            // tap checkout again.
            if (Credentials.isAnonymous()) {
                if (Utils.isEmpty((String) Data.get(Path.ANONYMOUS_NAME))) {
                    AlertHelper.toast(R.string.enter_name);

                    addName(itemView.getContext());

                    return true;
                }

                if (Utils.isEmpty((String) Data.get(Path.ANONYMOUS_PHONE))) {
                    AlertHelper.toast(R.string.enter_phone);

                    addPhone(itemView.getContext());

                    return true;
                }

                if (Utils.isEmpty((String) Data.get(Path.ANONYMOUS_EMAIL))) {
                    AlertHelper.toast(R.string.enter_email);

                    addEmail(itemView.getContext());

                    return true;
                }
            }

            return false;
        }

        /**
         * Opens a multiline dialog prefilled with the current comment; OK sends it through
         * updateComment. A null summary does nothing.
         */
        public void addComment(Context context, final Summary summary) {
            if (null != summary) {
                String comment = summary.getComment();

                final AlertDialogTextView container = new AlertDialogTextView(context);
                container.inputTypeMultilineText();
                if (!Utils.isEmpty(comment)) {
                    container.setText(comment);
                }
                showInputDialog(context, container, R.string.order_comment,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateComment(summary, container.getText().toString());
                            }
                        });
            }
        }

        /**
         * Prefills with the stored phone; OK saves the trimmed text to ANONYMOUS_PHONE, which the
         * phone watcher shows.
         */
        public void addPhone(Context context) {
            String phone = (String) Data.get(Path.ANONYMOUS_PHONE);

            final AlertDialogTextView container = new AlertDialogTextView(context);
            container.inputTypePhone();
            if (!Utils.isEmpty(phone)) {
                container.setText(phone);
            }
            showInputDialog(context, container, R.string.hint_phone, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String phone = container.getText().toString().trim();
                    Data.save(phone, Path.ANONYMOUS_PHONE);
                }
            });
        }

        /**
         * Same flow as addPhone for the anonymous name, using single-line input.
         */
        public void addName(Context context) {
            String name = (String) Data.get(Path.ANONYMOUS_NAME);

            final AlertDialogTextView container = new AlertDialogTextView(context);
            container.inputTypeSingleLineText();
            if (!Utils.isEmpty(name)) {
                container.setText(name);
            }
            showInputDialog(context, container, R.string.hint_name, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = container.getText().toString().trim();
                    Data.save(name, Path.ANONYMOUS_NAME);
                }
            });
        }

        /**
         * Same flow as addPhone for the anonymous email, using email input.
         */
        public void addEmail(Context context) {
            String email = (String) Data.get(Path.ANONYMOUS_EMAIL);

            final AlertDialogTextView container = new AlertDialogTextView(context);
            container.inputTypeEmail();
            if (!Utils.isEmpty(email)) {
                container.setText(email);
            }
            showInputDialog(context, container, R.string.hint_email, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String email = container.getText().toString().trim();
                    Data.save(email, Path.ANONYMOUS_EMAIL);
                }
            });
        }

        /**
         * Shared dialog for all text inputs: OK runs okClick, Cancel does nothing beyond closing.
         */
        public void showInputDialog(Context context, final AlertDialogTextView container, int titleId, DialogInterface.OnClickListener okClick) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(titleId)
                    .setView(container)
                    .setPositiveButton(android.R.string.ok, okClick)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            // The keyboard is requested once the dialog shows, so the input field is attached and
            // can take focus.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    InputMethodManager inputManager = (InputMethodManager) container.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != inputManager) {
                        inputManager.showSoftInput(container.getInput(), 0);
                    }
                }
            });
            alertDialog.show();
        }

        /**
         * The row updates only after the server accepts the comment; on failure the old text
         * stays.
         */
        public void updateComment(final Summary summary, final String comment) {
            // The server gets the trimmed comment, e.g. "  gift  " is sent as "gift".
            Request request = new CartCommentRequest(summary.getShopId(), comment.trim());
            Corretto.send(request, new UiCallback() {
                @Override
                public void onSuccessMainThread(Object response) {
                    updateSummaryComment(summary, comment);
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    AlertHelper.serverErrorHandle(response);
                }
            });
        }

        /**
         * Trims again and falls back to the prompt string when the result is empty, so an
         * all-spaces comment reads as none.
         */
        public void updateSummaryComment(final Summary summary, final String comment) {
            summary.setComment(comment.trim());

            String comment_ = summary.getComment();
            if (!Utils.isEmpty(comment_)) {
                commentTextView.setText(comment_);
            } else {
                commentTextView.setText(R.string.order_comment);
            }
        }
    }

    /**
     * Runs after any order dialog closes; empty here, subclasses may override it.
     */
    public void actionCompleted() {
    }

    /**
     * Shown after an offline-payment checkout; accept opens the order, and both buttons end with
     * actionCompleted.
     */
    public void orderCompleted(final String userId, final String interlocutorId, final String orderId) {
        new WarningDialog()
                .setText(R.string.checkout_complete)
                .setButtonText(R.string.go_to_order)
                .setAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOrder(interlocutorId, orderId);
                        actionCompleted();
                    }
                })
                .setDeclineClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionCompleted();
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * Shown once the user reports payment done, whether or not confirming it to the server
     * succeeded.
     */
    public void onPaymentSuccess(final String userId, final String interlocutorId, final String orderId) {
        new WarningDialog()
                .setText(R.string.wait_for_payment_check)
                .setButtonText(R.string.go_to_order)
                .setAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOrder(interlocutorId, orderId);
                        actionCompleted();
                    }
                })
                .setDeclineClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionCompleted();
                    }
                })
                .setDeclineClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionCompleted();
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * Shown when the user declines payment or the pay link cannot be fetched; the order can still
     * be opened.
     */
    public void onPaymentCanceled(final String userId, final String interlocutorId, final String orderId) {
        new WarningDialog()
                .setText(R.string.payment_canceled)
                .setButtonText(R.string.go_to_order)
                .setAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOrder(interlocutorId, orderId);
                        actionCompleted();
                    }
                })
                .setDeclineClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionCompleted();
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * Opens the order screen once App.startAuthorization runs the callback, using the current user
     * id read at that moment.
     */
    public void openOrder(final String interlocutorId, final String orderId) {

        App.startAuthorization(mFragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                mFragment.startActivity(OrderActivity.buildIntent(
                        mFragment.getActivity(), Credentials.getUserId(),
                        interlocutorId, orderId, false));
            }
        });

    }

    /**
     * Removes all of one shop's rows, its map entry and its stored address, then reports onEmpty
     * when no shop is left.
     */
    public void removeCart(CartItem cartItem) {

        // The start index and row count are read before removal, since indexOf returns -1 once the
        // rows are gone.
        int pos = mData.indexOf(cartItem.getFirstProduct());
        int count = cartItem.fullSize();

        // The address preview is removed separately because showAddresses inserts it into mData on
        // its own.
        mData.removeAll(cartItem.getCartDataList());
        mData.remove(cartItem.getAddressPreview());
        // The range begins at the shop's first product row and spans fullSize rows.
        notifyItemRangeRemoved(pos, count);

        // Must follow the row removal, since later callbacks use the map to find the shop's
        // summary.
        mDataMap.remove(cartItem.getShopId());

        Data.remove(Path.CART, Path.id(cartItem.getShopId()), Path.ADDRESS);

        // onEmpty fires only when both the map is empty and a listener exists.
        if (mDataMap.isEmpty() && mListener != null) {
            mListener.onEmpty();
        }
    }

    /**
     * Sticky header for one shop: title, online-payment mark and round avatar.
     */
    public class ShopHeaderViewHolder extends ViewHolder<CartData> {

        public final TextView title;
        public final ImageView image;
        public final View shopPaymentMark;

        public ShopHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.titleTextView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            shopPaymentMark = itemView.findViewById(R.id.shopPaymentMark);
        }

        @Override
        public void bind(CartData data) {
            String shopId = data.getShopId();
            // Rows with no shop id, such as the leading row, leave the header as it is.
            if (shopId == null || shopId.isEmpty()) {
                return;
            }
            // A non-empty shop id with no map entry gives null, which update dereferences.
            ShopHeader shopHeader = mShopNameMap.get(shopId);
            update(shopHeader);
        }

        public void update(ShopHeader shopHeader) {
            title.setText(shopHeader.getTitle());
            Context context = image.getContext();
            // The avatar is loaded as a circle at this pixel size.
            int dimension = context.getResources().getDimensionPixelOffset(R.dimen.cart_shop_image_size);
            shopPaymentMark.setVisibility(shopHeader.hasOnlinePayment() ? View.VISIBLE : View.GONE);
            // The avatar id serves as both load key and fallback image id.
            Ideality.id(shopHeader.getShopAvatarId()).with(mFragment).url(shopHeader.getAvatarUrls()).notLoadedImageId(shopHeader.getShopAvatarId())
                    .circle().size(dimension).load(new Ideality.OnCompletionListener() {
                @Override
                public void onComplete(Bitmap data) {
                    image.setImageBitmap(data);
                    // The sticky header does not redraw on its own when the bitmap arrives, so the
                    // list is invalidated; a fragment without a view skips this.
                    invalidate(mFragment.getView());
                }
            });
        }

        public void invalidate(View rootView) {
            if (rootView != null) {
                rootView.findViewById(R.id.recyclerView).invalidate();
            }
        }
    }

    /**
     * Blank row for the leading list entry; bind does nothing.
     */
    public static class HeaderViewHolder extends ViewHolder<CartData> {

        public final View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        public void bind(CartData data) {

        }
    }

    /**
     * Lets the user pick pickup or courier delivery, showing only the types the shop offers.
     */
    public class DeliveryTypeViewHolder extends ViewHolder<CartData> {

        public final View itemView;
        public final View pickupView;
        public final ImageView pickupImageView;
        public final View courierView;
        public final ImageView courierImageView;

        public DeliveryTypeViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            pickupView = itemView.findViewById(R.id.pickupView);
            pickupImageView = (ImageView) itemView.findViewById(R.id.pickupImageView);
            courierView = itemView.findViewById(R.id.courierView);
            courierImageView = (ImageView) itemView.findViewById(R.id.courierImageView);
        }

        @Override
        public void bind(CartData data) {

            final DeliveryType deliveryType = (DeliveryType) data;
            deliveryType.getShopId();

            // Both options are hidden first so a recycled holder does not keep options from
            // another shop; type 1 shows pickup, 2 shows courier.
            pickupView.setVisibility(View.GONE);
            courierView.setVisibility(View.GONE);

            for (int type : deliveryType.getDeliveryTypes()) {
                if (type == 1) {
                    pickupView.setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    courierView.setVisibility(View.VISIBLE);
                }
            }

            // Paints the radio icons for the current type before any tap.
            updateDeliveryType(deliveryType.getCurrent());

            final View.OnClickListener onDeliveryClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDelivery(v, deliveryType);
                }
            };

            pickupView.setOnClickListener(onDeliveryClickListener);
            courierView.setOnClickListener(onDeliveryClickListener);
        }

        /**
         * Maps the tapped view to type 1 or 2 and sends it to the server when it differs from the
         * current type.
         */
        public void selectDelivery(View v, final DeliveryType deliveryType) {
            final int typeId;

            final int id = v.getId();
            if (id == R.id.pickupView) {
                typeId = 1;
            } else if (id == R.id.courierView) {
                typeId = 2;
            } else {
                typeId = -1;
            }

            // Tapping the already-selected option sends nothing.
            if (typeId != deliveryType.getCurrent()) {
                Request request = new SetDeliveryTypeRequest(deliveryType.getShopId(), typeId);
                Corretto.send(request, new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        // Checked again because another tap may have applied this type while the
                        // request was pending.
                        if (typeId != deliveryType.getCurrent()) {
                            deliveryType.setCurrentDeliveryType(typeId);

                            // Local state changes only after the server accepts, and the address
                            // row is then added or removed to match.
                            showOrHideAddresses(mDataMap.get(deliveryType.getShopId()));
                            updateDeliveryType(typeId);
                        }
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                    }
                });
            }

        }

        /**
         * Type 1 selects pickup, 2 selects courier, anything else, such as 0 for none, clears
         * both.
         */
        public void updateDeliveryType(int deliveryType) {

            switch (deliveryType) {
                case 2:
                    pickupImageView.setImageResource(R.drawable.radio_round);
                    courierImageView.setImageResource(R.drawable.radio_round_selected);
                    break;
                case 1:
                    pickupImageView.setImageResource(R.drawable.radio_round_selected);
                    courierImageView.setImageResource(R.drawable.radio_round);
                    break;
                default:
                    pickupImageView.setImageResource(R.drawable.radio_round);
                    courierImageView.setImageResource(R.drawable.radio_round);
                    break;
            }
        }
    }

    /**
     * Lets the user pick cash or card payment, showing only the types the shop offers.
     */
    public class PaymentTypeViewHolder extends ViewHolder<CartData> {

        public final View itemView;
        public final View cashView;
        public final ImageView cashImageView;
        public final View cardView;
        public final ImageView cardImageView;

        public PaymentTypeViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            cashView = itemView.findViewById(R.id.cashView);
            cashImageView = (ImageView) itemView.findViewById(R.id.cashImageView);
            cardView = itemView.findViewById(R.id.cardView);
            cardImageView = (ImageView) itemView.findViewById(R.id.cardImageView);
        }

        @Override
        public void bind(CartData data) {
            final PaymentType paymentType = (PaymentType) data;

            // Both options are hidden first so a recycled holder only shows this shop's types; 1
            // shows cash, 2 shows card.
            cashView.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);

            for (int pt : paymentType.getPaymentTypes()) {
                if (pt == 1) {
                    cashView.setVisibility(View.VISIBLE);
                }
                if (pt == 2) {
                    cardView.setVisibility(View.VISIBLE);
                }
            }

            updatePaymentType(paymentType.getCurrent());

            View.OnClickListener onPaymentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayment(v, paymentType);
                }
            };

            cashView.setOnClickListener(onPaymentClickListener);
            cardView.setOnClickListener(onPaymentClickListener);
        }

        /**
         * Maps cash to 1 and card to 2 and sends the choice only when it differs from the current
         * one.
         */
        public void selectPayment(View v, final PaymentType paymentType) {
            final int typeId;

            final int id = v.getId();
            if (id == R.id.cashView) {
                typeId = 1;
            } else if (id == R.id.cardView) {
                typeId = 2;
            } else {
                typeId = -1;
            }

            if (typeId != paymentType.getCurrent()) {
                Request request = new SetPaymentTypeRequest(paymentType.getShopId(), typeId);
                Corretto.send(request, new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        // Re-checked because an earlier request may already have applied this
                        // type.
                        if (typeId != paymentType.getCurrent()) {
                            paymentType.setCurrentPaymentType(typeId);
                            // Rebinds every row so rows that read payment state, such as the
                            // summary's checkout label, show the new choice.
                            notifyDataSetChanged();
                            updatePaymentType(typeId);
                        }
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                    }
                });
            }

        }

        /**
         * Type 1 selects cash, 2 selects card, anything else clears both.
         */
        public void updatePaymentType(int paymentType) {
            switch (paymentType) {
                case 1:
                    cashImageView.setImageResource(R.drawable.radio_round_selected);
                    cardImageView.setImageResource(R.drawable.radio_round);
                    break;
                case 2:
                    cashImageView.setImageResource(R.drawable.radio_round);
                    cardImageView.setImageResource(R.drawable.radio_round_selected);
                    break;
                default:
                    cashImageView.setImageResource(R.drawable.radio_round);
                    cardImageView.setImageResource(R.drawable.radio_round);
                    break;
            }
        }
    }

    /**
     * One product in the cart: image, title, attributes, count controls, price with promotion
     * timers, and delete.
     */
    public class ProductItemViewHolder extends ViewHolder<CartData> {

        public final View itemView;
        public final ImageView imageView;
        public final TextView productTitleTextView;
        public final TextView decreaseCountTextView;
        public final TextView increaseCountTextView;
        public final TextView productCountTextView;
        public final TextView priceTextView;
        public final ImageView deleteImageView;
        /**
         * Cleared at each bind before attribute views are added again.
         */
        public ViewGroup attributes;

        public ProductItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            productTitleTextView = (TextView) itemView.findViewById(R.id.productTitleTextView);
            decreaseCountTextView = (TextView) itemView.findViewById(R.id.decreaseCountTextView);
            increaseCountTextView = (TextView) itemView.findViewById(R.id.increaseCountTextView);
            productCountTextView = (TextView) itemView.findViewById(R.id.productCountTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            deleteImageView = (ImageView) itemView.findViewById(R.id.deleteImageView);
            attributes = (ViewGroup) itemView.findViewById(R.id.attributesView);
        }

        @Override
        public void bind(CartData data) {
            final ProductItem productItem = (ProductItem) data;
            final Context context = itemView.getContext();

            String productId = productItem.getProductId();
            productTitleTextView.setText(productItem.getTitle());
            // The product id is both the image load key and its fallback image id.
            Ideality.id(productId).with(mFragment).url(productItem.getPicture().getImageUrls()).notLoadedImageId(productId).square().load(imageView);
            // Cleared on every bind so a recycled holder does not keep or pile up attribute views.
            attributes.removeAllViews();
            // Only products with a SKU get attribute views.
            if (productItem.isSku()) {
                for (SkuResponse.SingleAttribute attribute : productItem.getAttributeList()) {
                    addAttribute(attribute);
                }
            }

            // Replaces any promotion timer left by this holder's last product.
            setProductPriceUpdater(productItem);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ProductActivity.buildIntent(context, productItem.getProductId(), false));
                }
            });

            // The count comes from CartStorage, not from the row data, so it reflects the latest
            // stored count.
            setCount(productItem);

            decreaseCountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decClick(productItem);
                }
            });
            increaseCountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incClick(productItem);
                }
            });
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteClick(productItem);
                }
            });

        }

        /**
         * Decreases the stored count; the callback adjusts the shop's summary total, redraws the
         * summary row and this row's count and price.
         */
        public void decClick(final ProductItem productItem) {
            RequestHelper.decreaseFromCard(productItem.getProductId(), productItem.getSkuId(), new RequestHelper.OnAddRemoveListener() {
                @Override
                public void onAddRemove(int count) {
                    Summary summary = mDataMap.get(productItem.getShopId()).getSummary();
                    // changePrice gets the unit price and the count the callback reports.
                    summary.changePrice(productItem.getPrice(), count);

                    // Only the summary row is rebound; other rows keep their state.
                    notifyItemChanged(mData.indexOf(summary));

                    setCount(productItem);

                    Analytics.removeFromCart(productItem.getProduct(), 1);
                }
            });
        }

        /**
         * Mirror of decClick for increasing the count.
         */
        public void incClick(final ProductItem productItem) {
            RequestHelper.increaseFromCard(productItem.getProductId(), productItem.getSkuId(), new RequestHelper.OnAddRemoveListener() {
                @Override
                public void onAddRemove(int count) {
                    Summary summary = mDataMap.get(productItem.getShopId()).getSummary();
                    summary.changePrice(productItem.getPrice(), count);

                    notifyItemChanged(mData.indexOf(summary));

                    setCount(productItem);

                    Analytics.addToCart(productItem.getProduct(), 1);
                }
            });
        }

        public void setCount(ProductItem productItem) {
            // Shows the count and the unit price multiplied by it, e.g. count 3 at 2.50 shows
            // 7.50.
            int count = CartStorage.getCount(productItem.getProductId(), productItem.getSkuId());
            productCountTextView.setText(String.valueOf(count));
            ViewHelper.setAmount(priceTextView, productItem.getPrice(), count, true);
        }

        /**
         * Asks for confirmation; on accept, the product is removed and either its row or, for the
         * shop's last product, the whole shop goes away.
         */
        public void deleteClick(final ProductItem productItem) {
            new WarningDialog()
                    .setText(R.string.confirm_remove_from_cart)
                    .setButtonText(R.string.remove_from_cart)
                    .setAcceptClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestHelper.removeFromCard(productItem.getProductId(), productItem.getSkuId(), new RequestHelper.OnAddRemoveListener() {
                                @Override
                                public void onAddRemove(int count) {
                                    CartItem cartItem = mDataMap.get(productItem.getShopId());
                                    Summary summary = cartItem.getSummary();
                                    summary.changePrice(productItem.getPrice(), count);
                                    notifyItemChanged(mData.indexOf(summary));

                                    // The last product takes the shop's other rows with it, since
                                    // removeCart removes all of them at once.
                                    if (cartItem.getProductsSize() == 1) {
                                        removeCart(cartItem);
                                    } else {
                                        // The index is read before removal so notifyItemRemoved
                                        // gets the row's old position.
                                        int pos = mData.indexOf(productItem);
                                        cartItem.removeItem(productItem);
                                        mData.remove(productItem);
                                        notifyItemRemoved(pos);
                                    }

                                    Analytics.removeFromCart(productItem.getProduct(),
                                            CartStorage.getCount(productItem.getProductId(), productItem.getSkuId()));
                                }
                            });
                        }
                    })
                    .show(mFragment.getFragmentManager());

        }

        /**
         * Colour attributes fill the swatch from the value parsed as a decimal int, with 0 when
         * parsing fails; enum attributes show name and value; any other type adds the view
         * unchanged.
         */
        public void addAttribute(SkuResponse.SingleAttribute attribute) {
            Context context = imageView.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.attribute_item, attributes, false);
            if (attribute.getType() == AttributeType.COLOR_ENUM) {
                int color;
                try {
                    color = Integer.parseInt(attribute.getValue());
                } catch (Exception e) {
                    color = 0;
                }
                ViewHelper.setBackgroundColor(color, view.findViewById(R.id.attributeView));
            } else if (attribute.getType() == AttributeType.ENUM) {
                TextView attributeTextView = (TextView) view.findViewById(R.id.valueTextView);
                attributeTextView.setText(context.getString(R.string.attribute, attribute.getName(), attribute.getValue()));
            }
            attributes.addView(view);
        }

        /**
         * The price view's tag holds this holder's registered tick listener; removing it first
         * stops a recycled holder from updating the wrong product.
         */
        public void setProductPriceUpdater(ProductItem productItem) {
            if (priceTextView.getTag() != null) {
                App.removeOnTickListener((App.OnTickListener) priceTextView.getTag());
            }
            // The isPromotion(false) check is tried first, and isPromotion(true) only when it
            // fails; if neither holds, no timer is set.
            if (productItem.isPromotion(false)) {
                setOnSaleUpdater(productItem);
            } else if (productItem.isPromotion(true)) {
                setOnSaleSoonUpdater(productItem);
            }
        }

        /**
         * Registers a tick listener that cancels once isPromotion(false) stops holding, then
         * refreshes this row's price and the shop's summary.
         */
        public void setOnSaleUpdater(final ProductItem productItem) {
            priceTextView.setTag(App.addOnTickListener(new App.OnTickListener() {
                @Override
                public void onTick(long time) {

                }

                @Override
                public boolean isCancel(long time) {
                    // Polled by App's ticker; returning true leads to onCancel.
                    return !productItem.isPromotion(false);
                }

                @Override
                public boolean isInterrupted(long time) {
                    return false;
                }

                @Override
                public void onCancel(long time) {
                    // Posted to the main looper so view and summary changes run on the UI thread,
                    // whatever thread delivers onCancel.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewHelper.setAmount(priceTextView, productItem.getPrice(), CartStorage.getCount(productItem.getProductId(), productItem.getSkuId()), true);

                            CartItem cartItem = mDataMap.get(productItem.getShopId());
                            if (cartItem != null) {
                                Summary summary = cartItem.getSummary();
                                // The summary is recomputed, then this product is dropped from its
                                // promotion ids, which feed the checkout request.
                                summary.update();
                                summary.removePromotion(productItem.getProductId());
                            }
                        }
                    });
                }
            }));
        }

        /**
         * Same as setOnSaleUpdater for the isPromotion(true) state, but adds the product to the
         * summary's promotions on cancel.
         */
        public void setOnSaleSoonUpdater(final ProductItem productItem) {
            priceTextView.setTag(App.addOnTickListener(new App.OnTickListener() {
                @Override
                public void onTick(long time) {

                }

                @Override
                public boolean isCancel(long time) {
                    return !productItem.isPromotion(true);
                }

                @Override
                public boolean isInterrupted(long time) {
                    return false;
                }

                @Override
                public void onCancel(long time) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewHelper.setAmount(priceTextView, productItem.getPrice(), CartStorage.getCount(productItem.getProductId(), productItem.getSkuId()), true);

                            CartItem cartItem = mDataMap.get(productItem.getShopId());
                            if (cartItem != null) {
                                Summary summary = cartItem.getSummary();
                                summary.update();
                                summary.addPromotion(productItem.getProductId());
                            }
                        }
                    });
                }
            }));
        }
    }

    /**
     * Anonymous users edit a single shared address, starting from a new Address when none is
     * stored; signed-in users choose from their list for this shop.
     */
    public void addressList(String shopId) {

        if (Credentials.isAnonymous()) {
            Address address = (Address) Data.get(Path.ANONYMOUS_ADDRESS);
            if (address == null) {
                address = new Address();
            }
            AddAddressFragment.getAddress(mFragment, address
                    , -1);
        } else {
            mFragment.getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, AddressListSelectFragment.newInstance(shopId))
                    .addToBackStack(AddressListSelectFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Null input gives null, so a missing anonymous phone is sent as null.
     */
    private String replaceAll(String s, String regex, String r) {
        return s == null ? null : s.replaceAll(regex, r);
    }

    /**
     * Builds the order from the summary's shop id, timestamp and promotion ids; checkout adds
     * anonymous details to the result.
     */
    @NonNull
    public Request<OrderResponse> getCheckoutRequest(Summary summary) {
        return new CheckoutRequest(summary.getShopId(), summary.getTimestamp(), summary.getPromotionIds());
    }

    /**
     * Also zeroes each product's stored count, so the counts no longer list the checked-out items.
     * The shop id must be in mDataMap.
     */
    public void removeCart(String shopId) {
        CartItem cartItem = mDataMap.get(shopId);
        removeCart(cartItem);
        for (ProductItem productItem : cartItem.getProductList()) {
            CartStorage.setCartProductCount(productItem.getProductId(), productItem.getSkuId(), 0);
        }
    }

    /**
     * Accepting reports payment to the server and shows the payment-success dialog either way;
     * declining shows the canceled dialog.
     */
    public void showPayDialog(Link response, final String orderId, final String userId, final String interlocutorId, final OrderResponse orderResponse) {
        new PayDialog().setLink(response)
                .setAcceptPayListener(new PayDialog.OnActionListener() {
                    @Override
                    public void done() {
                        Corretto.send(new SuccessPaymentRequest(orderId), new UiCallback() {
                            @Override
                            public void onSuccessMainThread(Object responses) {
                                onPaymentSuccess(userId, interlocutorId, orderId);
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                AlertHelper.serverErrorHandle(response);
                                onPaymentSuccess(userId, interlocutorId, orderId);
                            }
                        });

                        // The purchase event is recorded when the user accepts, without waiting
                        // for the server reply.
                        Analytics.purchase(orderResponse);
                    }
                })
                .setDeclinePayListener(new PayDialog.OnActionListener() {
                    @Override
                    public void done() {
                        onPaymentCanceled(userId, interlocutorId, orderId);
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * onLoad marks the start of the pay-link request, onLoaded or onEmpty its end; onEmpty also
     * fires when the last shop is removed.
     */
    public interface OnLoadListener {
        void onLoad();

        void onLoaded();

        void onEmpty();
    }
}
