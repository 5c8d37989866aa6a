/*
 * Drives a single-shop "buy now" checkout list on top of CartAdapter. The constructor builds the
 * rows from one CartItem, and the nested view holders override the cart holders so that counts,
 * prices, delivery, payment and comment changes all act on the single Cart.Item and CartItem held
 * here. The delivery address lives in the shared Data store under the cart path for the shop id.
 * The constructor fills it from the first profile address when it is empty, getCheckoutRequest
 * reads it, and removeCart clears it. Sale timers registered as App tick listeners add or drop
 * summary promotions when a product's sale state changes.
 */
package com.gartefen.main.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.CartItem;
import com.gartefen.main.model.cart.CartData;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.cart.ProductItem;
import com.gartefen.main.model.cart.ShopHeader;
import com.gartefen.main.model.cart.Summary;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.cart.CheckoutNowRequest;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.view.ViewHolder;

import java.util.List;

import xyz.truenight.utils.Utils;

public class BuyNowAdapter extends CartAdapter {
    /**
     * Source of this shop's rows, summary, delivery and payment selections, and of the shop id
     * used in every Data path here.
     */
    private final CartItem mCartItem;
    /**
     * Holds the quantity that every count display, price change and the checkout request use,
     * instead of any count on the ProductItem rows.
     */
    private final Cart.Item mItem;
    /**
     * Drawn by the header holder's bind whatever row it is given.
     */
    ShopHeader mShopHeader;

    public BuyNowAdapter(Fragment fragment, Cart.Item item, CartItem cartItem, ShopHeader shopHeader) {
        super(fragment);
        this.mCartItem = cartItem;
        this.mItem = item;
        // A placeholder row built from 0 and empty strings goes at position 0, ahead of the cart
        // item's own rows.
        mData.add(new CartData(0, "", ""));
        mData.addAll(cartItem.getCartDataList());
        showAddresses(cartItem);
        mShopHeader = shopHeader;
        // The profile is read only when no address is stored yet for this shop.
        Address address = (Address) Data.get(Path.CART, Path.id(mCartItem.getShopId()), Path.ADDRESS);
        if (address == null) {
            Reactive.read(mFragment, new Watcher<ProfileResponse>(Path.PROFILE) {
                @Override
                public void onData(@NonNull ProfileResponse data) {
                    // Checked again when profile data arrives, because an address may have been
                    // saved for the shop since the constructor ran; an existing choice is never
                    // overwritten.
                    Address address = (Address) Data.get(Path.CART, Path.id(mCartItem.getShopId()), Path.ADDRESS);
                    if (address == null) {
                        List<Address> addresses = data.getAddressList();
                        // An empty profile address list saves nothing, leaving the slot empty.
                        if (!addresses.isEmpty()) {
                            Data.save(addresses.get(0), Path.CART, Path.id(mCartItem.getShopId()), Path.ADDRESS);
                        }
                    }
                }
            });
        }
    }

