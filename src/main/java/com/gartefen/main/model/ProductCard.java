/*
 * Product card that adds a display distance to a product response, plus a view model exposing
 * price and promotion state as observables for data binding. When tracking starts, the view model
 * pushes the current values. While a promotion applies, it registers an App tick listener that
 * restarts tracking whenever the promotion's phase changes.
 */
package com.gartefen.main.model;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.model.response.ProductSkuFullResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import xyz.truenight.utils.Utils;

public class ProductCard extends ProductSkuFullResponse {

    @SerializedName("distance")
    private String mDistance;

    public ProductCard(ProductSkuFullResponse response) {
        super(response);
        // An empty string rather than null, so hasDistance reports false.
        mDistance = "";
    }

    public ProductCard(ProductSkuFullResponse response, String distance) {
        super(response);
        mDistance = distance;
    }

    public String getDistance() {
        return mDistance;
    }

    public ProductCard update(ProductCard copy) {
        // Copies the parent's fields first, then the distance from the same source, and returns
        // this for chaining.
        super.update(copy);
        mDistance = copy.mDistance;
        return this;
    }

    /**
     * Each call makes a new view model with its own tracking flag and observables.
     */
    public ProductCardViewModel getViewModel() {
        return new ProductCardViewModel();
    }

    public class ProductCardViewModel {
        public transient ObservableField<MoneyAmount> currentPrice = new ObservableField<>();
        public transient ObservableBoolean isPromotion = new ObservableBoolean();
        public transient ObservableField<String> promotionPercent = new ObservableField<>();
        public transient ObservableInt priceColor = new ObservableInt();
        private WeakReference<View> mView;
        private transient AtomicBoolean mIsTrackingStarted = new AtomicBoolean();

        /**
         * A null view leaves everything untouched. Values are refreshed on every call, but the
         * flag is set only when promotions exist, and a listener is registered only while one
         * applies.
         */
        public void startTracking(View view) {
            if (view != null) {
                mView = new WeakReference<>(view);
                isPromotion.set(isPromotion());
                priceColor.set(getPriceColor());
                currentPrice.set(getCurrentPrice());
                promotionPercent.set(getPromotionPercent());
                if (!Utils.isEmpty(getPromotionList())) {
                    mIsTrackingStarted.set(true);
                    if (isPromotion()) {
                        // Captures the phase at registration so the listener cancels when it
                        // changes: an upcoming promotion cancels once it is no longer soon, and a
                        // running one cancels once it stops.
                        final boolean soon = isRealPromotionSoon();
                        App.addOnTickListener(new App.OnTickListener() {
                            @Override
                            public void onTick(long currentTime) {

                            }

                            @Override
                            public boolean isCancel(long currentTime) {
                                return (soon && !isRealPromotionSoon())
                                        || (!soon && !isPromotionGoing());
                            }

                            @Override
                            public boolean isInterrupted(long currentTime) {
                                // Stops the listener after stopTracking, or once the view has been
                                // garbage-collected.
                                return !mIsTrackingStarted.get() || mView.get() == null;
                            }

                            @Override
                            public void onCancel(long currentTime) {
                                // An ended promotion is removed from the front of the list before
                                // tracking restarts, so the next one is evaluated; restarting
                                // registers a new listener.
                                if (isRealPromotionEnded()) {
                                    getPromotionList().remove(Utils.first(getPromotionList()));
                                }
                                startTracking(Utils.unwrap(mView));
                            }
                        });
                    }
                }
            }
        }

        public void stopTracking() {
            mIsTrackingStarted.set(false);
        }

        public String getTitle() {
            return ProductCard.this.getTitle();
        }

        public Picture getPicture() {
            return ProductCard.this.getPicture();
        }

        public String getDistance() {
            return ProductCard.this.getDistance();
        }

        public boolean hasDistance() {
            return !Utils.isEmpty(getDistance());
        }
    }
}
