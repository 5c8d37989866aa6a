/*
 * Shows a form for writing or editing one review of a product or shop, starting from a Review
 * passed as JSON in the arguments. onCreateView binds the views and sets up a three-column picture
 * grid whose last cell is an add tile. It starts Watchers that fill the header from the reviewed
 * entity and refill the form through updateReview whenever newer review data arrives. A picked
 * image passes through an optional storage permission request and a cropping dialog into
 * addPicture, which inserts a tile and uploads it while mLoading counts pending uploads. Submit
 * sends a clone of the review with the form values, and delete sends its id; both leave the screen
 * on success, and every Watcher is read with the fragment as owner and released in onDetach.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartefen.main.R;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.adapter.PagePreviewAdapter;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.model.ImageType;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.UploadImageRequest;
import com.gartefen.main.model.request.review.AddUpdateReviewRequest;
import com.gartefen.main.model.request.review.DeleteReviewRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ImageIdResponse;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ImagePickHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.latte.Latte;
import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.Utils;

public class ReviewFragment extends Fragment {
    private static final String ARG_REVIEW = "review";
    /**
     * Cap on real pictures. mPictures can hold one entry more than this because the add tile sits
     * in the same list; see updateAddPictureButton.
     */
    private static final int MAX_PICTURE_COUNT = 25;
    @BindView(R.id.objectLayout)
    View objectLayout;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.shopPaymentMark)
    View shopPaymentMark;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.titleEditText)
    EditText titleEditText;
    @BindView(R.id.descriptionEditText)
    EditText descriptionEditText;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.submitButton)
    TextView submitButton;
    @BindView(R.id.deleteButton)
    TextView deleteButton;
    @BindView(R.id.toolbar_main)
    Toolbar mainToolbar;
    /**
     * The add tile, told apart from real pictures by identity. updateReview creates a new instance
     * each time, so a reference to an older tile no longer matches.
     */
    private PictureInfo mAddPicturePreview;
    private Review mReview;
    /**
     * Number of image uploads in flight. addPicture raises it before sending, each upload callback
     * lowers it once on the main thread, and checkFieldsFilled refuses to submit while it is above
     * zero.
     */
    private int mLoading;
    private PagePreviewAdapter adapter;
    /**
     * Backing list shared with the adapter, so every insert or removal here must be followed by
     * the matching adapter notify call.
     */
    private List<Picture> mPictures = new ArrayList<>();

    /**
     * The review is serialized to JSON so it can travel in the Bundle; onCreate parses it back.
     */
    public static ReviewFragment newInstance(Review review) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REVIEW, Json.toJson(review));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes a review that is already JSON and stores the string unchanged under the same key.
     */
    public static ReviewFragment newInstance(String review) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REVIEW, review);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This parsed copy only seeds the form; updateReview later replaces it with whatever
            // the Watchers deliver.
            mReview = Json.fromJson(getArguments().getString(ARG_REVIEW), Review.class);
        }
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review, container, false);
        ButterKnife.bind(this, rootView);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        // For shop reviews the grid is hidden, but the adapter below is still built because
        // updateReview always fills and notifies it.
        if (mReview.getEntityType() == ObjectOfReview.Type.SHOP) {
            recyclerView.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PagePreviewAdapter(mPictures, R.layout.item_review_image);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end, or -1, means the adapter is out of step with mPictures.
                // A full refresh resynchronises it instead of indexing out of range.
                if (position >= mPictures.size() || position == -1) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Identity test against the add tile: it opens the image picker, whose result
                    // comes back in onActivityResult. Any other tile opens the gallery.
                    if (mAddPicturePreview == mPictures.get(position)) {
                        ImagePickHelper.getImage(ReviewFragment.this);
                    } else {
                        // realPictures drops the add tile, which is always appended or kept last,
                        // so the same position still points at the tapped picture in the gallery
                        // list.
                        getFragmentManager().beginTransaction()
                                .add(R.id.container, GalleryFragment.newInstance(realPictures(), position))
                                .addToBackStack(GalleryFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                }
            }
        });
        // A long press on a real picture removes it from the grid, while on the add tile it acts
        // like a tap. It returns false only for stale positions, leaving those events unconsumed.
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled;
                if (position >= mPictures.size() || position == -1) {
                    adapter.notifyDataSetChanged();
                    handled = false;
                } else {
                    if (mAddPicturePreview == mPictures.get(position)) {
                        ImagePickHelper.getImage(ReviewFragment.this);
                    } else {
                        mPictures.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Removing may bring the list back under the cap. With 25 pictures and no
                        // tile, one removal leaves 24 entries, which is below 26, so the tile is
                        // re-appended at index 24.
                        updateAddPictureButton();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        recyclerView.setAdapter(adapter);

        // The header source is chosen by which segment the entity path contains, since products
        // and shops use different response types and image shapes. If neither matches, the header
        // stays empty and objectLayout gets no click handler.
        if (mReview.getEntityFullPath().contains(Path.PRODUCT)) {
            new Watcher<ProductSkuFullResponse>(mReview.getEntityFullPath()) {
                @Override
                public void onData(@NonNull ProductSkuFullResponse data) {
                    textView.setText(data.getTitle());
                    // Products never show the online-payment mark.
                    shopPaymentMark.setVisibility(View.GONE);
                    // Only the first product picture is used as the thumbnail. With no pictures,
                    // the image view is left unchanged.
                    PictureInfo pic = Utils.first(data.getPictures());
                    if (pic != null) {
                        Ideality.id(pic.getImageId()).with(ReviewFragment.this)
                                .url(pic.getImageUrls())
                                .notLoadedImageId(pic.getImageId())
                                .square()
                                .load(imageView);
                    }
                }
            }.read(this);

            objectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ProductActivity.buildIntent(getActivity(), mReview.getEntityId(), false));
                }
            });
        } else if (mReview.getEntityFullPath().contains(Path.SHOP)) {
            new Watcher<ShopResponse>(mReview.getEntityFullPath()) {
                @Override
                public void onData(@NonNull ShopResponse data) {
                    textView.setText(data.getTitle());
                    shopPaymentMark.setVisibility(data.hasOnlinePayment() ? View.VISIBLE : View.GONE);

                    Ideality.id(data.getAvatarId()).with(ReviewFragment.this)
                            .url(data.getAvatarUrls())
                            .notLoadedImageId(data.getAvatarId())
                            .circle()
                            .load(imageView);
                }
            }.read(this);

            objectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ShopActivity.buildIntent(getActivity(), mReview.getEntityId()));
                }
            });
        }
        // Fills the form from the argument data right away, so it is not blank while the Watchers
        // load.
        updateReview(mReview);
        // A review with an id is watched directly. A new one is looked up through the reviewed
        // object, whose my-reviews list may already hold one by this user.
        if (mReview.getId() != null) {
            new Watcher<Review>(Path.REVIEW, Path.id(mReview.getId())) {
                @Override
                public void onData(@NonNull Review data) {
                    updateReview(data);
                }
            }.read(this);
        } else {
            new Watcher<ObjectOfReview>(mReview.getEntityPath(), Path.REVIEWED_OBJECT, Path.id(mReview.getEntityId())) {
                @Override
                public void onData(@NonNull ObjectOfReview data) {
                    // Only the first of the object's own reviews is used.
                    Review review = Utils.first(data.getMyReviews());
                    if (review != null) {
                        // This must run before the nested Watcher, because it sets mReview and
                        // that Watcher builds its path from mReview.getId().
                        updateReview(review);

                        // Read with the fragment as owner, so onDetach releases it.
                        new Watcher<Review>(Path.REVIEW, Path.id(mReview.getId())) {
                            @Override
                            public void onData(@NonNull Review data) {
                                updateReview(data);
                            }
                        }.read(ReviewFragment.this);
                    }
                    // Releases this lookup Watcher after its first delivery, whether or not a
                    // review was found, so later updates to the object do not reset the form
                    // again.
                    release();
                }
            }.read(this);
        }
        return rootView;
    }

    /**
     * Replaces mReview and rewrites every field and the whole grid, discarding unsaved edits. It
     * runs on each review delivery from the Watchers. The submit label and delete visibility
     * depend on whether the review has an id yet.
     */
    public void updateReview(@NonNull Review review) {
        mReview = review;
        submitButton.setText(mReview.getId() == null ? R.string.post_new_review : R.string.update_review);
        deleteButton.setVisibility(mReview.getId() == null ? View.GONE : View.VISIBLE);
        ratingBar.setRating(review.getRating());
        titleEditText.setText(review.getTitle());
        // Puts the cursor after the title text.
        titleEditText.setSelection(Utils.sizeOf(review.getTitle()));
        descriptionEditText.setText(review.getBody());
        // The grid is rebuilt from the review's pictures with a fresh add tile appended last. This
        // list size does not pass through updateAddPictureButton.
        mPictures.clear();
        Utils.addAll(mPictures, review.getPics());

        mAddPicturePreview = new PictureInfo(R.drawable.upload_white_background);
        mPictures.add(mAddPicturePreview);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases every Watcher read with this fragment as owner, including the nested one
        // created inside the lookup.
        Reactive.release(this);
    }

    /**
     * The pictures without the add tile, in grid order.
     */
    private ArrayList<Picture> realPictures() {
        ArrayList<Picture> pictures = new ArrayList<>();
        for (Picture picture : mPictures) {
            if (picture != mAddPicturePreview) {
                pictures.add(picture);
            }
        }
        return pictures;
    }

    /**
     * Adds or removes the add tile based on the list size, which counts the tile, hence the +1.
     * With the tile present, 26 entries mean 25 real pictures, so the tile is removed and the
     * removal notified at its index. Without the tile, any size under 26 appends it at the end.
     */
    private void updateAddPictureButton() {
        if (mPictures.size() >= MAX_PICTURE_COUNT + 1 && mPictures.contains(mAddPicturePreview)) {
            int position = mPictures.indexOf(mAddPicturePreview);
            mPictures.remove(mAddPicturePreview);
            adapter.notifyItemRemoved(position);
        } else if (mPictures.size() < MAX_PICTURE_COUNT + 1 && !mPictures.contains(mAddPicturePreview)) {
            int position = mPictures.size();
            mPictures.add(mAddPicturePreview);
            adapter.notifyItemInserted(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null Uri from ImagePickHelper leads to cropping; any other result is ignored.
        final Uri uri = ImagePickHelper.handle(requestCode, resultCode, data);
        if (uri != null) {
            // Cropping opens only once write permission to external storage is held. If the
            // permission has to be requested, the dialog opens from the grant callback, and a
            // denial does nothing.
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCropDialog(uri);
            } else {
                PermissionRequest.getPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionRequest.Response() {
                            @Override
                            public void permissionGranted() {
                                showCropDialog(uri);
                            }

                            @Override
                            public void permissionDenied() {

                            }
                        });
            }
        }
    }

    private void showCropDialog(Uri uri) {
        CroppingDialog.newInstance(uri)
                .setOnCropImageListener(new CroppingDialog.OnCropImageListener() {
                    @Override
                    public void onCrop(Bitmap croppedBitmap, RectF croppingRect, Uri savedFile) {
                        // Only the saved file's Uri is used; the bitmap and crop rectangle are
                        // ignored.
                        addPicture(savedFile);
                    }
                }, ViewHelper.getDisplayWidth()).show(getFragmentManager());
    }

    private void addPicture(final Uri uri) {
        // The new picture goes just before the add tile, which is last when this runs. With 3
        // pictures plus the tile (size 4), the picture lands at index 3 and the tile moves to
        // index 4.
        final int position = mPictures.size() - 1;
        final Picture picture = new PictureInfo(uri);
        mPictures.add(position, picture);
        adapter.notifyPictureAdded(position);
        updateAddPictureButton();
        // The scroll is posted so it runs after the RecyclerView has taken in the insertion.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(mPictures.size() - 1);
            }
        });
        // Counted before sending; exactly one of the two callbacks lowers the count again.
        mLoading++;
        Corretto.send(new UploadImageRequest(uri, ImageType.ADV), new BaseCallback<ImageIdResponse>() {
            @Override
            public void onSuccess(ImageIdResponse response) {
                // Links the server id to the local Uri through IdealityUtils and stores the id on
                // the Picture, which realPictures later passes to setImageIds on submit.
                IdealityUtils.saveImage(response.getId(), uri);
                picture.setImageId(response.getId());
                // This is a BaseCallback rather than a UiCallback, so the counter and adapter
                // updates are posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mLoading--;
                        adapter.notifyPictureLoaded(picture);
                    }
                };
                mainHandler.post(runnable);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mLoading--;
                        // The picture is looked up again because the list may have shifted or been
                        // rebuilt during the upload. If it is gone, nothing is removed.
                        int index = mPictures.indexOf(picture);
                        if (index >= 0) {
                            mPictures.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                        // Dropping a failed upload may bring back the add tile.
                        updateAddPictureButton();
                    }
                };
                mainHandler.post(runnable);
            }
        });
    }

    @OnClick(R.id.submitButton)
    void onSubmitClick() {
        // Disabled first to block a double submit. It is re-enabled when validation fails or in
        // either request callback.
        submitButton.setEnabled(false);
        if (!checkFieldsFilled()) {
            submitButton.setEnabled(true);
        } else {
            // Works on a clone, so mReview keeps its old values if the request fails.
            Review review = Latte.clone(mReview);
            review.setRating(ratingBar.getRating());
            review.setTitle(titleEditText.getText().toString().trim());
            review.setBody(descriptionEditText.getText().toString().trim());
            // realPictures excludes the add tile, so only real pictures, with their uploaded ids,
            // are sent.
            review.setImageIds(realPictures());
            Corretto.send(new AddUpdateReviewRequest(review), new UiCallback<ObjectOfReview>() {
                @Override
                public void onSuccessMainThread(ObjectOfReview response) {
                    submitButton.setEnabled(true);
                    AlertHelper.toast(R.string.review_saved);
                    // The saved review from the response is stored under the review path, keyed by
                    // its id.
                    Review newReview = Utils.first(response.getMyReviews());
                    if (newReview != null) {
                        Data.saveToCache(newReview, Path.REVIEW, Path.id(newReview.getId()));
                    }
                    // getActivity can be null if the fragment was detached while the request ran.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    submitButton.setEnabled(true);
                    AlertHelper.serverErrorHandle(response);
                }
            });
        }
    }

    @OnClick(R.id.deleteButton)
    void onDeleteClick() {
        deleteButton.setEnabled(false);
        // The button is disabled before this check, so with no review id no request is sent and it
        // stays disabled.
        if (mReview != null && mReview.getId() != null) {
            Corretto.send(new DeleteReviewRequest(mReview.getId()), new UiCallback<Object>() {
                @Override
                public void onSuccessMainThread(Object response) {
                    deleteButton.setEnabled(true);
                    AlertHelper.toast(R.string.review_deleted);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    deleteButton.setEnabled(true);
                    AlertHelper.serverErrorHandle(response);
                }
            });
        }
    }

    /**
     * Checks run in order: no pending uploads, a non-zero rating, a non-blank description. The
     * title may be empty. The first failing check shows its toast and the method returns false.
     */
    private boolean checkFieldsFilled() {
        boolean ready = false;
        if (mLoading > 0) {
            AlertHelper.toast(R.string.msg_wait_for_send_images);
        } else if (ratingBar.getRating() == 0) {
            AlertHelper.toast(R.string.enter_rating);
        } else if (descriptionEditText.getText().toString().trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_description);
            // Opens the keyboard on the description field that needs filling.
            KeyboardHelper.showKeyboard(descriptionEditText);
        } else {
            ready = true;
        }
        return ready;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to PermissionRequest so the callback registered in onActivityResult
        // fires.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
