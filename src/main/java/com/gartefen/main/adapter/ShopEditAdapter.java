/*
 * Drives a RecyclerView for showing and editing a shop profile, built from a list of ShopData
 * rows: a header, one row per address, an add-address row that exists only in edit mode, and a
 * footer. Every edit goes into a pending ShopResponse stored under Path.SHOP/Path.PENDING, not
 * into the saved shop. Header text watchers, image-upload callbacks and address results all write
 * to it through Data.modify, and saveChanges hands back a clone only when required fields are
 * filled. View holders register their views in shared SoftArrayLists, so updateEditableControls
 * can restyle them all when enableEditMode or disableEditMode flips mEditMode. Address edits go
 * out through AddShopAddressFragment and come back through onShopAddressChanged, which matches
 * rows by position and id.
 */
package com.gartefen.main.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.ModalActivity;
import com.gartefen.main.fragment.AddShopAddressFragment;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.model.response.ImageIdResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.shop.ShopAddressAdd;
import com.gartefen.main.model.shop.ShopAddressItem;
import com.gartefen.main.model.shop.ShopData;
import com.gartefen.main.model.shop.ShopFooter;
import com.gartefen.main.model.shop.ShopHeader;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.helper.ImagePickHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.library.SoftArrayList;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import xyz.truenight.utils.log.Tracer;

public class ShopEditAdapter extends RecyclerView.Adapter {

    /**
     * Width of the first column plus a field margin on each side, in pixels;
     * AddressTitleViewHolder.update uses it as the separator's left inset on every address row
     * except the last one in the block.
     */
    private final int mShopFirstColumnWidth = ViewHelper.dimenToPx(R.dimen.shop_profile_first_column) + ViewHelper.dimenToPx(R.dimen.shop_field_margin) * 2;

    //header views
    private ImageView mShopImageView;
    /**
     * The header view fields are assigned in HeaderViewHolder's constructor and are null until the
     * header row is created; the null checks in the edit-mode code guard that window.
     */
    private ImageView mProfileBorderImageView;
    private ImageView mBackgroundSetImageView;
    private ImageView mBackgroundImageView;
    private ImageView mBackgroundSelectorImageView;
    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private EditText mDescriptionEditText;
    private ProgressBar mImageProgressBar;
    private ProgressBar mBackgroundImageProgressBar;
    private View mShopPaymentMark;

    /**
     * Starts false, so the adapter opens read-only until enableEditMode is called.
     */
    private boolean mEditMode;

    /**
     * Records which image the user asked to pick; the header click listeners store it in
     * UserStorage before opening the picker.
     */
    public enum RequestedImageType {

        AVATAR, BACKGROUND, NONE;

        /**
         * NONE falls through to default and gets the same 1:1 ratio as AVATAR; BACKGROUND is twice
         * as wide as it is tall.
         */
        public Point getAspectRatio() {
            switch (this) {
                case BACKGROUND:
                    return new Point(2, 1);
                case AVATAR:
                default:
                    return new Point(1, 1);
            }
        }

    }

    // intermediate variable to hold uri while image is loading
    // until that uri is placed into placeholder
    private Uri mPendingAvatar;
    /**
     * Both URIs stay set until clearImages runs, and HeaderViewHolder.update prefers them over the
     * stored image URLs. This keeps a just-picked local image on screen when the header is rebound
     * before or after the upload finishes.
     */
    private Uri mPendingBackground;

    /**
     * Pixel size passed to the avatar loader in HeaderViewHolder.update.
     */
    private final int mProfileIconSize = ViewHelper.dimenToPx(R.dimen.profile_icon);
    @ColorInt
    private int mTextColor;

    /**
     * Row models in display order: header at index 0, addresses starting at index 1, then the
     * add-address row when in edit mode, and the footer last. For example, two addresses in edit
     * mode give [header, address, address, add, footer].
     */
    private final List<ShopData> mData = new ArrayList<>();
    private final Fragment mFragment;
    /**
     * Index 1 because the header always occupies index 0.
     */
    private static final int FIRST_ADDRESS_TITLE_POSITION = 1;
    /**
     * Set by HeaderViewHolder's constructor; updateHeader does nothing while it is still null.
     */
    private HeaderViewHolder mHeaderViewHolder;

