/*
 * Feeds product cards to a RecyclerView, with an optional header row built from caller-supplied
 * views and, in grid layout, an optional empty spacer row after it. Cards live in mData, and each
 * card index becomes an adapter position by adding getItemOffset; the item* notify helpers,
 * getItemAt and onBindViewHolder all depend on the same header flags. One view type, set through
 * setViewType, picks the holder class and layout for every card, and changing view type, layout
 * type or sticky flag does not itself notify the list. Holders bind images, price and promotion
 * countdowns, plus seller or buyer controls that send server requests and post bus events.
 */
package com.gartefen.main.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.EditProductActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.databinding.FeedProductItemBinding;
import com.gartefen.main.eventbus.event.ProductDeleted;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.Promotion;
import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.request.product.AddUpdateProductRequest;
import com.gartefen.main.model.request.product.DeleteProductRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.storage.CountersStorage;
import com.gartefen.main.storage.FavoritesStorage;
import com.gartefen.main.storage.LikeStorage;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.SnackbarHelper;
import com.gartefen.main.util.helper.TextHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.ViewHolder;
import com.gartefen.main.view.ViewIndicators;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

public class FeedAdapter extends RecyclerView.Adapter<ViewHolder<ProductCard>> {

    /**
     * View types for cards, passed to setViewType; one type applies to all card rows. CONTENT and
     * TYPE_LINEAR share the value 1 but belong to separate settings.
     */
    public static final int CONTENT = 1;
    public static final int SELLER_PRODUCT_BIG = 2;
    public static final int SELLER_PRODUCT_SMALL = 3;
    public static final int CUSTOM = 4;
    /**
     * Layout types for setLayoutType; only TYPE_GRID enables the spacer row and the smaller page
     * indicators.
     */
    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_GRID = 2;
    private static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * Internal view types for the header row and the grid spacer row. Their values stay clear of
     * the public card types 1 to 4, so getItemViewType can return them next to mViewType.
     */
    private static final int HEADER = 2300;
    private static final int RECYCLER_HEADER = 2301;
    /**
     * Layout inflated for CUSTOM cards; it stays 0 until setCustomLayout is called.
     */
    @LayoutRes
    private int mCustomLayoutId;

    private List<ProductCard> mData = new ArrayList<>();
    /**
     * Header views placed in mHeaderFrameView in insertion order. This is null until setHeader or
     * addHeader runs, and null again after removeHeaders.
     */
    private List<View> mHeaderViews;
    /**
     * A single vertical container that is reused as the item view of the header row; each bind of
     * that row re-adds all header views to it.
     */
    private View mHeaderFrameView;
    /**
     * mHasHeader adds row 0. mHasStickyHeader adds the spacer row, but only in grid layout.
     */
    private boolean mHasHeader = false;
    private boolean mHasStickyHeader = false;
    /**
     * When true, the header row is still counted while there are no cards; otherwise an empty list
     * shows no rows at all.
     */
    private boolean mAlwaysShowHeader;

    private int mLayoutType = TYPE_LINEAR;
    private int mViewType = CONTENT;
    /**
     * Optional callback, told of each card as it is bound together with its card index.
     */
    private Analytics.AnalyticsImpression mAnalyticsImpression;
    private View mInvalidationView;

    public FeedAdapter() {

    }

    /**
     * Copies the given cards; null or empty input leaves the list empty.
     */
    public FeedAdapter(List<ProductCard> data) {
        if (!Utils.isEmpty(data)) {
            mData.addAll(data);
        }
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all cards with a copy of data and redraws everything; null or empty input clears
     * the list.
     */
    public void set(List<ProductCard> data) {
        mData.clear();

        if (!Utils.isEmpty(data)) {
            mData.addAll(data);
        }

        notifyDataSetChanged();
    }

    /**
     * Brings mData to the content and order of data with fine-grained notifications, comparing
     * cards by equals; data must not be null. The first pass walks backwards so that removing
     * index i never shifts the indexes still to be checked. The second pass inserts missing cards
     * or moves existing ones into place. Example: mData is [A, B, C] and data is [C, A]. Pass one
     * removes B, giving [A, C]. Pass two finds C at 1 and moves it to 0, giving [C, A]. A is then
     * at 1 and stays.
     */
    public void update(List<ProductCard> data) {
        for (int i = Utils.sizeOf(mData) - 1; i >= 0; i--) {
            if (data.indexOf(mData.get(i)) < 0) {
                deleteEntity(i);
            }
        }
        for (int i = 0; i < data.size(); i++) {
            ProductCard entity = data.get(i);
            int current = indexOf(mData, entity);
            if (current < 0) {
                addEntity(i, entity);
            } else if (current != i) {
                // The moved slot receives the card object from data, which replaces the equal old
                // instance; cards already in place keep their old instance.
                moveEntity(current, i, entity);
            }
        }
    }

    /**
     * A null-tolerant indexOf; -1 means the entry is absent.
     */
    private int indexOf(List<?> data, Object entry) {
        return data == null ? -1 : data.indexOf(entry);
    }

    /**
     * Removes the first card equal to entity if there is one, inserts entity at card index i, and
     * reports only a change at i.
     */
    private void changeEntity(int i, ProductCard entity) {
        mData.remove(entity);
        mData.add(i, entity);
        itemChanged(i);
    }

    /**
     * Appends the card and notifies at the index indexOf finds, which is the first equal card;
     * with no earlier duplicate, that is the new last index.
     */
    public void addEntity(ProductCard entity) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.add(entity);
        itemInserted(mData.indexOf(entity));
    }

