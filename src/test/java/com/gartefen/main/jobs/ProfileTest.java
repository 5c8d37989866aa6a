/*
 * Tests for the profile, delivery addresses, onboarding interests, settings, error messages and
 * avatar upload. Each test registers a new account with newAccount, opens its screen through the
 * drawer with openFromDrawer, and steps through the profile's fragment container with open and
 * top. Those helpers judge a step done when a different view object is on top of R.id.container.
 * Results are checked both on screen and by sending ProfileRequest or AnonProfileRequest to the
 * backend. resetCarriedState runs before each test and clears the gender, birthday and interests
 * kept in Data.
 */
package com.gartefen.main.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.InterestActivity;
import com.gartefen.main.activity.ProfileActivity;
import com.gartefen.main.activity.SettingsActivity;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.lapism.searchview.SearchView;
import com.gartefen.main.model.request.authorization.EmailRegisterRequest;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.request.profile.AnonProfileRequest;
import com.gartefen.main.model.request.profile.ProfileRequest;
import com.gartefen.main.model.response.AnonProfileResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Calendar;

import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, delivery addresses, onboarding interests and settings. */
public class ProfileTest extends BackendTest {

    /**
     * Appended to each e-mail so that two accounts made within the same nanoTime value still
     * differ. It keeps counting across tests because it is static.
     */
    private static int msAccounts;

    @Before
    public void resetCarriedState() {
        // Onboarding answers kept from an earlier test's account would be sent to the new one.
        Data.remove(Path.GENDER);
        Data.remove(Path.BIRTHDAY);
        Data.remove(Path.INTEREST);
    }