    /**
     * Collects every address holder created and never removes them, so updateAddressTitles also
     * refreshes holders that are not bound at that moment, using the item they last held.
     */
    private final HashSet<AddressTitleViewHolder> mTitleViewHolderSet = new HashSet<>();

    /**
     * Editable controls are enabled and bolded only in edit mode, lockable items are visible only
     * in edit mode, and China-shop-locked items are hidden when the pending shop is a China shop;
     * all three are applied in updateEditableControls.
     */
    private SoftArrayList<View> mEditableControlsList = new SoftArrayList<>();
    private SoftArrayList<View> mLockableItems = new SoftArrayList<>();
    private SoftArrayList<View> mChinaShopLockedItems = new SoftArrayList<>();

    /**
     * initPending must run before resetPendingData, which reads the pending shop and calls
     * getAddressList on it without a null check. Header and footer are added first, so the address
     * rows are inserted at index 1 between them.
     */
    public ShopEditAdapter(Fragment fragment) {
        //load shop response from data to the pending
        initPending();
        mFragment = fragment;
        mTextColor = ViewHelper.getColor(R.color.text_color);
        mData.add(new ShopHeader());
        mData.add(new ShopFooter());
        resetPendingData();
    }

    /**
     * Returns the pending shop if one is stored; otherwise reinitPending creates and stores one.
     */
    public ShopResponse initPending() {
        ShopResponse response = Data.get(Path.SHOP, Path.PENDING);
        if(response == null) {
            response = reinitPending();
        }
        return response;
    }

    /**
     * Replaces the pending shop with the value Data.getClone returns for the saved shop. When no
     * shop is saved it starts an empty one, preset to country "CN" for China users. That branch
     * reads the stored profile without a null check, so a profile must already be stored.
     */
    public ShopResponse reinitPending() {
        ShopResponse shop = Data.getClone(Path.SHOP);
        if (shop == null) {
            shop = new ShopResponse();
            //force to load user country as a default
            ProfileResponse profile = Data.get(Path.PROFILE);
            if (profile.isChinaUser()) {
                shop.setCountry("CN");
            }
        }
        Data.save(shop, Path.SHOP, Path.PENDING);
        return shop;
    }

    /**
     * Rebuilds only the address rows from the pending shop's address list and re-inserts them at
     * index 1, ahead of any add-address row. It sends no change notification, so callers must
     * notify; disableEditMode does this with notifyDataSetChanged.
     */
    private void resetPendingData() {
        List<ShopData> removeElements = new ArrayList<>();
        for (ShopData data : mData) {
            if (data instanceof ShopAddressItem) {
                removeElements.add(data);
            }
        }
        mData.removeAll(removeElements);
        ShopResponse pendingShop = Data.get(Path.SHOP, Path.PENDING);
        ArrayList<ShopAddressItem> tempList = new ArrayList<>();
        for (ShopAddress address : pendingShop.getAddressList()) {
            tempList.add(new ShopAddressItem(address));
        }
        mData.addAll(FIRST_ADDRESS_TITLE_POSITION, tempList);
    }

    /**
     * Returns prevPosition only when that row is an address whose id equals the given address's
     * id, otherwise -1. TextUtils.equals treats two null ids as equal. For example, prevPosition 2
     * with mData[2] holding id "a" and address id "a" gives 2, while prevPosition -1 (a new
     * address) always gives -1.
     */
    private int getAddressTitleIndex(ShopAddress address, int prevPosition) {
        int position = -1;
        if (prevPosition != -1 && prevPosition < mData.size()) {
            for (int i = 0; i < mData.size(); ++i) {
                ShopData data = mData.get(i);
                if (data instanceof ShopAddressItem) {
                    String id = ((ShopAddressItem) data).getAddress().getId();
                    if (TextUtils.equals(id, address.getId())
                            && prevPosition == i) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Index of the first address row, or -1 when there are none.
     */
    private int getFirstAddressTitleIndex() {
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i) instanceof ShopAddressItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the last address row, or -1 when there are none; new addresses and the add button
     * are inserted right after it.
     */
    private int getLastAddressTitleIndex() {
        int last = -1;
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i) instanceof ShopAddressItem) {
                last = i;
            }
        }
        return last;
    }

    /**
     * Index of the add-address row, or -1 outside edit mode.
     */
    private int getAddressAddButtonIndex() {
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i) instanceof ShopAddressAdd) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The last row of the address block is the add button when it exists, otherwise the last
     * address. For example, in [header, A, B, add, footer], isLastAddress(2) is false, so B keeps
     * its inset separator.
     */
    private boolean isLastAddress(int position) {
        int lastPosition = getAddressAddButtonIndex();
        if (lastPosition == -1) {
            lastPosition = getLastAddressTitleIndex();
        }
        return lastPosition == position;
    }