    /**
     * Inserts at card index i, which may range from 0 to the current size.
     */
    public void addEntity(int i, ProductCard entity) {
        mData.add(i, entity);
        itemInserted(i);
    }

    /**
     * Takes a card index, not an adapter position; removal happens before the notification because
     * itemRemoved checks the new size.
     */
    public void deleteEntity(int i) {
        mData.remove(i);
        itemRemoved(i);
    }

    /**
     * Both move overloads take card indexes, and itemMoved adds the header offset.
     */
    public void moveEntity(int from, int to) {
        move(mData, from, to);
        itemMoved(from, to);
    }

    /**
     * Unlike the two-argument form, this inserts the given card instead of the removed one, so an
     * updated but equal card takes the old one's place at the target index.
     */
    public void moveEntity(int from, int to, ProductCard weight) {
        move(mData, from, to, weight);
        itemMoved(from, to);
    }

    /**
     * The card is removed first, so to is read against the shortened list.
     */
    private void move(@NonNull List<ProductCard> data, int from, int to) {
        ProductCard temp = data.remove(from);
        try {
            data.add(to, temp);
        } catch (Exception e) {
            // If to is past the end, add throws IndexOutOfBoundsException and the card is appended
            // instead; the notification still reports the requested to.
            data.add(temp);
        }
    }