    @Override
    public ShopHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_shop_header_item, parent, false);
        return new ShopHeaderViewHolder(v);
    }

    @Override
    public ViewHolder<CartData> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header, parent, false);
                viewHolder = new CartAdapter.HeaderViewHolder(view);
            }
            break;
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_product_item, parent, false);
                viewHolder = new ProductItemViewHolder(view);
            }
            break;
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_delivery, parent, false);
                viewHolder = new DeliveryTypeViewHolder(view);
            }
            break;
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_payment, parent, false);
                viewHolder = new PaymentTypeViewHolder(view);
            }
            break;
            case 7: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_summary, parent, false);
                viewHolder = new SummaryViewHolder(view);
            }
            break;
            case 8: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_address_preview, parent, false);
                viewHolder = new AddressViewHolder(view);
            }
            break;
        }
        return viewHolder;
    }

    @NonNull
    @Override
    public Request<OrderResponse> getCheckoutRequest(Summary summary) {
        // Combines the single item, the shop id from the summary, the address stored for this
        // cart's shop id, the current delivery and payment choices, and the summary's timestamp
        // and comment; only the first promotion id is passed on.
        return new CheckoutNowRequest(mItem, summary.getShopId(),
                (Address) Data.get(Path.CART, Path.id(mCartItem.getShopId()), Path.ADDRESS),
                mCartItem.getDeliveryType().getCurrent(), mCartItem.getPaymetType().getCurrent(),
                summary.getTimestamp(), summary.getComment(), Utils.first(summary.getPromotionIds()));
    }

    @Override
    public void removeCart(String id) {
        // The id is ignored: this adapter holds one cart, so every removal targets mCartItem.
        removeCart(mCartItem);
    }

    @Override
    public void actionCompleted() {
        // Closes the hosting activity; deleting the last product calls this after removing the
        // cart.
        mFragment.getActivity().finish();
    }

    @Override
    public void removeCart(CartItem cartItem) {
        // The start index must be read before the rows are removed, because indexOf returns -1
        // once the row is gone. For example, a first product at 1 with fullSize 5 notifies
        // positions 1 to 5.
        int index = mData.indexOf(cartItem.getFirstProduct());
        int size = cartItem.fullSize();
        mData.removeAll(cartItem.getCartDataList());
        mData.remove(cartItem.getAddressPreview());
        notifyItemRangeRemoved(index, size);
        // With the stored address cleared, a later adapter for the same shop finds none and fills
        // it again from the profile.
        Data.remove(Path.CART, Path.id(cartItem.getShopId()), Path.ADDRESS);
    }

    public class ShopHeaderViewHolder extends CartAdapter.ShopHeaderViewHolder {
        public ShopHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CartData data) {
            // Ignores the bound row and always shows the shop header passed to the constructor.
            update(mShopHeader);
        }
    }

    public class PaymentTypeViewHolder extends CartAdapter.PaymentTypeViewHolder {
        public final View cashView;
        public final ImageView cashImageView;
        public final View cardView;
        public final ImageView cardImageView;
        public final View itemView;

        public PaymentTypeViewHolder(View view) {
            super(view);
            itemView = view;
            cashView = view.findViewById(R.id.cashView);
            cashImageView = (ImageView) view.findViewById(R.id.cashImageView);
            cardView = view.findViewById(R.id.cardView);
            cardImageView = (ImageView) view.findViewById(R.id.cardImageView);
        }

        @Override
        public void selectPayment(View view, PaymentType paymentType) {
            // Cash maps to 1 and card to 2, and a click from any other view yields -1. Only a real
            // change is applied: tapping card while 1 is current sets 2, redraws every row and
            // reports 2 through updatePaymentType.
            int current = -1;
            int id = view.getId();
            if (id == R.id.cashView) {
                current = 1;
            } else if (id == R.id.cardView) {
                current = 2;
            }
            if (current != paymentType.getCurrent()) {
                paymentType.setCurrentPaymentType(current);
                notifyDataSetChanged();
                updatePaymentType(current);
            }
        }
    }


    public class DeliveryTypeViewHolder extends CartAdapter.DeliveryTypeViewHolder {
        public final View pickupView;
        public final ImageView pickupImageView;
        public final View courierView;
        public final ImageView courierImageView;
        public final View itemView;

        public DeliveryTypeViewHolder(View view) {
            super(view);
            itemView = view;
            pickupView = view.findViewById(R.id.pickupView);
            pickupImageView = (ImageView) view.findViewById(R.id.pickupImageView);
            courierView = view.findViewById(R.id.courierView);
            courierImageView = (ImageView) view.findViewById(R.id.courierImageView);
        }

        @Override
        public void selectDelivery(View view, DeliveryType deliveryType) {
            // Pickup maps to 1 and courier to 2, other views to -1. On a change,
            // showOrHideAddresses shows or hides the address rows for the new type instead of
            // redrawing everything, and updateDeliveryType is then told.
            int current = -1;
            int id = view.getId();
            if (id == R.id.pickupView) {
                current = 1;
            } else if (id == R.id.courierView) {
                current = 2;
            }
            if (current != deliveryType.getCurrent()) {
                deliveryType.setCurrentDeliveryType(current);
                showOrHideAddresses(mCartItem);
                updateDeliveryType(current);
            }
        }
    }

    public class ProductItemViewHolder extends CartAdapter.ProductItemViewHolder {

        public ProductItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setCount(ProductItem productItem) {
            // The count comes from mItem, not the ProductItem, so the row shows the quantity that
            // checkout sends.
            productCountTextView.setText(String.valueOf(mItem.getCount()));
            ViewHelper.setAmount(priceTextView, productItem.getPrice(), mItem.getCount(), true);
        }

        @Override
        public void decClick(final ProductItem productItem) {
            // Each click moves the summary total by one unit price (-1 here, 1 in incClick) and
            // redraws only the summary row and this row's texts.
            mItem.decCount();
            Summary summary = mCartItem.getSummary();
            summary.changePrice(productItem.getPrice(), -1);
            notifyItemChanged(mData.indexOf(summary));
            productCountTextView.setText(String.valueOf(mItem.getCount()));
            ViewHelper.setAmount(priceTextView, productItem.getPrice(), mItem.getCount(), true);
            Analytics.removeFromCart(productItem.getProduct(), 1);
        }

        @Override
        public void incClick(final ProductItem productItem) {
            mItem.incCount();
            Summary summary = mCartItem.getSummary();
            summary.changePrice(productItem.getPrice(), 1);
            notifyItemChanged(mData.indexOf(summary));
            productCountTextView.setText(String.valueOf(mItem.getCount()));
            ViewHelper.setAmount(priceTextView, productItem.getPrice(), mItem.getCount(), true);
            Analytics.addToCart(productItem.getProduct(), 1);
        }

        @Override
        public void deleteClick(final ProductItem productItem) {
            // Removal waits for the user to accept a WarningDialog.
            new WarningDialog().setText(R.string.confirm_remove_from_cart)
                    .setButtonText(R.string.remove_from_cart)
                    .setAcceptClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Summary summary = mCartItem.getSummary();
                            // Takes the line's whole quantity off the total before any rows
                            // change; with a count of 3 the call passes -3.
                            summary.changePrice(productItem.getPrice(), -mItem.getCount());
                            notifyItemChanged(mData.indexOf(summary));
                            // Deleting the only product removes the whole cart and closes the
                            // screen. Otherwise only this product row goes, and its index is read
                            // before the removal.
                            if (mCartItem.getProductsSize() == 1) {
                                removeCart(mCartItem);
                                actionCompleted();
                            } else {
                                int index = mData.indexOf(productItem);
                                mCartItem.removeItem(productItem);
                                mData.remove(productItem);
                                notifyItemRemoved(index);
                            }
                            // Reports the count from mItem, which this handler leaves unchanged.
                            Analytics.removeFromCart(productItem.getProduct(), mItem.getCount());
                        }
                    }).show(mFragment.getFragmentManager());
        }

        @Override
        public void setOnSaleUpdater(final ProductItem productItem) {
            // The listener does nothing on each tick and cancels once isPromotion(false) turns
            // false, meaning the product's sale has ended.
            App.OnTickListener onTickListener = new App.OnTickListener() {
                @Override
                public void onTick(long l) {

                }

                @Override
                public boolean isCancel(long l) {
                    return !productItem.isPromotion(false);
                }

                @Override
                public boolean isInterrupted(long l) {
                    return false;
                }

                @Override
                public void onCancel(long l) {
                    // Posted to the main looper so the price text and summary change on the UI
                    // thread, whichever thread runs onCancel. The summary is recomputed, then the
                    // product's promotion is dropped.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewHelper.setAmount(priceTextView, productItem.getPrice(), mItem.getCount(), true);
                            Summary summary = mCartItem.getSummary();
                            summary.update();
                            summary.removePromotion(productItem.getProductId());
                        }
                    });
                }
            };
            // The registration result is kept as the price view's tag.
            priceTextView.setTag(App.addOnTickListener(onTickListener));
        }

        @Override
        public void setOnSaleSoonUpdater(final ProductItem productItem) {
            // Same pattern as setOnSaleUpdater, but keyed on isPromotion(true); when that turns
            // false, the product's promotion is added to the summary instead of removed.
            App.OnTickListener onTickListener = new App.OnTickListener() {
                @Override
                public void onTick(long l) {

                }

                @Override
                public boolean isCancel(long l) {
                    return !productItem.isPromotion(true);
                }

                @Override
                public boolean isInterrupted(long l) {
                    return false;
                }

                @Override
                public void onCancel(long l) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewHelper.setAmount(priceTextView, productItem.getPrice(), mItem.getCount(), true);
                            Summary summary = mCartItem.getSummary();
                            summary.update();
                            summary.addPromotion(productItem.getProductId());
                        }
                    });
                }
            };
            priceTextView.setTag(App.addOnTickListener(onTickListener));
        }
    }

    public class SummaryViewHolder extends CartAdapter.SummaryViewHolder {

        public SummaryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CartData data) {
            // The bound row is cast to Summary and shown together with this adapter's single cart
            // item.
            Summary summary = (Summary) data;
            update(summary, mCartItem);
        }

        @Override
        protected boolean check(String id) {
            // Ignores the id and inverts check on the single cart item.
            return !check(mCartItem);
        }

        @Override
        public void updateComment(Summary summary, String text) {
            updateSummaryComment(summary, text);
        }
    }
}
