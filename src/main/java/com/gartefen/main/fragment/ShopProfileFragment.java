/*
 * Builds the list only after the SHOP path of the reactive store first delivers a shop, and keeps
 * that first adapter. One button toggles the mode. The first tap enters edit mode and stores an
 * EditShopState under SHOP/EDIT. The next tap sends UpdateShopRequest, then a separate avatar or
 * cover request for each image id that changed, and on success stores the shop and leaves edit
 * mode. Picked images are cropped to the requested ratio and uploaded while the adapter shows
 * progress. Address edits come back through UserStorage and are read when the back stack changes.
 */
package com.gartefen.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.ShopEditAdapter;
import com.gartefen.main.adapter.ShopEditAdapter.RequestedImageType;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.model.EditShopState;
import com.gartefen.main.model.ImageType;
import com.gartefen.main.model.request.UploadImageRequest;
import com.gartefen.main.model.request.shop.UpdateShopAvatarRequest;
import com.gartefen.main.model.request.shop.UpdateShopBackgroundRequest;
import com.gartefen.main.model.request.shop.UpdateShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ImageIdResponse;
import com.gartefen.main.model.response.ShopId;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ImagePickHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;

import xyz.truenight.utils.PermissionRequest;

/**
 * The seller's own shop profile: name, phone, description, avatar, cover, addresses, delivery and
 * payment, all in ShopEditAdapter's list. Edits go to the pending shop until Save sends it.
 */