    private void move(@NonNull List<ProductCard> data, int from, int to, ProductCard temp) {
        data.remove(from);
        try {
            data.add(to, temp);
        } catch (Exception e) {
            // Uses the same fallback as above: an out-of-range target appends the card.
            data.add(temp);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made to it directly send no
     * notifications.
     */
    public List<ProductCard> getItems() {
        return mData;
    }

    /**
     * Maps an adapter position to a card by subtracting the header rows; with a header and a grid
     * spacer, position 2 gives card 0.
     */
    public ProductCard getItemAt(int position) {
        position = position - getItemOffset();
        return Utils.get(mData, position);
    }

    /**
     * Sets the view type returned for all card rows and sends no notification.
     * SellerProductViewHolder also reads this value each time it builds a pager adapter.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setAlwaysShowHeader(boolean alwaysShowHeader) {
        this.mAlwaysShowHeader = alwaysShowHeader;
    }

    /**
     * Makes headerView the only header. The container is built once, from the first header's
     * context, and then kept. A first header is announced as an insert at row 0, or as a full
     * refresh when there are no cards, because the row count then depends on mAlwaysShowHeader. A
     * header that is already shown triggers a full redraw.
     */
    public void setHeader(View headerView) {
        if (mHeaderFrameView == null) {
            LinearLayout linearLayout = new LinearLayout(headerView.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mHeaderFrameView = linearLayout;
        }
        if (mHeaderViews == null) {
            mHeaderViews = new ArrayList<>();
        } else {
            mHeaderViews.clear();
        }
        mHeaderViews.add(headerView);
        if (mHasHeader) {
            notifyDataSetChanged();
        } else {
            mHasHeader = true;
            if (Utils.isEmpty(mData)) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Works like setHeader but appends to the existing headers, which stack vertically in the
     * shared container.
     */
    public void addHeader(View headerView) {
        if (mHeaderFrameView == null) {
            LinearLayout linearLayout = new LinearLayout(headerView.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mHeaderFrameView = linearLayout;
        }
        if (mHeaderViews == null) {
            mHeaderViews = new ArrayList<>();
        }
        mHeaderViews.add(headerView);
        if (mHasHeader) {
            notifyDataSetChanged();
        } else {
            mHasHeader = true;
            if (Utils.isEmpty(mData)) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Takes effect only in grid layout. No notification is sent, so row counts and offsets change
     * without the list being told.
     */
    public void setStickyHeader(boolean sticky) {
        mHasStickyHeader = sticky;
    }

    /**
     * Empties the header list but keeps the container, which a later addHeader reuses. Row 0 is
     * reported as removed only if a header was shown.
     */
    public void clearHeaders() {
        if (mHeaderViews != null) {
            mHeaderViews.clear();
        }
        if (mHasHeader) {
            mHasHeader = false;
            notifyItemRemoved(0);
        }
    }

    /**
     * Drops the container as well, so the next setHeader or addHeader builds a new one from that
     * header's context.
     */
    public void removeHeaders() {
        mHeaderFrameView = null;
        mHeaderViews = null;
        if (mHasHeader) {
            mHasHeader = false;
            notifyItemRemoved(0);
        }
    }

    public void setLayoutType(int type) {
        mLayoutType = type;
    }

    /**
     * Must be set before CUSTOM holders are created, because onCreateViewHolder inflates it as it
     * stands.
     */
    public void setCustomLayout(@LayoutRes int layoutId) {
        mCustomLayoutId = layoutId;
    }

    public boolean isHasHeader() {
        return mHasHeader;
    }

    public boolean isHasStickyHeader() {
        return mHasStickyHeader;
    }

    /**
     * Counts the rows before the first card: 1 for a header, plus 1 for the spacer in grid layout
     * with a sticky header, so the result is 0, 1 or 2.
     */
    public int getItemOffset() {
        return (mHasHeader ? 1 : 0) + (mHasStickyHeader && mLayoutType == TYPE_GRID ? 1 : 0);
    }

    /**
     * Row 0 is the header when one is set. The spacer comes right after the header, or at row 0
     * when there is no header, and only in grid layout with a sticky header. All other rows use
     * mViewType. Example: a header with a sticky grid gives HEADER, RECYCLER_HEADER, then card
     * types.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = mViewType;
        if (position == 0 && mHasHeader) {
            viewType = HEADER;
        }
        if (mHasStickyHeader && mLayoutType == TYPE_GRID
                && (position == 1 && mHasHeader || position == 0 && !mHasHeader)) {
            viewType = RECYCLER_HEADER;
        }
        return viewType;
    }

    /**
     * With no cards, only the header row can appear, and only when mAlwaysShowHeader is set; the
     * spacer is never counted then. Otherwise the count is offset plus cards: a header, a sticky
     * grid and 5 cards give 7.
     */
    @Override
    public int getItemCount() {
        int headerOffset = (mHasHeader ? 1 : 0) + (mHasStickyHeader && mLayoutType == TYPE_GRID ? 1 : 0);
        int headerItems = (mHasHeader && mAlwaysShowHeader) ? 1 : 0;
        return mData == null || mData.isEmpty() ? headerItems : headerOffset + mData.size();
    }

    /**
     * HEADER has no case of its own and lands in default, as does any type without a case. That
     * gives the shared header container, or null when there is none, and onBindViewHolder skips a
     * null holder.
     */
    @Override
    public ViewHolder<ProductCard> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder<ProductCard> holder = null;
        View view;
        switch (viewType) {
            default:
                if (mHeaderFrameView != null) {
                    holder = new ViewHolder<ProductCard>(mHeaderFrameView) {
                        @Override
                        public void bind(ProductCard entity) {

                        }
                    };
                }
                break;
            case RECYCLER_HEADER:
                view = new View(parent.getContext());
                // The spacer row is an empty view whose bind does nothing.
                holder = new ViewHolder<ProductCard>(view) {
                    @Override
                    public void bind(ProductCard entity) {

                    }
                };
                break;
            case CONTENT:
                // In linear layout, a sticky header selects one item layout and its absence
                // selects the other. Both get a ContentViewHolder, which binds shop details only
                // when the layout has both shop views.
                if (mLayoutType == TYPE_LINEAR) {
                    if (mHasStickyHeader) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item, parent, false);
                    } else {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_with_shop_list_item, parent, false);
                    }
                    holder = new ContentViewHolder(view);
                } else {
                    // Grid cards use data binding instead of ButterKnife.
                    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                    holder = new FeedAdapter.ProductHolder(DataBindingUtil.inflate(layoutInflater, R.layout.feed_product_item, parent, false));
                }
                break;
            case SELLER_PRODUCT_BIG:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item_product_owner, parent, false);
                holder = new SellerProductViewHolder(view);
                break;
            case SELLER_PRODUCT_SMALL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item_product_owner_small, parent, false);
                holder = new SellerProductViewHolder(view);
                break;
            case CUSTOM:
                view = LayoutInflater.from(parent.getContext()).inflate(mCustomLayoutId, parent, false);
                holder = new SimpleViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Subtracts one row for the header and one for the grid spacer to reach the card index. Header
     * and spacer rows return early and are not reported to analytics. Example: with a header and a
     * sticky grid, position 2 binds mData[0].
     */
    @Override
    public void onBindViewHolder(ViewHolder<ProductCard> holder, int position) {
        if (holder == null) {
            return;
        }
        int offset = 0;
        if (mHasHeader) {
            if (position == 0) {
                ((ViewGroup) holder.itemView).removeAllViews();
                // The container is emptied first so header views are not added twice when the row
                // is bound again.
                for (View header : mHeaderViews) {
                    ((ViewGroup) holder.itemView).addView(header);
                }
                return;
            }
            offset++;
        }
        if (mHasStickyHeader && mLayoutType == TYPE_GRID) {
            // With a header, position 0 has already returned above, so only position 1 reaches
            // this check as the spacer.
            if (position == 1 && mHasHeader
                    || position == 0) {
                return;
            }
            offset++;
        }
        ProductCard item = mData.get(position - offset);
        holder.bind(item);

        if (mAnalyticsImpression != null) {
            // Reports the card index, not the adapter position.
            mAnalyticsImpression.onImpression(item, position - offset);
        }
    }

    /**
     * Grid cards get smaller page indicators than linear ones.
     */
    private int getIndicatorSizeInDp() {
        return mLayoutType == TYPE_GRID ? 6 : 10;
    }

    /**
     * Takes a card index and shifts it past the header rows: with one header, card 3 is announced
     * at row 4.
     */
    public void itemInserted(int position) {
        if (Utils.sizeOf(mData) == 1) {
            // The first card also brings the header rows, so more than one row appears.
            notifyDataSetChanged();
        } else {
            notifyItemInserted(getItemOffset() + position);
        }
    }

    public void itemChanged(int position) {
        notifyItemChanged(getItemOffset() + position);
    }

    /**
     * Must be called after the card has left mData, because the empty check reads the list's new
     * size.
     */
    public void itemRemoved(int position) {
        if (Utils.isEmpty(mData)) {
            // The last card takes the header rows with it, so more than one row goes.
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(getItemOffset() + position);
        }
    }

    /**
     * Both positions get the same offset, since header rows never move.
     */
    public void itemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(getItemOffset() + fromPosition, getItemOffset() + toPosition);
    }

    /**
     * A size equal to itemCount means the list was empty before, so the header rows arrive as well
     * and the whole list is redrawn, as in itemInserted.
     */
    public void itemRangeInserted(int position, int itemCount) {
        if (Utils.sizeOf(mData) == itemCount) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getItemOffset() + position, itemCount);
        }
    }

    public void itemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(getItemOffset() + positionStart, itemCount);
    }