    /**
     * The first row of the block is the first address, or the add button when the shop has no
     * addresses; only that row shows the address number label.
     */
    private boolean isFirstAddress(int position) {
        int firstPosition = getFirstAddressTitleIndex();
        if (firstPosition == -1) {
            firstPosition = getAddressAddButtonIndex();
        }
        return firstPosition == position;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    /**
     * View types 1 to 4 map to header, address, add-address and footer; these must match the
     * values ShopData.getViewType returns. Any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_edit_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_edit_address, parent, false);
                holder = new AddressTitleViewHolder(view);
                // Registered so updateAddressTitles can refresh every address holder after a
                // removal.
                mTitleViewHolderSet.add((AddressTitleViewHolder) holder);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_edit_address_add, parent, false);
                holder = new AddAddressViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_edit_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * The footer (type 4) needs no binding because its text comes from a Reactive watcher set up
     * in its constructor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShopData item = mData.get(position);
        switch (item.getViewType()) {
            case 1:
                bindHeaderView((HeaderViewHolder) viewHolder);
                break;
            case 2:
                bindAddressTitle((AddressTitleViewHolder) viewHolder, (ShopAddressItem) item, position);
                break;
            case 3:
                bindAddAddressView((AddAddressViewHolder) viewHolder);
                break;
            case 4:
            default:
                break;
        }
    }

    private void bindAddAddressView(AddAddressViewHolder holder) {
        holder.update();
    }

    /**
     * Stores the item and its current adapter position in the holder; the selector click and the
     * first/last checks in update depend on them. Editable controls are then restyled because this
     * holder's title is in mEditableControlsList.
     */
    private void bindAddressTitle(AddressTitleViewHolder holder, ShopAddressItem item, int position) {
        holder.item = item;
        holder.position = position;
        holder.update();
        updateEditableControls();
    }

    /**
     * Opens the address editor with the row's position, which onShopAddressChanged later compares
     * against the row at that index; -1 marks a new address.
     */
    private void addAddress(ShopAddressItem item, int position) {
        AddShopAddressFragment.getAddress(mFragment, item.getAddress(), position);
    }

    /**
     * DELETE removes the row only if it was matched. For other actions, a matched row is updated
     * in place and rebound, and an unmatched one gets a fresh item. The fresh item is inserted
     * only when it has no id. For example, [header, A, add, footer] gets the new row at index 2
     * and the add button, now at 3, is rebound. The new address is also appended to the pending
     * shop's list.
     */
    public void onShopAddressChanged(AddressAction addressAction) {
        ShopAddress address = addressAction.getLocation().getShopAddress();
        int position = getAddressTitleIndex(address, addressAction.getPosition());
        if (addressAction.getAction() == AddressAction.Action.DELETE) {
            if (position >= 0) {
                removeAddress((ShopAddressItem) mData.get(position));
            }
        } else {
            ShopAddressItem item;
            if (position >= 0) {
                item = (ShopAddressItem) mData.get(position);
                item.getAddress().update(address);
                notifyItemChanged(position);
            } else {
                item = new ShopAddressItem(new ShopAddress());
                item.getAddress().update(address);
            }
            if (item.getAddress().getId() == null && position == -1) {
                int lastAddressTitlePosition = getLastAddressTitleIndex();
                int i = (lastAddressTitlePosition == -1) ? FIRST_ADDRESS_TITLE_POSITION : lastAddressTitlePosition + 1;
                mData.add(i, item);
                notifyItemInserted(i);
                notifyItemChanged(i + 1);
                final ShopAddressItem newItem = item;
                Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
                    @Override
                    public ShopResponse onModify(ShopResponse data) {
                        if (data != null) {
                            data.getAddressList().add(newItem.getAddress());
                        }
                        return data;
                    }
                });
            }
        }
    }

    /**
     * The index is captured before removal so the notifications can use it. Rows from that index
     * to the end are rebound because each holder caches its position; for example, with 5 rows and
     * index 2 removed, rows 2 and 3 of the remaining 4 are rebound. All title holders are then
     * refreshed so numbering and separators are recomputed.
     */
    private void removeAddress(final ShopAddressItem item) {
        final int itemForRemoveIndex = mData.indexOf(item);
        mData.remove(item);
        Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
            @Override
            public ShopResponse onModify(ShopResponse data) {
                if(data != null) {
                    // Removes by the address object itself, so the pending list must hold the same
                    // instance or an equal one.
                    data.getAddressList().remove(item.getAddress());
                }
                return data;
            }
        });
        notifyItemRangeRemoved(itemForRemoveIndex, 1);
        notifyItemRangeChanged(itemForRemoveIndex, mData.size() - itemForRemoveIndex);
        notifyItemChanged(getAddressAddButtonIndex());
        updateAddressTitles();
    }

    /**
     * Recomputes labels, separators and edit-mode state on every address holder ever created.
     */
    private void updateAddressTitles() {
        for (AddressTitleViewHolder vh : mTitleViewHolderSet) {
            vh.update();
        }
    }

    private void bindHeaderView(HeaderViewHolder holder) {
        holder.update();
    }

    /**
     * Needs a pending shop to exist. A China shop hides the whole footer, which is registered
     * here. Edit mode shows the arrow icons, enables the controls and makes their text bold;
     * otherwise the arrows are gone, the controls are disabled and the text is normal. The text
     * colour is reset on every pass.
     */
    private void updateEditableControls() {
        ShopResponse pendingShop = Data.get(Path.SHOP, Path.PENDING);
        for (View item: mChinaShopLockedItems.getList()) {
            item.setVisibility(pendingShop.isChinaShop() ? View.GONE : View.VISIBLE);
        }
        boolean enabled = mEditMode;
        for (View lockableItem: mLockableItems.getList()) {
            lockableItem.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        for (View control: mEditableControlsList.getList()) {
            control.setEnabled(enabled);
            if (control instanceof TextView) {
                TextView text = (TextView)control;
                if (enabled) {
                    text.setTypeface(App.getTypefaceRegular(text.getContext()), Typeface.BOLD);
                } else {
                    text.setTypeface(App.getTypefaceRegular(text.getContext()), Typeface.NORMAL);
                }
                text.setTextColor(mTextColor);
            }
        }
    }

    /**
     * Shows the picked local image right away and records its URI as pending, so header rebinds
     * keep showing it while the upload runs. This needs the header views to exist, because it uses
     * them without null checks.
     */
    public void notifyImageLoading(RequestedImageType type, Uri bitmapUri) {
        Tracer.config().threadInfo().print("type = " + type + " uri = " + bitmapUri);
        switch (type) {
            case AVATAR:
                Ideality.id().with(mFragment).uri(bitmapUri).circle().centerCrop().load(mShopImageView);
                mPendingAvatar = bitmapUri;
                mImageProgressBar.setVisibility(View.VISIBLE);
                break;
            case BACKGROUND:
                mPendingBackground = bitmapUri;
                Ideality.id().with(mFragment).uri(bitmapUri).wide().size(mBackgroundImageView.getResources().getDisplayMetrics().widthPixels).load(mBackgroundImageView);
                mBackgroundImageProgressBar.setVisibility(View.VISIBLE);
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * A non-null response stores the new image id and URLs in the pending shop and tags the image
     * view with "image#" plus the id. The progress bar is hidden even when imageId is null. The
     * pending URI is left set; clearImages resets it.
     */
    public void notifyImageLoaded(RequestedImageType type, final ImageIdResponse imageId) {
        Tracer.print("type = " + type + " response = " + Json.toJson(imageId));
        switch (type) {
            case AVATAR:
                if (imageId != null) {
                    Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
                        @Override
                        public ShopResponse onModify(ShopResponse data) {
                            if (data != null) {
                                data.setAvatarId(imageId.getId());
                                data.setAvatarUrls(imageId.getImageUrls());
                            }
                            return data;
                        }
                    });
                    mShopImageView.setTag(R.id.image_view_source_tag, "image#" + imageId.getId());
                }
                mImageProgressBar.setVisibility(View.GONE);
                break;
            case BACKGROUND:
                if (imageId != null) {
                    Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
                        @Override
                        public ShopResponse onModify(ShopResponse data) {
                            if (data != null) {
                                data.setCoverId(imageId.getId());
                                data.setCoverUrls(imageId.getImageUrls());
                            }
                            return data;
                        }
                    });
                    mBackgroundImageView.setTag(R.id.image_view_source_tag, "image#" + imageId.getId());
                }
                mBackgroundImageProgressBar.setVisibility(View.GONE);
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * Returns null when validation fails, otherwise the pending shop as returned by Data.getClone;
     * the stored pending data is not changed.
     */
    public ShopResponse saveChanges() {
        return (haveAvatar() && isTextFieldsFilled()) ?
                (ShopResponse) Data.getClone(Path.SHOP, Path.PENDING) : null;
    }

    /**
     * True when the pending avatar id is non-empty.
     */
    public boolean haveAvatar() {
        ShopResponse pendingShop = Data.get(Path.SHOP, Path.PENDING);
        return !(pendingShop.getAvatarId().isEmpty());
    }

    /**
     * Title, description, phone and at least one address are always required; payment and delivery
     * types are required only for non-China shops. For example, a filled-in China shop with no
     * payment types still passes.
     */
    public boolean isTextFieldsFilled() {
        ShopResponse pendingShop = Data.get(Path.SHOP, Path.PENDING);
        return !(pendingShop.getTitle().isEmpty() ||
                pendingShop.getDescription().isEmpty() ||
                pendingShop.getPhone().isEmpty() ||
                pendingShop.getAddressList().isEmpty() ||
                (pendingShop.getPaymentTypes().isEmpty() && !pendingShop.isChinaShop()) ||
                (pendingShop.getDeliveryTypes().isEmpty() && !pendingShop.isChinaShop()));
    }

    /**
     * Drops the SHOP/EDIT data, throws away the pending edits by reloading from the saved shop,
     * and refreshes the header from it. It then removes the add row inserted by enableEditMode,
     * locks the image selectors, and rebuilds the address rows from the restored data before a
     * full rebind.
     */
    public void disableEditMode() {
        if (mEditMode) {
            mEditMode = false;
            Data.remove(Path.SHOP, Path.EDIT);
            reinitPending();
            updateHeader();
            //remove address add button
            int addButtonIndex = getAddressAddButtonIndex();
            mData.remove(addButtonIndex);
            notifyItemRemoved(addButtonIndex);
            updateEditableControls();

            //set imageviews to the component edit mode state - secondary
            if(mProfileBorderImageView!=null && mBackgroundSetImageView!=null && mBackgroundImageView!=null) {
                mProfileBorderImageView.setEnabled(false);
                mBackgroundSelectorImageView.setEnabled(false);
                mProfileBorderImageView.setImageDrawable(null);
                mBackgroundSetImageView.setImageDrawable(null);
            }

            resetPendingData();
            notifyDataSetChanged();
        }
    }

    public void updateHeader() {
        if(mHeaderViewHolder!=null) {
            mHeaderViewHolder.update();
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * mEditMode is set before updateHeader so the header picks up edit-mode styling. The add row
     * goes right after the last address, or at index 1 when there are none. updateAddresses then
     * rebinds the address block so its selectors appear and the last-row separator moves to the
     * add button.
     */
    public void enableEditMode() {
        if (!mEditMode) {
            mEditMode = true;
            updateHeader();

            //add address add button
            int lastAddressTitlePosition = getLastAddressTitleIndex();
            int i = (lastAddressTitlePosition == -1) ? FIRST_ADDRESS_TITLE_POSITION : lastAddressTitlePosition + 1;
            mData.add(i, new ShopAddressAdd());
            notifyItemInserted(i);
            updateEditableControls();

            //set imageviews to the component edit mode state - secondary
            if(mProfileBorderImageView!=null && mBackgroundSetImageView!=null && mBackgroundImageView!=null) {
                mProfileBorderImageView.setEnabled(true);
                mBackgroundSelectorImageView.setEnabled(true);
                mProfileBorderImageView.setImageResource(R.drawable.picture);
                mBackgroundSetImageView.setImageResource(R.drawable.picture);
            }

            // refresh address rows
            updateAddresses();
        }
    }

    /**
     * Rebinds the contiguous block of address and add-address rows. For example, [header, A, B,
     * add, footer] gives first 1 and count 3; with no such rows nothing is notified.
     */
    public void updateAddresses() {
        int first = -1;
        int count = 0;
        for (int i = 0; i < mData.size(); i++) {
            ShopData item = mData.get(i);
            if (item instanceof ShopAddressItem || item instanceof ShopAddressAdd) {
                if (first == -1) {
                    first = i;
                }
                count++;
            }
        }
        if (count > 0) {
            notifyItemRangeChanged(first, count);
        }
    }

    /**
     * After this, the next header update loads images from the stored URLs or the placeholder
     * instead of the picked local files.
     */
    public void clearImages() {
        mPendingAvatar = null;
        mPendingBackground = null;
    }

    /**
     * The constructor fills in the adapter's header view fields and makes this holder the one
     * updateHeader refreshes. It also wires text watchers that copy each edit into the pending
     * shop.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private boolean mSetNow = false;  //hack for stop watcher triggering when text is set

        public HeaderViewHolder(View view) {
            super(view);
            mNameEditText = (EditText) view.findViewById(R.id.nameEditText);
            mPhoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
            mDescriptionEditText = (EditText) view.findViewById(R.id.descriptionEditText);
            mShopImageView = (ImageView) view.findViewById(R.id.shopImageView);
            mShopPaymentMark = view.findViewById(R.id.shopPaymentMark);
            mProfileBorderImageView = (ImageView) view.findViewById(R.id.shopBorderImageView);
            mBackgroundSetImageView = (ImageView) view.findViewById(R.id.backgroundSetImageView);
            mBackgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView);
            mBackgroundSelectorImageView = (ImageView) view.findViewById(R.id.backgroundSelectorImageView);
            mImageProgressBar = (ProgressBar) view.findViewById(R.id.imageProgressBar);
            mBackgroundImageProgressBar = (ProgressBar) view.findViewById(R.id.backgroundImageProgressBar);

            int textColor = ViewHelper.getColor(R.color.text_color);
            ViewHelper.setCursorDrawableColor(mNameEditText, textColor);
            ViewHelper.setCursorDrawableColor(mDescriptionEditText, textColor);
            ViewHelper.setCursorDrawableColor(mPhoneEditText, textColor);
            // Each listener stores the requested image type before starting the picker, so the
            // result can be applied to the avatar or to the background.
            View.OnClickListener avatarOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserStorage.setShopRequestedImageType(RequestedImageType.AVATAR);
                    ImagePickHelper.getImage(mFragment);
                }
            };
            View.OnClickListener coverOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserStorage.setShopRequestedImageType(RequestedImageType.BACKGROUND);
                    ImagePickHelper.getImage(mFragment);
                }
            };
            mProfileBorderImageView.setOnClickListener(avatarOnClickListener);
            mBackgroundSelectorImageView.setOnClickListener(coverOnClickListener);
            // The three text fields are enabled and bolded only in edit mode through
            // updateEditableControls.
            mEditableControlsList.add(mNameEditText);
            mEditableControlsList.add(mPhoneEditText);
            mEditableControlsList.add(mDescriptionEditText);
            // The title is stored trimmed; the watcher writes nothing while update is setting the
            // text.
            ViewHelper.setTextChangedListener(mNameEditText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    if (!mSetNow) {
                        Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
                            @Override
                            public ShopResponse onModify(ShopResponse data) {
                                if (data != null) {
                                    data.setTitle(s.toString().trim());
                                }
                                return data;
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The phone is stored exactly as typed, without trimming.
            ViewHelper.setTextChangedListener(mPhoneEditText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    if (!mSetNow) {
                        Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
                            @Override
                            public ShopResponse onModify(ShopResponse data) {
                                if (data != null) {
                                    data.setPhone(s.toString());
                                }
                                return data;
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The description is stored trimmed, like the title.
            ViewHelper.setTextChangedListener(mDescriptionEditText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    if (!mSetNow) {
                        Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
                            @Override
                            public ShopResponse onModify(ShopResponse data) {
                                if (data != null) {
                                    data.setDescription(s.toString().trim());
                                }
                                return data;
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mHeaderViewHolder = this;
        }

        /**
         * Loads the pending shop, creating it if needed, and sets the text fields with mSetNow
         * raised so the watchers do not write the values back. Each image prefers a picked URI,
         * then stored URLs. The background falls back to a placeholder when there are no cover
         * URLs. Finally it applies the edit-mode state to the controls and image selectors.
         */
        public void update() {
            ShopResponse pendingShop = (ShopResponse) Data.get(Path.SHOP, Path.PENDING);
            if (pendingShop == null) {
                pendingShop = initPending();
            }
            mSetNow = true;  //hack for stop watcher triggering when text is set
            mNameEditText.setText(pendingShop.getTitle());
            mDescriptionEditText.setText(pendingShop.getDescription());
            mPhoneEditText.setText(pendingShop.getPhone());
            mShopPaymentMark.setVisibility(pendingShop.hasOnlinePayment() ? View.VISIBLE : View.GONE);

            if (mPendingAvatar != null) {
                Ideality.id(pendingShop.getAvatarId()).with(mFragment).uri(mPendingAvatar).circle().size(mProfileIconSize).load(mShopImageView);
            } else if (pendingShop.getAvatarId()!=null) {
                Ideality.id(pendingShop.getAvatarId()).with(mFragment).url(pendingShop.getAvatarUrls()).notLoadedImageId(pendingShop.getAvatarId()).circle().size(mProfileIconSize).load(mShopImageView);
            }
            if (mPendingBackground != null) {
                Ideality.id(pendingShop.getCoverId()).with(mFragment).uri(mPendingBackground).wide().size(mBackgroundImageView.getResources().getDisplayMetrics().widthPixels).load(mBackgroundImageView);
            } else if (pendingShop.getCoverUrls()!=null && !pendingShop.getCoverUrls().isEmpty()) {
                Ideality.id(pendingShop.getCoverId()).with(mFragment).url(pendingShop.getCoverUrls()).notLoadedImageId(pendingShop.getCoverId()).wide().size(mBackgroundImageView.getResources().getDisplayMetrics().widthPixels).load(mBackgroundImageView);
            } else {
                Ideality.id().with(mFragment).res(R.drawable.photo).size(mBackgroundImageView.getResources().getDisplayMetrics().widthPixels).wide().load(mBackgroundImageView);
            }
            mSetNow = false;  //hack for stop watcher triggering when text is set
            updateEditableControls();
            if(mEditMode) {
                //set imageviews to the component edit mode state - secondary
                if(mProfileBorderImageView!=null && mBackgroundSetImageView!=null && mBackgroundImageView!=null) {
                    mProfileBorderImageView.setEnabled(true);
                    mBackgroundSelectorImageView.setEnabled(true);
                    mProfileBorderImageView.setImageResource(R.drawable.picture);
                    mBackgroundSetImageView.setImageResource(R.drawable.picture);
                }
            } else {
                //set imageviews to the component edit mode state - secondary
                if(mProfileBorderImageView!=null && mBackgroundSetImageView!=null && mBackgroundImageView!=null) {
                    mProfileBorderImageView.setEnabled(false);
                    mBackgroundSelectorImageView.setEnabled(false);
                    mProfileBorderImageView.setImageDrawable(null);
                    mBackgroundSetImageView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * The item and position fields are set by bindAddressTitle before every update call. While
     * addressTitleEditMode is true, update leaves the title text as it is.
     */
    public class AddressTitleViewHolder extends RecyclerView.ViewHolder {

        public ShopAddressItem item;
        public int position;
        public boolean addressTitleEditMode;
        public final EditText title;
        public final View selectorView;
        public final TextView addressNumberTextView;
        private final View bottomSeparator;

        public AddressTitleViewHolder(View view) {
            super(view);
            this.selectorView = view.findViewById(R.id.selectorView);
            this.title = (EditText) view.findViewById(R.id.titleEditText);
            this.addressNumberTextView = (TextView) view.findViewById(R.id.addressNumberTextView);
            this.bottomSeparator = view.findViewById(R.id.bottomSeparator);

            mEditableControlsList.add(title);

            // Marks the title with an error string based on whether its trimmed text is empty; the
            // text is not written to the address.
            ViewHelper.setTextChangedListener(this.title, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().isEmpty()) {
                        title.setError("manual_unset");
                    } else {
                        title.setError("no_error");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Opens the address editor for the bound item at its cached position.
            selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAddress(item, position);
                }
            });
        }

        /**
         * Returns the zero-based index among address rows only, compared with equals, or -1 if the
         * item is not in the list.
         */
        private int getAddressPosition() {
            int position = 0;
            for (ShopData searchItem : mData) {
                if (searchItem instanceof ShopAddressItem) {
                    if (searchItem.equals(item)) {
                        return position;
                    }
                    position++;
                }
            }
            return -1;
        }

        /**
         * Counts address rows up to this item, starting from 1. The first address gets an empty
         * suffix and the third gets "3", formatted into address_number_val. If the item is not
         * found, the label keeps its old text.
         */
        private void setAddressNumber() {
            int addressNumber = 0;
            for (ShopData searchItem : mData) {
                if (searchItem instanceof ShopAddressItem) {
                    addressNumber++;
                    if (searchItem.equals(item)) {
                        String s = (addressNumber == 1 ? "" : addressNumber + "");
                        String text = mFragment.getString(R.string.address_number_val, s);
                        addressNumberTextView.setText(text);
                        return;
                    }
                }
            }
        }

        /**
         * The separator is inset except on the last row of the block. The number label is visible
         * only on the first row; INVISIBLE keeps its space on the others. Edit mode shows the
         * arrow and the selector, and the title shows the address and the comment joined by a
         * space.
         */
        public void update() {
            setAddressNumber();
            bottomSeparator.setPadding(isLastAddress(position) ? 0 : mShopFirstColumnWidth, 0, 0, 0);
            this.addressNumberTextView.setVisibility(isFirstAddress(position) ? View.VISIBLE : View.INVISIBLE);
            ShopAddress address = item.getAddress();
            if (mEditMode) {
                ViewHelper.setDrawableRight(title, R.drawable.leftarrow_middle);
                selectorView.setVisibility(View.VISIBLE);
            } else {
                ViewHelper.setDrawableRight(title, 0);
                selectorView.setVisibility(View.GONE);
            }
            if (!addressTitleEditMode) {
                title.setText(address.getAddress() + " " + address.getComment());
            }
        }
    }

    /**
     * A click rebinds the address block, switches on edit mode (nothing happens if it is already
     * on), and opens the editor for a new empty address. The position -1 makes
     * onShopAddressChanged insert it as a new row.
     */
    public class AddAddressViewHolder extends RecyclerView.ViewHolder {

        private final View selectorView;

        public AddAddressViewHolder(View view) {
            super(view);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAddresses();
                    enableEditMode();
                    ShopAddressItem addressTitle = new ShopAddressItem(new ShopAddress());
                    addAddress(addressTitle, -1);
                }
            };
            selectorView = view.findViewById(R.id.selectorView);
            selectorView.setOnClickListener(clickListener);
        }

        /**
         * Nothing to bind; the row only carries its click listener.
         */
        public void update() { }

    }

    /**
     * The delivery and payment rows open their modal screens. A watcher on SHOP/PENDING rewrites
     * both summaries whenever the pending shop changes. The whole footer view is registered as
     * China-locked, so updateEditableControls hides it for China shops.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        View deliveryView;
        View paymentView;
        private final TextView deliveryTextView;
        private final TextView paymentTextView;

        public FooterViewHolder(View view) {
            super(view);
            deliveryView = view.findViewById(R.id.deliveryView);
            paymentView = view.findViewById(R.id.paymentView);

            deliveryTextView = (TextView) view.findViewById(R.id.deliveryTextView);
            paymentTextView = (TextView) view.findViewById(R.id.paymentTextView);

            deliveryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = mFragment.getActivity();
                    activity.startActivity(ModalActivity.buildIntent(activity, ModalActivity.Modal.SHOP_DELIVERY));
                }
            });
            Reactive.watch(mFragment, new Watcher<ShopResponse>(Path.SHOP, Path.PENDING) {
                @Override
                public void onData(@NonNull ShopResponse data) {
                    deliveryTextView.setText(data.generateDelivery());
                    paymentTextView.setText(data.generatePayment());
                }
            });
            paymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = mFragment.getActivity();
                    activity.startActivity(ModalActivity.buildIntent(activity, ModalActivity.Modal.SHOP_PAYMENT));
                }
            });
            // Each row's arrow icon is shown only in edit mode.
            mLockableItems.add(deliveryView.findViewById(R.id.arrowImageView));
            mLockableItems.add(paymentView.findViewById(R.id.arrowImageView));
            mEditableControlsList.add(deliveryView);
            mEditableControlsList.add(paymentView);
            mChinaShopLockedItems.add(view);
            // Applies the current mode and China-shop state to the views just registered.
            updateEditableControls();
        }

    }

}
