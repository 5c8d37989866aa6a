/*
 * Binds a ProductCard.ProductCardViewModel onto a feed card layout made of a card root, an image,
 * a promotion percent, a distance, a title and a price view. Setting the product, or a change in
 * one of its four observable fields (current price, promotion flag, price color, promotion
 * percent), sets bits in mDirtyFlags and requests a rebind. executeBindings later takes and clears
 * those bits under the lock, reads only the affected values and pushes them into the views. The
 * static inflate and bind methods build an instance from the feed_product_item layout. The
 * constructor marks everything dirty, so the first pass writes every view.
 */
package com.gartefen.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartefen.main.R;
import com.gartefen.main.binding.ImageViewBinding;
import com.gartefen.main.binding.ProductCardBinding;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.view.RegularTextView;

public class FeedProductItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots in the bindings array for views that only need to be reachable, not
     * bound: topPanel, imageHolder and info take slots 7, 8 and 9, after the bound views in slots
     * 0 to 6.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topPanel, 7);
        sViewsWithIds.put(R.id.imageHolder, 8);
        sViewsWithIds.put(R.id.info, 9);
    }

    // views
    public final LinearLayout cardContainer;
    public final RegularTextView distanceTextView;
    public final ImageView imageHolder;
    public final ImageView imageView;
    public final LinearLayout info;
    public final RegularTextView percentTextView;
    public final RegularTextView priceTextView;
    public final RegularTextView titleTextView;
    public final RelativeLayout topPanel;
    // variables
    private ProductCard.ProductCardViewModel mProduct;

    public FeedProductItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 4 passed up is the number of observable fields this binding can watch, matching the
        // local ids 0 to 3 handled in onFieldChange.
        super(bindingComponent, root, 4);
        // mapBindings walks the view tree and fills a 10-slot array, finding bound views by their
        // tags and the rest through sViewsWithIds; that is why those three views are cast without
        // a tag being cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.cardContainer = (LinearLayout) bindings[1];
        // Clearing the tag on each bound view drops the marker mapBindings used to find it, once
        // it has a slot.
        this.cardContainer.setTag(null);
        this.distanceTextView = (RegularTextView) bindings[4];
        this.distanceTextView.setTag(null);
        this.imageHolder = (ImageView) bindings[8];
        this.imageView = (ImageView) bindings[2];
        this.imageView.setTag(null);
        this.info = (LinearLayout) bindings[9];
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.percentTextView = (RegularTextView) bindings[3];
        this.percentTextView.setTag(null);
        this.priceTextView = (RegularTextView) bindings[6];
        this.priceTextView.setTag(null);
        this.titleTextView = (RegularTextView) bindings[5];
        this.titleTextView.setTag(null);
        this.topPanel = (RelativeLayout) bindings[7];
        // setRootTag links the root view to this binding, so a later lookup by view finds this
        // instance.
        setRootTag(root);
        // invalidateAll sets bit 0x20, which every group mask in executeBindings includes, so the
        // first pass writes all views.
        invalidateAll();
    }

    /**
     * The CardView in slot 0 is the layout root; it is kept privately so its tag can be cleared,
     * and it is not exposed.
     */
    private final CardView mboundView0;

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigning instead of OR-ing is enough, because 0x20 alone selects every branch
                // of executeBindings and the bits it would overwrite would be rewritten anyway.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including one set by a field listener since the last pass, means a
            // rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Only variable id 4 is accepted. Any other id leaves the state untouched and returns
            // false, so the caller can tell the variable does not belong to this layout.
            case 4 :
                setProduct((ProductCard.ProductCardViewModel) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setProduct(ProductCard.ProductCardViewModel product) {
        this.mProduct = product;
        synchronized(this) {
            // Flag 0x10 marks the product itself as changed. It is in every group mask, so a new
            // product refreshes all views and moves the four field registrations onto the new
            // model.
            mDirtyFlags |= 0x10L;
        }
        // Notifying after the flag is set lets listeners of this binding see the new product
        // before the views are rebound.
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public ProductCard.ProductCardViewModel getProduct() {
        return mProduct;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 is current
        // price, 1 the promotion flag, 2 the price color and 3 the promotion percent. Returning
        // true tells the framework that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeProductCurrentPrice((ObservableField<MoneyAmount>) object, fieldId);
            case 1 :
                return onChangeProductIsPromotion((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeProductPriceColor((ObservableInt) object, fieldId);
            case 3 :
                return onChangeProductPromotionPercent((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProductCurrentPrice(ObservableField<MoneyAmount> ProductCurrentPrice, int fieldId) {
        // Only fieldId 0, a change of the whole observable value, sets 0x1. Other ids return false
        // and trigger no rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeProductIsPromotion(ObservableBoolean IsPromotionProduct, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x2 recomputes only the visibility of the percent view, leaving its
                        // text alone.
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeProductPriceColor(ObservableInt PriceColorProduct, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x4 reaches only the price text color, not the price text.
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeProductPromotionPercent(ObservableField<String> PromotionPercentProduct, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x8 rewrites only the percent text.
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags inside the lock means a change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // product.getPicture()
        Picture productPicture = null;
        // product.currentPrice
        ObservableField<MoneyAmount> productCurrentPrice = null;
        // product.priceColor.get()
        int productPriceColorGet = 0;
        // product.isPromotion
        ObservableBoolean productIsPromotion = null;
        // product.hasDistance()
        boolean productHasDistance = false;
        // product
        ProductCard.ProductCardViewModel product = mProduct;
        // product.priceColor
        ObservableInt productPriceColor = null;
        // product.promotionPercent.get()
        String productPromotionPercentGet = null;
        // product.isPromotion.get() ? View.VISIBLE : View.GONE
        int productIsPromotionGetViewVISIBLEViewGONE = 0;
        // product.getTitle()
        String productProductTitle = null;
        // product.isPromotion.get()
        boolean productIsPromotionGet = false;
        // product.currentPrice.get()
        MoneyAmount productCurrentPriceGet = null;
        // product.hasDistance() ? View.VISIBLE : View.GONE
        int productHasDistanceViewVISIBLEViewGONE = 0;
        // product.promotionPercent
        ObservableField<String> productPromotionPercent = null;
        // product.getDistance()
        String productDistanceProduct = null;

        // 0x3f covers bits 0 to 5. For example, after only a price change dirtyFlags is 0x1, so
        // only the 0x31 group below runs and only the price view is rewritten.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x30 means the product itself or everything changed. Picture, title and distance
            // come from plain getters, not observables, so they refresh only in that case.
            if ((dirtyFlags & 0x30L) != 0) {

                    // With a null product every value keeps its default: null text and picture,
                    // and hasDistance false, which gives View.GONE.
                    if (product != null) {
                        // read product.getPicture()
                        productPicture = product.getPicture();
                        // read product.hasDistance()
                        productHasDistance = product.hasDistance();
                        // read product.getTitle()
                        productProductTitle = product.getTitle();
                        // read product.getDistance()
                        productDistanceProduct = product.getDistance();
                    }


                    if((dirtyFlags & 0x30L) != 0) {
                        if(productHasDistance) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }


                    // read product.hasDistance() ? View.VISIBLE : View.GONE
                    productHasDistanceViewVISIBLEViewGONE = ((productHasDistance) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (product != null) {
                        // read product.currentPrice
                        productCurrentPrice = product.currentPrice;
                    }
                    // Moves the listener in slot 0 to the current price field of the current
                    // product, replacing the one on a previous product, or unregistering when the
                    // field is null. Later changes come back through onFieldChange case 0.
                    updateRegistration(0, productCurrentPrice);


                    if (productCurrentPrice != null) {
                        // read product.currentPrice.get()
                        productCurrentPriceGet = productCurrentPrice.get();
                    }
            }
            // Runs on a promotion flag change (0x2) or on a product or full change (0x30).
            if ((dirtyFlags & 0x32L) != 0) {

                    if (product != null) {
                        // read product.isPromotion
                        productIsPromotion = product.isPromotion;
                    }
                    // Slot 1 watches the promotion flag, so flipping it marks 0x2 and re-runs only
                    // this group.
                    updateRegistration(1, productIsPromotion);


                    if (productIsPromotion != null) {
                        // read product.isPromotion.get()
                        productIsPromotionGet = productIsPromotion.get();
                    }


                    if((dirtyFlags & 0x32L) != 0) {
                        if(productIsPromotionGet) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }


                    // read product.isPromotion.get() ? View.VISIBLE : View.GONE
                    productIsPromotionGetViewVISIBLEViewGONE = ((productIsPromotionGet) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (product != null) {
                        // read product.priceColor
                        productPriceColor = product.priceColor;
                    }
                    // Slot 2 watches the price color. With no product, productPriceColorGet stays
                    // 0 and that value is still applied as the text color.
                    updateRegistration(2, productPriceColor);


                    if (productPriceColor != null) {
                        // read product.priceColor.get()
                        productPriceColorGet = productPriceColor.get();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (product != null) {
                        // read product.promotionPercent
                        productPromotionPercent = product.promotionPercent;
                    }
                    // Slot 3 watches the promotion percent, and its text falls back to null when
                    // the product or field is missing.
                    updateRegistration(3, productPromotionPercent);


                    if (productPromotionPercent != null) {
                        // read product.promotionPercent.get()
                        productPromotionPercentGet = productPromotionPercent.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x30L) != 0) {
            // Distance, image, title and distance visibility are written together, because they
            // all come from the plain getters read in the 0x30 group.
            TextViewBindingAdapter.setText(this.distanceTextView, productDistanceProduct);
            this.distanceTextView.setVisibility(productHasDistanceViewVISIBLEViewGONE);
            ImageViewBinding.bindImageUrl(this.imageView, productPicture);
            TextViewBindingAdapter.setText(this.titleTextView, productProductTitle);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Percent text and percent visibility use different masks, so a flag flip changes only
            // visibility and a text change keeps the current visibility.
            TextViewBindingAdapter.setText(this.percentTextView, productPromotionPercentGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.percentTextView.setVisibility(productIsPromotionGetViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.priceTextView.setTextColor(productPriceColorGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Formatting the price is left to ProductCardBinding.bindPrice, which receives null
            // when there is no product or price value. The color is applied separately under mask
            // 0x34.
            ProductCardBinding.bindPrice(this.priceTextView, productCurrentPriceGet);
        }
    }

    public static FeedProductItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FeedProductItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate builds the layout and this binding through the framework,
        // attaching the layout to root when attachToRoot is true.
        return (FeedProductItemBinding) DataBindingUtil.inflate(inflater, R.layout.feed_product_item, root,
                attachToRoot, bindingComponent);
    }
    public static FeedProductItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FeedProductItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with a null parent and no attach, so no parent layout params apply, then goes
        // through bind for the tag check.
        return bind(inflater.inflate(R.layout.feed_product_item, null, false), bindingComponent);
    }
    public static FeedProductItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FeedProductItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag is exactly "layout/feed_product_item_0", as set by this
        // layout. Any other view, including one with a null tag, raises a RuntimeException.
        if (!"layout/feed_product_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FeedProductItemBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): product.currentPrice
        flag 1 (0x2L): product.isPromotion
        flag 2 (0x4L): product.priceColor
        flag 3 (0x8L): product.promotionPercent
        flag 4 (0x10L): product
        flag 5 (0x20L): invalidate all
        flag 6 (0x40L): product.isPromotion.get() ? View.VISIBLE : View.GONE
        flag 7 (0x80L): product.isPromotion.get() ? View.VISIBLE : View.GONE
        flag 8 (0x100L): product.hasDistance() ? View.VISIBLE : View.GONE
        flag 9 (0x200L): product.hasDistance() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