public class ShopProfileFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Null until the SHOP watcher first fires. editSave and onBackStackChanged return early while
     * it is null.
     */
    private ShopEditAdapter mAdapter;
    /**
     * Set to save on entering edit mode and back to edit after a successful save. It is disabled
     * while the update request is in flight.
     */
    private RegularButton editSaveButton;

    public static Fragment newInstance() {
        return new ShopProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_profile, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        editSaveButton = (RegularButton) rootView.findViewById(R.id.editSaveButton);
        editSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSave();
            }
        });
        // The adapter starts from the own shop, so it is made once that shop is loaded.
        Reactive.read(this, new Watcher<ShopResponse>(Path.SHOP) {
            @Override
            public void onData(@NonNull ShopResponse data) {
                // Later deliveries of the shop are ignored here, so the first adapter and its edit
                // state survive, for example after the Data.save of a successful update.
                if (mAdapter == null) {
                    // A screen left in edit mode comes back in it, with its pending edits.
                    EditShopState state = Data.get(Path.SHOP, Path.EDIT);
                    mAdapter = new ShopEditAdapter(ShopProfileFragment.this);
                    recyclerView.setAdapter(mAdapter);
                    if (state != null && state.editMode) {
                        enableEditMode();
                    }
                }
            }
        });
        // Added here and removed in onDestroyView, so the listener is registered only while the
        // view exists.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the Reactive.read in onViewCreated. It is done at detach, not when the view
        // is destroyed.
        Reactive.release(this);
    }

    /**
     * The address screen, added on top of this one, leaves its result in UserStorage as it closes.
     */
    @Override
    public void onBackStackChanged() {
        AddressAction action = UserStorage.getAddressAction();
        // Acts only once this fragment is again the one in R.id.container, that is, once the
        // address screen has been popped. The action is cleared first so that a later back-stack
        // change cannot apply it twice.
        if (action != null && mAdapter != null && getFragmentManager().findFragmentById(R.id.container) == this) {
            UserStorage.setAddressAction(null);
            mAdapter.onShopAddressChanged(action);
        }
    }

    private void enableEditMode() {
        mAdapter.enableEditMode();
        // The stored state is what onViewCreated reads to bring edit mode back when the view is
        // recreated.
        EditShopState state = new EditShopState();
        state.editMode = true;
        state.pendingShop = mAdapter.initPending();
        Data.save(state, Path.SHOP, Path.EDIT);
        editSaveButton.setText(R.string.save);
    }

    /**
     * The first tap enters edit mode; the second sends the pending shop, unless a required field
     * or the avatar is missing.
     */
    private void editSave() {
        if (mAdapter == null) {
            return;
        }
        if (!mAdapter.isEditMode()) {
            enableEditMode();
            return;
        }
        // A null result returns before the button is disabled, so the user can fill the fields and
        // tap again.
        final ShopResponse shop = mAdapter.saveChanges();
        if (shop == null) {
            AlertHelper.toast(R.string.error_empty_field);
            return;
        }
        // The last stored shop is captured before sending, so the image ids are compared with what
        // was saved before, not with later edits.
        final ShopResponse saved = Data.get(Path.SHOP);
        // The button is re-enabled only in the success or failure callback, so a second update
        // cannot start while one is pending.
        editSaveButton.setEnabled(false);
        Corretto.sendAsync(new UpdateShopRequest(shop), new UiCallback<ShopId>() {
            @Override
            public void onSuccess(ShopId response) {
                // Only changed image ids are sent, each by its own request, before
                // super.onSuccess. TextUtils.equals treats two nulls as equal. For example, a new
                // avatar with an unchanged cover sends only UpdateShopAvatarRequest.
                if (!TextUtils.equals(shop.getAvatarId(), saved.getAvatarId())) {
                    Corretto.send(new UpdateShopAvatarRequest(shop.getId(), shop.getAvatarId()));
                }
                if (!TextUtils.equals(shop.getCoverId(), saved.getCoverId())) {
                    Corretto.send(new UpdateShopBackgroundRequest(shop.getId(), shop.getCoverId()));
                }
                super.onSuccess(response);
            }

            @Override
            public void onSuccessMainThread(ShopId response) {
                // The sent shop becomes the new SHOP value, so the next save compares its image
                // ids against this one.
                Data.save(shop, Path.SHOP);
                mAdapter.clearImages();
                mAdapter.disableEditMode();
                editSaveButton.setText(R.string.edit);
                editSaveButton.setEnabled(true);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                // Edit mode and the pending edits are left as they were, so Save can simply be
                // tapped again.
                editSaveButton.setEnabled(true);
            }
        });
    }

    /**
     * ImagePickHelper.getImage opens the picker only once the storage permission that cropping
     * needs is held.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null uri leaves nothing to crop, and no dialog is shown.
        Uri uri = ImagePickHelper.handle(requestCode, resultCode, data);
        if (uri != null) {
            showCropDialog(uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionRequest gets the result first. That is what lets ImagePickHelper go on to the
        // picker once the permission is granted.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Crops to the ratio of the image the header asked for: 2:1 for the cover, 1:1 for the avatar.
     */
    private void showCropDialog(Uri uri) {
        // The type is read back from UserStorage because the picker result arrives in a separate
        // callback that carries no such context.
        final RequestedImageType type = UserStorage.getShopRequestedImageType();
        Point ratio = type.getAspectRatio();
        CroppingDialog cropImageDialog = CroppingDialog.newInstance(uri, ratio.x, ratio.y);
        cropImageDialog.setOnCropImageListener(new CroppingDialog.OnCropImageListener() {
            @Override
            public void onCrop(Bitmap croppedBitmap, RectF croppingRect, Uri savedFile) {
                // Only the saved file is used. The bitmap and the crop rectangle are ignored, and
                // the type is the one captured before the dialog opened.
                upload(type, savedFile);
            }
        }, ViewHelper.getDisplayWidth());
        cropImageDialog.show(getFragmentManager());
    }

    /**
     * Shows the cropped image while it uploads; its id goes into the pending shop once uploaded.
     */
    private void upload(final RequestedImageType type, Uri uri) {
        mAdapter.notifyImageLoading(type, uri);
        Corretto.sendAsync(new UploadImageRequest(uri, ImageType.MESSAGING), new UiCallback<ImageIdResponse>() {
            @Override
            public void onSuccessMainThread(ImageIdResponse response) {
                mAdapter.notifyImageLoaded(type, response);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                // A failed upload passes null, so the adapter ends the loading state for that
                // image without an id.
                mAdapter.notifyImageLoaded(type, null);
            }
        });
    }
}