    @Test
    public void editsProfileFromDrawer() {
        String email = newAccount("Old Name");
        ProfileActivity profile = openFromDrawer(R.string.title_activity_profile, ProfileActivity.class);
        View screen = profile.getWindow().getDecorView();
        waitUntil("the profile", () -> textOf(screen).contains("Old Name"));
        // home is the profile's main view, and each step's wait checks that this same view object
        // is back on top.
        View home = top(profile);

        // Name.
        View step = open(profile, R.id.nameView);
        ((TextView) step.findViewById(R.id.newNameEditText)).setText("New Name");
        step.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved name", () -> top(profile) == home && textOf(home).contains("New Name"));

        // Phone, with the SMS code.
        View phone = open(profile, R.id.phoneView);
        ((TextView) phone.findViewById(R.id.phoneEditText)).setText("9995550101");
        phone.findViewById(R.id.nextButton).performClick();
        waitUntil("the code screen", () -> top(profile) != phone);
        ((TextView) top(profile).findViewById(R.id.codeEditText)).setText(sBackend.lastCode("79995550101"));
        waitUntil("the saved phone", () -> top(profile) == home && textOf(home).contains("+79995550101"));

        // E-mail.
        View mail = open(profile, R.id.emailView);
        ((TextView) mail.findViewById(R.id.newEmailEditText)).setText("new-" + email);
        mail.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved e-mail", () -> top(profile) == home && textOf(home).contains("new-" + email));

        // Password.
        View password = open(profile, R.id.passwordView);
        ((TextView) password.findViewById(R.id.oldPasswordEditText)).setText("secret1");
        ((TextView) password.findViewById(R.id.newPasswordEditText)).setText("secret2");
        password.findViewById(R.id.nextButton).performClick();
        // Only the return home is checked here. The new password is proven by the signIn at the
        // end.
        waitUntil("the password saved", () -> top(profile) == home);

        // Gender.
        View gender = open(profile, R.id.genderView);
        gender.findViewById(R.id.femaleView).performClick();
        // Idles so the female choice is applied before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        gender.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved gender", () -> top(profile) == home && textOf(home).contains(profile.getString(R.string.female)));

        // Birthday, through the date picker.
        View birthday = open(profile, R.id.birthdayView);
        shadowOf(Looper.getMainLooper()).idle();
        birthday.findViewById(R.id.birthdayView).performClick();
        // The latest dialog is the one the birthday row's tap just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so MAY is stored as "-05-", as the final assertion
        // expects.
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        birthday.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved birthday", () -> top(profile) == home && textOf(home).contains("1990"));

        ProfileResponse saved = send(new ProfileRequest());
        assertEquals("New Name", saved.getName());
        assertEquals("79995550101", saved.getPhone());
        assertEquals("new-" + email, saved.getEmail());
        AnonProfileResponse anon = send(new AnonProfileRequest());
        assertEquals(Gender.FEMALE, anon.getGender());
        assertEquals("1990-05-17", anon.getBirthday());
        // Signing in with the new e-mail and new password proves that both changes reached the
        // backend.
        signIn("new-" + email, "secret2");
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void addsEditsAndDeletesAddress() {
        newAccount("Addr User");
        ProfileActivity profile = openFromDrawer(R.string.title_activity_profile, ProfileActivity.class);
        waitUntil("the profile", () -> textOf(top(profile)).contains("Addr User"));
        View list = open(profile, R.id.addressView);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // A new account starts with only the add row in the list.
        waitUntil("the add row", () -> rows.getChildCount() == 1);
        View add = rows.getChildAt(0).findViewById(R.id.addAddressButton);
        add.performClick();
        waitUntil("the address screen", () -> top(profile) != list);
        View form = top(profile);
        ((SearchView) form.findViewById(R.id.searchView)).setQuery("ул Тверская", false);
        ((TextView) form.findViewById(R.id.nameEditText)).setText("Ivan Petrov");
        ((TextView) form.findViewById(R.id.phoneEditText)).setText("79991112233");
        // Text in errorTextView is taken as the sign that the address search has returned a
        // result, and saving waits for it.
        waitUntil("a suggestion", () -> ((TextView) form.findViewById(R.id.errorTextView)).length() > 0);
        form.findViewById(R.id.saveButton).performClick();
        waitUntil("the saved address", () -> top(profile) == list && textOf(list).contains("Ivan Petrov"));
        // The explicit type argument tells the generic send what response type to return.
        assertEquals(1, BackendTest.<ProfileResponse>send(new ProfileRequest()).getAddressList().size());

        // Tapping the saved row opens the same form for editing, and the address lookup must
        // finish again before saving.
        rows.getChildAt(0).performClick();
        waitUntil("the edit screen", () -> top(profile) != list);
        View edit = top(profile);
        waitUntil("the address found again", () -> ((TextView) edit.findViewById(R.id.errorTextView)).length() > 0);
        ((TextView) edit.findViewById(R.id.nameEditText)).setText("Anna Petrova");
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil("the edited address", () -> top(profile) == list && textOf(list).contains("Anna Petrova"));
        assertEquals("Anna Petrova", BackendTest.<ProfileResponse>send(new ProfileRequest()).getAddressList().get(0).getFullname());

        // Delete opens a WarningDialog, and after accepting it only the add row should remain.
        rows.getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        acceptWarning(profile);
        waitUntil("the deleted address", () -> rows.getChildCount() == 1);
        assertTrue(BackendTest.<ProfileResponse>send(new ProfileRequest()).getAddressList().isEmpty());
    }

    @Test
    public void picksBirthdayGenderAndInterestsFromDrawer() {
        newAccount("Fresh");
        InterestActivity interests = openFromDrawer(R.string.title_interests, InterestActivity.class);
        View first = top(interests);
        first.findViewById(R.id.maleView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.birthdayView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, Calendar.JANUARY, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With both gender and birthday set, the first step's button reads Next.
        assertEquals(interests.getString(R.string.next), ((TextView) first.findViewById(R.id.nextButton)).getText().toString());
        first.findViewById(R.id.nextButton).performClick();
        waitUntil("the interests", () -> top(interests) != first);
        RecyclerView grid = top(interests).findViewById(R.id.recyclerView);
        waitUntil("the interest list", () -> grid.getChildCount() > 2);
        // Picks the second grid item, so exactly one interest should be saved.
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        top(interests).findViewById(R.id.nextButton).performClick();
        waitUntil("the screen closed", interests::isFinishing);
        AnonProfileResponse anon = send(new AnonProfileRequest());
        assertEquals(Gender.MALE, anon.getGender());
        assertEquals("1985-01-02", anon.getBirthday());
        assertEquals(1, anon.getInterests().size());
        // The interests saved on the backend must equal the list cached under Path.INTEREST.
        assertEquals(anon.getInterests(), Data.get(Path.INTEREST));
    }

    @Test
    public void settingsFeedbackAndLogOut() {
        newAccount("Leaving");
        SettingsActivity settings = openFromDrawer(R.string.title_activity_settings, SettingsActivity.class);
        View screen = top(settings);
        // This is a release build, which counts as the Google Play one: no update toggle.
        assertEquals(View.GONE, screen.findViewById(R.id.updatesCheckBox).getVisibility());
        screen.findViewById(R.id.feedbackTextView).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        TextView logout = screen.findViewById(R.id.logout);
        assertEquals(settings.getString(R.string.logout), logout.getText().toString());
        // Logging out must finish the settings screen and leave Credentials signed out.
        logout.performClick();
        waitUntil("the log-out", settings::isFinishing);
        assertTrue(!Credentials.isLoggedIn());
    }

    @Test
    public void mistakesShowTheirMessages() {
        String email = newAccount("Careful");
        ProfileActivity profile = openFromDrawer(R.string.title_activity_profile, ProfileActivity.class);
        waitUntil("the profile", () -> textOf(top(profile)).contains("Careful"));
        View home = top(profile);

        // A new password under 6 characters is marked and nothing is sent.
        View password = open(profile, R.id.passwordView);
        ((TextView) password.findViewById(R.id.oldPasswordEditText)).setText("secret1");
        ((TextView) password.findViewById(R.id.newPasswordEditText)).setText("abc");
        password.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password screen staying on top shows the short password was refused. Signing in with
        // the old password below shows nothing changed on the backend.
        assertTrue(top(profile) == password);
        signIn(email, "secret1");
        // Back returns to the profile home before the next row is opened.
        profile.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // An empty name disables saving.
        View name = open(profile, R.id.nameView);
        ((TextView) name.findViewById(R.id.newNameEditText)).setText("  ");
        // A name of only spaces counts as empty, so Next stays disabled.
        assertTrue(!name.findViewById(R.id.nextButton).isEnabled());
        profile.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A wrong SMS code shows the server's message and keeps the old phone.
        View phone = open(profile, R.id.phoneView);
        ((TextView) phone.findViewById(R.id.phoneEditText)).setText("9995550202");
        phone.findViewById(R.id.nextButton).performClick();
        waitUntil("the code screen", () -> top(profile) != phone);
        String code = sBackend.lastCode("79995550202");
        ((TextView) top(profile).findViewById(R.id.codeEditText)).setText(code.equals("1111") ? "2222" : "1111");
        waitUntil("the error toast", () -> ShadowToast.getLatestToast() != null);
        // The account never had a phone, so a null phone means the wrong code changed nothing.
        assertTrue(BackendTest.<ProfileResponse>send(new ProfileRequest()).getPhone() == null);
    }

    @Test
    public void uploadsCroppedAvatar() throws Exception {
        newAccount("Avatar User");
        ProfileActivity profile = openFromDrawer(R.string.title_activity_profile, ProfileActivity.class);
        waitUntil("the profile", () -> textOf(top(profile)).contains("Avatar User"));
        CroppingDialog crop = pickAndCropPhoto(profile, top(profile).findViewById(R.id.uploadAvatarButton));

        waitUntil("the avatar saved", () -> profile.getString(R.string.your_avatar_was_updated)
                .equals(ShadowToast.getTextOfLatestToast()));
        ProfileResponse saved = send(new ProfileRequest());
        String avatar = saved.getAvatarId();
        // The upload must produce an avatar id that starts with "img-".
        assertTrue(avatar, avatar != null && avatar.startsWith("img-"));
        // The stand-in keeps the uploaded JPEG. (Robolectric's MediaStore decode, which the upload
        // reads the cropped file through, makes every bitmap 100×100, so its size says nothing.)
        assertTrue(ImageIO.read(new URL(saved.getAvatarUrls().get(0))) != null);
        // The cached profile must hold the new avatar id, the progress bar must be hidden, and the
        // crop dialog must be gone.
        assertEquals(avatar, ((ProfileResponse) Data.get(Path.PROFILE)).getAvatarId());
        assertEquals(View.GONE, top(profile).findViewById(R.id.imageProgressBar).getVisibility());
        assertTrue(!crop.isAdded());
    }

    // ---- helpers ----

    /**
     * Taps the button that opens the picker, hands the screen a small 120×80 JPEG's file Uri as
     * the picker's result, waits for the crop dialog to load it and accepts the crop.
     */
    static CroppingDialog pickAndCropPhoto(FragmentActivity activity, View button) throws Exception {
        // The storage permission is granted before the tap so the picker can start.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // The result below must be delivered against this same intent, which was started for
        // result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // nanoTime in the name keeps repeated calls from sharing a file.
        File photo = new File(activity.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with the JPEG's file Uri, as a picker would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AtomicReference<CroppingDialog> crop = new AtomicReference<>();
        // Looks the dialog up by its tag on each poll. An enabled accept button is the sign that
        // the image has loaded.
        waitUntil("the loaded crop dialog", () -> {
            crop.set((CroppingDialog) activity.getSupportFragmentManager().findFragmentByTag("CroppingDialog"));
            return crop.get() != null && crop.get().getView() != null
                    && crop.get().getView().findViewById(R.id.acceptFloatingActionButton).isEnabled();
        });
        crop.get().getView().findViewById(R.id.acceptFloatingActionButton).performClick();
        return crop.get();
    }

    /** Taps the accept button of the shown WarningDialog. */
    static void acceptWarning(FragmentActivity activity) {
        // Clicks accept on the first WarningDialog found, through its dialog's view, and fails the
        // test if none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WarningDialog) {
                View accept = ((WarningDialog) f).getDialog().findViewById(R.id.acceptButton);
                accept.performClick();
                return;
            }
        }
        throw new AssertionError("no warning dialog");
    }

    /** Registers a fresh e-mail account through the app's own request and signs it in. */
    static String newAccount(String name) {
        // The time plus the counter makes each e-mail unique, so registration never hits an
        // existing account.
        String email = "profile" + System.nanoTime() + "-" + (++msAccounts) + "@mail.example";
        UserIdResponse user = send(new EmailRegisterRequest(name, email, "secret1"));
        // Sets the new account's id and role in Credentials so that later requests are sent as
        // this user.
        Credentials.setUserId(user.getId(), user.getRole());
        return email;
    }

    /** The view of the screen on top of the profile container. */
    static View top(FragmentActivity activity) {
        // Assumes a fragment is in R.id.container; if there is none, the call chain throws.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Taps the row on the profile and returns the screen it opens. */
    static View open(FragmentActivity activity, int row) {
        View before = top(activity);
        before.findViewById(row).performClick();
        // Waits until a different view object is on top; the row's resource name goes into the
        // wait message.
        waitUntil("the screen behind " + activity.getResources().getResourceEntryName(row), () -> top(activity) != before);
        return top(activity);
    }

    /** Starts the main screen, taps the drawer item with the title and starts the activity it asks for. */
    static <T extends Activity> T openFromDrawer(int title, Class<T> type) {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ViewGroup menu = main.findViewById(R.id.menuItemList);
        String text = main.getString(title);
        View item = null;
        // There is no break, so if several items share the title the last one is used.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView titleView = menu.getChildAt(i).findViewById(R.id.titleTextView);
            if (titleView != null && text.contentEquals(titleView.getText())) {
                item = menu.getChildAt(i);
            }
        }
        assertTrue("no drawer item " + text, item != null && item.isEnabled());
        item.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Drains started intents until one names the wanted class. Each intent is assumed to have
        // a component.
        while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("not started: " + type.getSimpleName(), started != null);
        return Robolectric.buildActivity(type, started).setup().get();
    }
}
