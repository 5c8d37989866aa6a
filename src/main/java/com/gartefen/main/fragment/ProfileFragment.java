/*
 * Shows the signed-in user's profile screen and lets the user change its fields or upload a new
 * avatar. Profile data comes through Reactive watchers registered against this fragment: one
 * switches the LoadHelper between content and progress, another binds the profile into the header
 * holder. Header clicks open editing fragments over R.id.container or start image picking. A
 * picked image is then checked for storage permission, cropped in a dialog, uploaded, and finally
 * set as the avatar with a second request. Watchers must be released when the view goes away,
 * which onDestroyView and onDetach both do.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.content.Context;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.ImageType;
import com.gartefen.main.model.OnProgressListener;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.UploadImageRequest;
import com.gartefen.main.model.request.authorization.EmailConfirmationRequest;
import com.gartefen.main.model.request.profile.UpdateProfileAvatarRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ImageIdResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.receiver.UploadErrorReceiver;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.ImagePickHelper;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.NotificationHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Callback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.Calendar;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.Utils;

public class ProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView and used by every watcher and upload callback; it holds the current
     * view tree, so it is replaced whenever the view is recreated.
     */
    HeaderViewHolder mHolder;

    /**
     * Toggles between the content view and the swipe-refresh progress; its mode is driven by the
     * PROFILE/SYNC watcher set in onViewCreated.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The swipe-refresh layout doubles as the progress indicator for LoadHelper, so a pull
        // both shows progress and triggers onRefresh.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);

        View content = rootView.findViewById(R.id.content);

        mHolder = new HeaderViewHolder(content);

        // The helper must be given its root, content and progress views before update() so its
        // first state can be applied to real views.
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(content);
        mLoadHelper.setProgress(swipeRefreshLayout);
        mLoadHelper.update();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One watcher on both PROFILE and SYNC paths feeds whatever value changed into the load
        // helper, which picks content or progress from it.
        Reactive.watch(this, new Watcher<Object>(Path.PROFILE, Path.SYNC) {
            @Override
            public void onDataChanged(Object data) {
                mLoadHelper.setMode(data);
            }
        });

        // Delivers the profile as a non-null value and binds it into the header; this is what sets
        // mProfile and all click listeners.
        Reactive.read(this, new Watcher<ProfileResponse>(Path.PROFILE) {
            @Override
            public void onData(@NonNull ProfileResponse data) {
                mHolder.bindHeaderView(data);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Asks the reactive layer to fetch the profile again; the new value arrives through the
        // watchers registered in onViewCreated rather than here.
        Reactive.request(Path.PROFILE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Watchers are registered with this fragment as owner, so releasing by owner drops both
        // the fragment's and the holder's watchers.
        Reactive.release(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released here too, because the watchers touch views that no longer exist once the view
        // is destroyed, while the fragment itself may live on.
        Reactive.release(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 2000 is handled; results for any other code are only passed to super.
        if (requestCode == 2000) {
            final Uri uri = ImagePickHelper.handle(requestCode, resultCode, data);
            // A null Uri means the helper found no usable image in the result, so nothing further
            // happens.
            if (uri == null) return;
            // The crop step needs WRITE_EXTERNAL_STORAGE; if it is missing, the crop dialog opens
            // only after the user grants it, and a denial drops the picked image silently.
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCropDialog(uri);
            } else {
                PermissionRequest.getPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequest.Response() {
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

    /**
     * Opens the crop dialog for the picked image, sized by the display width.
     */
    private void showCropDialog(Uri uri) {
        CroppingDialog cropImageDialog = CroppingDialog.newInstance(uri);
        cropImageDialog.setOnCropImageListener(new CroppingDialog.OnCropImageListener() {
            @Override
            public void onCrop(Bitmap croppedBitmap, RectF croppingRect, Uri savedFile) {
                // The cropped bitmap and rectangle are ignored; only the Uri of the saved cropped
                // file goes on to upload.
                setSelectedBitmap(savedFile);
            }
        }, ViewHelper.getDisplayWidth());
        cropImageDialog.show(getFragmentManager());
    }

    /**
     * Starts the avatar upload: shows the local image with a spinner, creates a progress
     * notification keyed by the request's hashCode, and sends the request asynchronously.
     */
    private void setSelectedBitmap(final Uri uri) {
        mHolder.notifyImageLoading(uri);
        final Request request = new UploadImageRequest(uri, ImageType.MESSAGING);
        // The same request.hashCode() keys both the progress notification and the
        // UploadErrorReceiver entry, so the two can be matched for one upload.
        final OnProgressListener listener = NotificationHelper.getInstance().createProgress(request.hashCode());
        listener.onProgress();
        final Callback imageUploadCallback = getImageUploadCallback(uri, listener);
        // The runnable holds the whole send step so it can be run now and stored for a later
        // re-run by UploadErrorReceiver.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Any exception from refreshing the preview is swallowed so that a later
                    // re-run of the runnable still reports progress and resends the request.
                    mHolder.notifyImageLoading(uri);
                } catch (Exception ignored) {
                }
                listener.onProgress();
                Corretto.sendAsync(request, imageUploadCallback);
            }
        };
        // Run once immediately for the first attempt, then registered so the same request and
        // callback can be sent again.
        runnable.run();
        UploadErrorReceiver.add(request.hashCode(), runnable);
    }

    /**
     * Builds the upload callback: on success it caches the image and then sends a second request
     * that makes the uploaded image the profile avatar.
     */
    @NonNull
    private BaseCallback<ImageIdResponse> getImageUploadCallback(
            final Uri uri,
            final OnProgressListener listener) {
        return new BaseCallback<ImageIdResponse>() {
            @Override
            public void onSuccess(ImageIdResponse response) {
                // The image is cached under its new id before the avatar request, so the copy is
                // being stored while the profile update is in flight.
                saveImage(response);
                updateAvatar(response);
            }

            void updateAvatar(final ImageIdResponse response) {
                // Only after this request succeeds is the profile changed locally; every failure
                // path just hides the spinner and reports state 2 to the progress listener.
                Corretto.send(new UpdateProfileAvatarRequest(response.getId()), new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object result) {
                        Toast.makeText(App.getInstance(), R.string.your_avatar_was_updated, Toast.LENGTH_SHORT).show();
                        listener.onChangeState(1);
                        // Rewrites the stored profile in place with the new avatar id and URLs, so
                        // any PROFILE watcher sees the updated avatar without a refetch.
                        Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
                            @Override
                            public ProfileResponse onModify(ProfileResponse arg) {
                                arg.setAvatar(response.getId());
                                arg.setAvatarUrls(response.getImageUrls());
                                return arg;
                            }
                        });
                        // Reloads the avatar view from the local cropped file under the new id and
                        // hides the spinner.
                        mHolder.notifyImageLoaded(response.getId(), uri);
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                        mHolder.notifyImageLoaded();
                        listener.onChangeState(2);
                    }

                    @Override
                    public void onNetworkErrorMainThread() {
                        AlertHelper.noNetworkToast();
                        mHolder.notifyImageLoaded();
                        listener.onChangeState(2);
                    }
                });
            }

            void saveImage(final ImageIdResponse response) {
                // Loads a circular, center-cropped copy at the profile_icon size and stores it
                // under the returned image id without binding it to any view.
                Ideality.id().with(ProfileFragment.this).url(response.getImageUrls()).circle().centerCrop()
                        .size(getResources().getDimensionPixelOffset(R.dimen.profile_icon))
                        .store(new Ideality.OnStoreListener(response.getId()))
                        .onlyLoad();
            }

            // BaseCallback methods run directly, so the view change is posted to the main looper,
            // while the alert and listener calls are made on whatever thread invokes this.
            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mHolder.notifyImageLoaded();
                    }
                });
                listener.onChangeState(2);
            }

            // Same handling as onFailure, with a no-network toast in place of the server error
            // alert.
            @Override
            public void onNetworkError() {
                AlertHelper.noNetworkToast();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mHolder.notifyImageLoaded();
                    }
                });
                listener.onChangeState(2);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so the PermissionRequest.Response given in onActivityResult gets its
        // granted or denied call; without it the crop dialog never opens after a prompt.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reuses a RecyclerView.ViewHolder as a plain holder for the profile content view; it binds
     * fields, routes clicks and shows the avatar upload state.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by bindHeaderView; changePhone and emailCheck read it, so they need at least one
         * bind first.
         */
        private ProfileResponse mProfile;

        public final View itemView;
        private ImageView profileImageView;
        private ImageView profileBorderImageView;
        private Button uploadAvatarButton;
        private ProgressBar imageProgressBar;
        private View nameView;
        private final TextView nameTextView;
        private final View emailView;
        private final TextView emailTextView;
        private final View passwordView;
        private final TextView passwordTextView;
        private final View phoneView;
        private final TextView phoneTextView;
        private final View genderView;
        private final TextView genderTextView;
        private final View birthdayView;
        private final TextView birthdayTextView;
        private final View addressView;

        HeaderViewHolder(View view) {
            super(view);
            this.itemView = view;

            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            profileBorderImageView = (ImageView) view.findViewById(R.id.profileBorderImageView);
            uploadAvatarButton = (Button) view.findViewById(R.id.uploadAvatarButton);
            imageProgressBar = (ProgressBar) view.findViewById(R.id.imageProgressBar);

            nameView = view.findViewById(R.id.nameView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);

            emailView = view.findViewById(R.id.emailView);
            emailTextView = (TextView) view.findViewById(R.id.emailTextView);

            passwordView = view.findViewById(R.id.passwordView);
            passwordTextView = (TextView) view.findViewById(R.id.passwordTextView);

            phoneView = view.findViewById(R.id.phoneView);
            phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);

            genderView = view.findViewById(R.id.genderView);
            genderTextView = (TextView) view.findViewById(R.id.genderTextView);

            birthdayView = view.findViewById(R.id.birthdayView);
            birthdayTextView = (TextView) view.findViewById(R.id.birthdayTextView);

            addressView = view.findViewById(R.id.addressView);

            // Gender and birthday are watched separately from the profile and live as long as the
            // fragment's watcher registration, since they are keyed to ProfileFragment.this.
            Reactive.watch(ProfileFragment.this, new Watcher<Gender>(Path.GENDER) {
                        @Override
                        public void onDataChanged(@Nullable Gender data) {
                            // A null gender shows the hint; a MALE or FEMALE value sets the text,
                            // and any other value leaves the text as it was but still clears the
                            // hint.
                            if (data == null) {
                                genderTextView.setHint(R.string.hint_gender);
                            } else {
                                switch (data) {
                                    case MALE:
                                        genderTextView.setText(R.string.male);
                                        break;
                                    case FEMALE:
                                        genderTextView.setText(R.string.female);
                                        break;
                                }
                                genderTextView.setHint("");
                            }
                        }
                    },
                    new Watcher<String>(Path.BIRTHDAY) {
                        @Override
                        public void onDataChanged(@Nullable String data) {
                            if (data == null) {
                                birthdayTextView.setHint(R.string.hint_birthday);
                            } else {
                                // The ISO date string is parsed into a Calendar; Calendar.MONTH is
                                // zero-based and is passed to formatDate as it is.
                                Calendar calendar = FormatHelper.formatDateFromISO(data);
                                birthdayTextView.setText(FormatHelper.formatDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
                                birthdayTextView.setHint("");
                            }
                        }
                    });
        }

        void changeName() {
            // Each change action adds its editing fragment over R.id.container and names the
            // back-stack entry after the class; commitAllowingStateLoss keeps the commit from
            // throwing after state is saved.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangeNameFragment.newInstance())
                    .addToBackStack(ChangeNameFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        void changePhone() {
            // Passes the current phone from the bound profile as the starting value.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangePhoneFragment.newInstance(mProfile.getPhone()))
                    .addToBackStack(ChangePhoneFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        void changeEmail() {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangeEmailFragment.newInstance())
                    .addToBackStack(ChangeEmailFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        void changePassword() {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangePasswordFragment.newInstance())
                    .addToBackStack(ChangePasswordFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        void addressList() {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, AddressListFragment.newInstance())
                    .addToBackStack(AddressListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        /**
         * Does something only while the email is unconfirmed: a warning dialog asks first, and
         * accepting sends a confirmation email request.
         */
        void emailCheck() {
            if (!mProfile.getConfirmedAccounts().isEmail()) {
                new WarningDialog().setText(R.string.send_confirmation_email)
                        .setAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only success and server failure are overridden here; network errors go
                        // to whatever UiCallback does by default.
                        Corretto.send(new EmailConfirmationRequest(), new UiCallback() {
                            @Override
                            public void onSuccessMainThread(Object response) {
                                AlertHelper.toast(R.string.sent);
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                AlertHelper.serverErrorHandle(response);
                            }
                        });
                    }
                }).show(getFragmentManager());
            }
        }

        private void changeGender() {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangeGenderFragment.newInstance())
                    .addToBackStack(ChangeGenderFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        private void changeBirthday() {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ChangeBirthdayFragment.newInstance())
                    .addToBackStack(ChangeBirthdayFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        /**
         * Stores the profile, sets confirmation icons, texts and hints, attaches click listeners,
         * and loads the avatar; listeners are attached only here, so rows don't respond before the
         * first bind.
         */
        void bindHeaderView(ProfileResponse data) {
            mProfile = data;
            Context context = itemView.getContext();
            // Confirmed phone or email shows a check icon and unconfirmed shows a warning icon, so
            // each icon mirrors its own confirmation flag.
            if (data.getConfirmedAccounts().isPhone()) {
                ViewHelper.setDrawableRight(phoneTextView, R.drawable.checked_ok);
            } else {
                ViewHelper.setDrawableRight(phoneTextView, R.drawable.warning_square_middle);
            }
            if (data.getConfirmedAccounts().isEmail()) {
                ViewHelper.setDrawableRight(emailTextView, R.drawable.checked_ok);
            } else {
                ViewHelper.setDrawableRight(emailTextView, R.drawable.warning_square_middle);
            }

            profileBorderImageView.setOnClickListener(this);
            uploadAvatarButton.setOnClickListener(this);
            nameTextView.setText(data.getName());
            passwordTextView.setText(R.string.password_dots);
            emailTextView.setText(data.getEmail());
            if (Utils.isEmpty(data.getEmail())) {
                emailTextView.setHint(R.string.hint_email);
            } else {
                emailTextView.setHint(null);
            }
            // Empty phone shows no text; a number starting with "89" is shown as it is, and any
            // other number is formatted through the plus_phone string.
            phoneTextView.setText(Utils.isEmpty(data.getPhone()) ? null : data.getPhone().startsWith("89") ? data.getPhone() : context.getString(R.string.plus_phone, data.getPhone()));
            if (Utils.isEmpty(data.getPhone())) {
                phoneTextView.setHint(R.string.phone_number);
            } else {
                phoneTextView.setHint(null);
            }
            // Tapping the email's right icon reaches onClick with emailTextView's id and runs
            // emailCheck, while tapping the row itself opens the email editor.
            ViewHelper.setOnRightDrawableClick(emailTextView, this);

            nameView.setOnClickListener(this);
            emailView.setOnClickListener(this);
            passwordView.setOnClickListener(this);
            phoneView.setOnClickListener(this);
            addressView.setOnClickListener(this);
            genderView.setOnClickListener(this);
            birthdayView.setOnClickListener(this);

            // The avatar is loaded with a local Uri derived from the avatar id plus the server
            // URLs and a placeholder, and is stored under the same id.
            Uri source = IdealityUtils.getUri(data.getAvatarId());
            Ideality.id(data.getAvatarId()).with(ProfileFragment.this).placeholder(R.drawable.user_big).uri(source).url(data.getAvatarUrls()).notLoadedImageId(data.getAvatarId()).circle().centerCrop().store(new Ideality.OnStoreListener(data.getAvatarId())).load(profileImageView);

            // Sellers don't get the address row; no branch in this holder makes it visible again
            // once hidden.
            if(App.getInstance().isSeller()){
                addressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Both the upload button and the border image start image picking, whose result
            // returns through onActivityResult.
            switch (v.getId()) {
                case R.id.addressView:
                    addressList();
                    break;
                case R.id.nameView:
                    changeName();
                    break;
                case R.id.phoneView:
                    changePhone();
                    break;
                case R.id.emailTextView:
                    emailCheck();
                    break;
                case R.id.emailView:
                    changeEmail();
                    break;
                case R.id.passwordView:
                    changePassword();
                    break;
                case R.id.uploadAvatarButton:
                case R.id.profileBorderImageView:
                    ImagePickHelper.getImage(ProfileFragment.this);
                    break;
                case R.id.genderView:
                    changeGender();
                    break;
                case R.id.birthdayView:
                    changeBirthday();
                    break;
            }
        }

        /**
         * Shows the picked local image at once and a spinner while the upload runs.
         */
        void notifyImageLoading(Uri source) {
            Ideality.id().with(ProfileFragment.this).uri(source).circle().centerCrop().load(profileImageView);
            imageProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the spinner and redraws the avatar from the local file, now tied to the server id.
         */
        void notifyImageLoaded(String id, Uri source) {
            imageProgressBar.setVisibility(View.GONE);
            Ideality.id(id).with(ProfileFragment.this).uri(source).circle().centerCrop().load(profileImageView);
        }

        /**
         * Hides the spinner only; used on failures, where the preview keeps showing the picked
         * image.
         */
        void notifyImageLoaded() {
            imageProgressBar.setVisibility(View.GONE);
        }
    }
}