    public void setAnalyticsImpression(Analytics.AnalyticsImpression impression) {
        mAnalyticsImpression = impression;
    }

    public void setInvalidationView(View invalidationView) {
        mInvalidationView = invalidationView;
    }

    /**
     * Binds the parts a card layout may share: an image or image pager, the title, the price and
     * the promotion block. Fields marked Nullable may be missing from a layout. priceTextView and
     * percentTextView must exist, and promotionView is used without checks, so any layout bound
     * here needs it too.
     */
    public class SimpleViewHolder extends ViewHolder<ProductCard> {

        @Nullable
        @BindView(R.id.imageViewPager)
        ViewPager imageViewPager;
        @Nullable
        @BindView(R.id.imageView)
        ImageView imageView;
        @Nullable
        @BindView(R.id.pageIndicator)
        ViewIndicators pageIndicator;
        @Nullable
        @BindView(R.id.shopTextView)
        TextView shopTextView;
        @Nullable
        @BindView(R.id.shopImageView)
        ImageView shopImageView;
        @Nullable
        @BindView(R.id.shopPaymentMark)
        View shopPaymentMark;
        @Nullable
        @BindView(R.id.shopIconBorder)
        View shopIconBorderView;
        @Nullable
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.priceTextView)
        TextView priceTextView;
        @Nullable
        @BindView(R.id.likeCountTextView)
        TextView likeCountTextView;
        @Nullable
        @BindView(R.id.shareImageView)
        ImageView shareImageView;
        @Nullable
        @BindView(R.id.likeView)
        View likeView;
        @Nullable
        @BindView(R.id.addToCartView)
        View addToCartView;
        @Nullable
        @BindView(R.id.cartCountTextView)
        TextView counter;
        @Nullable
        @BindView(R.id.eyeImageView)
        ImageView eyeImageView;
        @Nullable
        @BindView(R.id.editImageView)
        ImageView editImageView;
        @Nullable
        @BindView(R.id.deleteImageView)
        ImageView deleteImageView;
        @Nullable
        @BindView(R.id.favoritesImageView)
        ImageView favoritesImageView;
        @Nullable
        @BindView(R.id.promotionView)
        View promotionView;
        @Nullable
        @BindView(R.id.pendingPriceTextView)
        TextView pendingPriceTextView;
        @Nullable
        @BindView(R.id.priceHolderTextView)
        TextView priceHolderTextView;
        @Nullable
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.percentTextView)
        TextView percentTextView;
        @Nullable
        @BindView(R.id.untilHolderTextView)
        TextView untilHolderTextView;
        @Nullable
        @BindView(R.id.crossView)
        View crossView;
        @Nullable
        @BindView(R.id.shoppingCart)
        View shoppingCart;

        /**
         * ButterKnife must fill the fields before the indicator is attached to the pager.
         */
        public SimpleViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (pageIndicator != null) {
                pageIndicator.setupWithViewPager(imageViewPager, getIndicatorSizeInDp());
            }
        }

        @Override
        public void bind(ProductCard entity) {
            // A plain image view takes precedence, and the pager is used only when imageView is
            // absent. Either one is reloaded only when ViewHelper.isReuseView returns false for
            // that view and the card's hashCode.
            if (imageView != null) {
                if (!ViewHelper.isReuseView(imageView, entity.hashCode())) {
                    // Only the first picture is loaded, and only when Utils.first returns one.
                    PictureInfo picture = Utils.first(entity.getPictures());
                    if (picture != null) {
                        Ideality.id(picture.getImageId())
                                .with(imageView.getContext())
                                .url(picture.getImageUrls())
                                .notLoadedImageId(picture.getImageId())
                                .centerCrop()
                                .placeholder(picture.getPlaceholder())
                                .load(imageView);
                    }
                }
            } else if (imageViewPager != null && !ViewHelper.isReuseView(imageViewPager, entity.hashCode())) {
                ImagePagerAdapter adapter = getImagePagerAdapter(entity.getPictures(), null);
                // A new adapter is built on each rebind. The pager's previous adapter is
                // unregistered as a page listener before the new one is set and registered, so a
                // recycled pager stops reporting pages to the old adapter.
                adapter.lock();
                imageViewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) imageViewPager.getAdapter());
                imageViewPager.setPageMargin(ViewHelper.dimenToPx(R.dimen.page_margin));
                imageViewPager.setAdapter(adapter);
                imageViewPager.addOnPageChangeListener(adapter);
                if (pageIndicator != null) {
                    pageIndicator.setIndicatorSize(getIndicatorSizeInDp());
                    pageIndicator.updateIndicators();
                }
            }
            if (nameTextView != null) {
                nameTextView.setText(entity.getTitle());
            }
            if (priceTextView != null) {
                ViewHelper.setAmount(priceTextView, entity.getPrice(), App.getInstance().isSeller());
            }
            // Runs last, so promotion prices can overwrite the plain price set just above.
            setPromotion(entity);
        }

        /**
         * Overridable, so seller holders can choose a smaller image size.
         */
        @NonNull
        public ImagePagerAdapter getImagePagerAdapter(List<PictureInfo> pictureList, View.OnClickListener onClickListener) {
            return new ImagePagerAdapter(R.layout.image_pager_item, pictureList, onClickListener);
        }

        /**
         * Shows at most the first promotion. Holders are recycled, so the countdown listener of
         * the previous card, kept in timeTextView's tag, is removed first; otherwise it would keep
         * writing that card's time into this view.
         */
        private void setPromotion(ProductCard item) {
            if (timeTextView != null && timeTextView.getTag() != null) {
                App.removeOnTickListener((App.OnTickListener) timeTextView.getTag());
            }
            Promotion promotion = Utils.first(item.getPromotionList());
            if (promotion != null) {
                // Target time of the countdown: the start for an upcoming promotion, the end for a
                // running one. The tick listener below captures it.
                long time;
                // Upcoming promotion: the normal price stays in priceTextView, the promotion price
                // goes to pendingPriceTextView, and the percent label shows the discount to come.
                if (promotion.isSoon()) {
                    promotionView.setVisibility(View.VISIBLE);
                    if (priceHolderTextView != null) {
                        priceHolderTextView.setText(R.string.pending_price);
                        priceHolderTextView.setTextColor(ViewHelper.getColor(R.color.accent_main));
                    }
                    if (untilHolderTextView != null) {
                        untilHolderTextView.setText(R.string.before_start);
                    }
                    priceTextView.setTextColor(ViewHelper.getColor(R.color.text_color));
                    ViewHelper.setAmount(priceTextView, item.getPrice(), App.getInstance().isSeller());
                    String discount = FormatHelper.formatPercent(item.getPrice(), promotion.getPrice());
                    // In grid layout the discount label is wrapped with R.string.soon and the
                    // second price is hidden. In linear layout the second price stays visible in
                    // the accent colour.
                    if (mLayoutType == TYPE_GRID) {
                        discount = ViewHelper.getString(R.string.soon, discount);
                        pendingPriceTextView.setVisibility(View.GONE);
                        pendingPriceTextView.setTextColor(ViewHelper.getColor(R.color.text_color));
                    } else {
                        pendingPriceTextView.setTextColor(ViewHelper.getColor(R.color.accent_main));
                    }
                    ViewHelper.setAmount(pendingPriceTextView, promotion.getPrice(), App.getInstance().isSeller());
                    percentTextView.setText(discount);
                    if (crossView != null) {
                        crossView.setVisibility(View.GONE);
                    }
                    time = promotion.getStarted();
                    if (timeTextView != null) {
                        timeTextView.setText(FormatHelper.formatInterval(time, App.currentTimeMillis()));
                        // The listener returned by addOnTickListener is stored in the tag so the
                        // next setPromotion call on this holder can remove it.
                        timeTextView.setTag(App.addOnTickListener(new App.OnTickListener() {
                            @Override
                            public void onTick(long timeMillis) {
                                // Each tick is formatted here and the text is posted to the main
                                // looper, so the view is touched only on the main thread; a null
                                // result leaves the previous text in place.
                                final String result = FormatHelper.formatInterval(time, timeMillis);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null) {
                                            timeTextView.setText(result);
                                        }
                                    }
                                });
                            }

                            @Override
                            public boolean isCancel(long timeMillis) {
                                // Once the target time has passed, the listener reports itself as
                                // cancelled.
                                return time < timeMillis;
                            }

                            @Override
                            public boolean isInterrupted(long timeMillis) {
                                return false;
                            }

                            @Override
                            public void onCancel(long timeMillis) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On expiry the card is looked up by equals in the current
                                        // list and its row is rebound, which runs setPromotion
                                        // again and moves the card to its next state. A card no
                                        // longer in the list is left alone.
                                        int index = mData.indexOf(item);
                                        if (index >= 0) {
                                            itemChanged(index);
                                        }
                                    }
                                });
                            }
                        }));
                    }
                    Log.d(TAG, "promotion will be started");
                } else if (promotion.isGoing()) {
                    promotionView.setVisibility(View.VISIBLE);
                    if (priceHolderTextView != null) {
                        priceHolderTextView.setText(R.string.old_price);
                        priceHolderTextView.setTextColor(ViewHelper.getColor(R.color.gray_promotions));
                    }
                    if (untilHolderTextView != null) {
                        untilHolderTextView.setText(R.string.before_end);
                    }
                    priceTextView.setTextColor(ViewHelper.getColor(R.color.accent_main));
                    ViewHelper.setAmount(priceTextView, promotion.getPrice(), App.getInstance().isSeller());
                    if (mLayoutType == TYPE_GRID) {
                        pendingPriceTextView.setVisibility(View.VISIBLE);
                        pendingPriceTextView.setTextColor(ViewHelper.getColor(R.color.text_color));
                        ViewHelper.crossOutTextView(pendingPriceTextView);
                    } else {
                        pendingPriceTextView.setTextColor(ViewHelper.getColor(R.color.gray_promotions));
                    }
                    ViewHelper.setAmount(pendingPriceTextView, item.getPrice(), App.getInstance().isSeller());
                    percentTextView.setText(FormatHelper.formatPercent(item.getPrice(), promotion.getPrice()));
                    if (crossView != null) {
                        crossView.setVisibility(View.VISIBLE);
                    }
                    // Counts down to the end; the listener below works the same way as the one for
                    // the upcoming case.
                    time = promotion.getFinished();
                    if (timeTextView != null) {
                        timeTextView.setText(FormatHelper.formatInterval(time, App.currentTimeMillis()));
                        timeTextView.setTag(App.addOnTickListener(new App.OnTickListener() {
                            @Override
                            public void onTick(long timeMillis) {
                                final String result = FormatHelper.formatInterval(time, timeMillis);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null) {
                                            timeTextView.setText(result);
                                        }
                                    }
                                });
                            }

                            @Override
                            public boolean isCancel(long timeMillis) {
                                return time < timeMillis;
                            }

                            @Override
                            public boolean isInterrupted(long timeMillis) {
                                return false;
                            }

                            @Override
                            public void onCancel(long timeMillis) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int index = mData.indexOf(item);
                                        if (index >= 0) {
                                            itemChanged(index);
                                        }
                                    }
                                });
                            }
                        }));
                    }
                    Log.d(TAG, "promotion is going");
                } else {
                    // A promotion that is neither upcoming nor running is shown the same way as no
                    // promotion.
                    bindNoPromotion(item);
                }
            } else {
                bindNoPromotion(item);
            }
        }

        /**
         * Clears the tag, whose listener setPromotion has already removed. Then it restores the
         * normal price and hides the promotion block.
         */
        private void bindNoPromotion(ProductCard item) {
            if (timeTextView != null) {
                timeTextView.setTag(null);
            }
            priceTextView.setTextColor(ViewHelper.getColor(R.color.text_color));
            ViewHelper.setAmount(priceTextView, item.getPrice(), App.getInstance().isSeller());
            promotionView.setVisibility(View.GONE);
            if (mLayoutType == TYPE_GRID) {
                pendingPriceTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The owner's view of a product, which adds hide, edit and delete controls. The eye, edit and
     * delete views are used without null checks, so both seller layouts must contain them.
     */
    public class SellerProductViewHolder extends SimpleViewHolder {

        public SellerProductViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(final ProductCard productCard) {
            super.bind(productCard);
            // The item view's context must be an Activity, because the cast throws otherwise; it
            // is used for authorization and strings.
            final Activity activity = (Activity) itemView.getContext();
            bindViewHolder(activity, productCard);
        }

        @NonNull
        @Override
        public ImagePagerAdapter getImagePagerAdapter(List<PictureInfo> pictureList, View.OnClickListener onClickListener) {
            // Reads mViewType at call time; the small seller type passes a smaller image size to
            // the pager adapter.
            return mViewType == SELLER_PRODUCT_SMALL
                    ? new ImagePagerAdapter(R.layout.image_pager_item, pictureList, ViewHelper.dimenToPx(R.dimen.product_image_small), onClickListener)
                    : super.getImagePagerAdapter(pictureList, onClickListener);
        }

        private void bindViewHolder(final Activity activity, final ProductCard productCard) {
            // The eye icon reflects the card's current hidden state.
            eyeImageView.setImageResource(productCard.isHidden() ? R.drawable.eye_small : R.drawable.eye_no_small);
            eyeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    App.startAuthorization(activity, new Runnable() {
                        @Override
                        public void run() {
                            final SimpleProduct simpleProduct = productCard.getSimpleProduct();
                            // Hiding is posted ahead of the server call: a PENDING event goes out
                            // at once, and the server is called only when the snackbar is
                            // dismissed without cancel. Cancel posts CANCELED instead.
                            Bus.instance().post(new ProductDeleted(productCard, ProductDeleted.State.PENDING, ProductDeleted.Type.HIDDEN));
                            // The message is chosen before the flag is toggled, so a product that
                            // is hidden now gets the show message.
                            String message = itemView.getContext().getString(simpleProduct.isHidden()
                                    ? R.string.show_item_msg : R.string.hide_item_msg, productCard.getTitle());
                            new SnackbarHelper().showWithCancel(itemView.getRootView(), message, R.color.snackbar_green, new SnackbarHelper.OnFinishListener() {
                                @Override
                                public void onDismiss() {
                                    // The toggle happens only on dismiss, on the product from
                                    // getSimpleProduct, and that product is then sent with an
                                    // update request.
                                    simpleProduct.setHidden(!simpleProduct.isHidden());
                                    Corretto.send(new AddUpdateProductRequest(simpleProduct), new UiCallback<ProductCardResponse>() {
                                        @Override
                                        public void onSuccessMainThread(ProductCardResponse response) {
                                            // The card is refreshed from the server response
                                            // before ProductUpdated is posted, so listeners see
                                            // the new state.
                                            productCard.update(response);
                                            Bus.instance().post(new ProductUpdated(productCard));
                                        }

                                        @Override
                                        public void onFailureMainThread(ErrorResponse error) {
                                            AlertHelper.serverErrorHandle(error);
                                        }
                                    });
                                }

                                @Override
                                public void onCanceled() {
                                    Bus.instance().post(new ProductDeleted(productCard, ProductDeleted.State.CANCELED, ProductDeleted.Type.HIDDEN));
                                }
                            });
                        }
                    });
                }
            });
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    itemView.getContext().startActivity(EditProductActivity.buildIntent(
                            itemView.getContext(), productCard));
                }
            });
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    App.startAuthorization(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Deleting follows the same pattern as hiding: PENDING at once, then
                            // the server call only after the snackbar is dismissed, or CANCELED on
                            // cancel.
                            final String productId = productCard.getId();
                            Bus.instance().post(new ProductDeleted(productCard, ProductDeleted.State.PENDING, ProductDeleted.Type.DELETED));
                            String message = activity.getString(R.string.deleted_item_msg, productCard.getTitle());
                            new SnackbarHelper().showWithCancel(itemView.getRootView(), message, R.color.snackbar_red, new SnackbarHelper.OnFinishListener() {
                                @Override
                                public void onDismiss() {
                                    Corretto.send(new DeleteProductRequest(productId), new UiCallback() {
                                        @Override
                                        public void onSuccessMainThread(Object response) {
                                            // Only a successful delete lowers the stored product
                                            // count by one and posts FINISHED.
                                            CountersStorage.PRODUCT_COUNT.add(-1);
                                            Bus.instance().post(new ProductDeleted(productCard, ProductDeleted.State.FINISHED, ProductDeleted.Type.DELETED));
                                        }

                                        @Override
                                        public void onFailureMainThread(ErrorResponse error) {
                                            AlertHelper.serverErrorHandle(error);
                                        }
                                    });
                                }

                                @Override
                                public void onCanceled() {
                                    Bus.instance().post(new ProductDeleted(productCard, ProductDeleted.State.CANCELED, ProductDeleted.Type.DELETED));
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds shop details and like, favourite and share controls on top of the shared binding.
     */
    public class ContentViewHolder extends SimpleViewHolder {

        public ContentViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(final ProductCard item) {
            super.bind(item);

            bindViewHolder(item);
        }

        private void bindViewHolder(final ProductCard item) {
            // Shop details are bound only when both shop views exist. shopIconBorderView and
            // shopPaymentMark are then used without checks, so such a layout needs them as well.
            if (shopImageView != null && shopTextView != null) {
                String shopName = TextHelper.trim(item.getShopName());
                shopTextView.setText(shopName);
                shopIconBorderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the shop does nothing when the current screen is already a
                        // ShopActivity.
                        if (!(itemView.getContext() instanceof ShopActivity)) {
                            itemView.getContext().startActivity(ShopActivity.buildIntent(itemView.getContext(), item.getOwnerId()));
                        }
                    }
                });
                shopPaymentMark.setVisibility(item.hasOnlinePayment() ? View.VISIBLE : View.GONE);
                Ideality.id(item.getOwnerId())
                        .with(shopImageView.getContext())
                        .url(item.getShopAvatarUrls())
                        .notLoadedImageId(item.getShopAvatarId())
                        .circle()
                        .load(shopImageView);
            }
            // A deleted card hides its like, share and favourite controls; any other card shows them.
            int controlsVisibility = item.isDeleted() ? View.GONE : View.VISIBLE;
            if (likeView != null) {
                likeView.setVisibility(controlsVisibility);
            }
            if (shareImageView != null) {
                shareImageView.setVisibility(controlsVisibility);
            }
            if (favoritesImageView != null) {
                favoritesImageView.setVisibility(controlsVisibility);
            }
            // Click handlers for like, favourite and share are set only for cards that are not
            // deleted.
            if (!item.isDeleted()) {
                if (likeCountTextView != null) {
                    // The count and the selected state come from LikeStorage for this card's id.
                    // Clicks go to likeView when it exists, otherwise to the count text itself.
                    likeCountTextView.setText(LikeStorage.getLikeAmount(item.getId()));
                    if (!LikeStorage.contains(item.getId())) {
                        likeCountTextView.setSelected(false);
                    } else {
                        likeCountTextView.setSelected(true);
                    }
                    (likeView != null ? likeView : likeCountTextView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            if (itemView.getContext() instanceof Activity) {
                                // The like action runs only when the context is an Activity, after
                                // App.startAuthorization; RequestHelper receives the count view to
                                // update. Favourites work the same way below.
                                App.startAuthorization((Activity) itemView.getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        RequestHelper.like(item.getId(), likeCountTextView);
                                    }
                                });
                            }
                        }
                    });
                }

                if (favoritesImageView != null) {
                    if (!FavoritesStorage.contains(item.getId())) {
                        favoritesImageView.setSelected(false);
                    } else {
                        favoritesImageView.setSelected(true);
                    }
                    favoritesImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            if (itemView.getContext() instanceof Activity) {
                                App.startAuthorization((Activity) itemView.getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        RequestHelper.favorite(item.getId(), favoritesImageView);
                                    }
                                });
                            }
                        }
                    });
                }
                if (shareImageView != null) {
                    shareImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentStarter.share(itemView.getContext(), item);
                        }
                    });
                }
            }
            if (item.isDeleted() || item.isHidden() || App.getInstance().isSeller()) {
                if (shoppingCart != null) {
                    shoppingCart.setVisibility(View.GONE);
                }
            } else {
                if (shoppingCart != null) {
                    shoppingCart.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A grid card bound through data binding to the card's view model.
     */
    public class ProductHolder extends ViewHolder<ProductCard> {

        private final FeedProductItemBinding mBinding;

        public ProductHolder(FeedProductItemBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void bind(ProductCard entity) {
            // The holder may still show a previous card, so that card's model stops tracking
            // before this card's model starts tracking the root view.
            ProductCard.ProductCardViewModel viewModel = mBinding.getProduct();
            if (viewModel != null) {
                viewModel.stopTracking();
            }
            viewModel = entity.getViewModel();
            viewModel.startTracking(mBinding.getRoot());

            mBinding.setProduct(viewModel);
        }
    }
}
