/*
 * Runs the auth screens end to end. Each test opens AuthActivity from NewMainActivity's drawer or
 * from a product page. It drives the fragments by typing into and clicking views of the topmost
 * one, and runs the main looper until the backend server answers. It then checks Credentials,
 * toasts and the server's own records. Accounts are made fresh from random phone numbers, either
 * through the screens or by sending the app's registration requests directly, after which the
 * bound session is dropped.
 */
package com.gartefen.main.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.AuthActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.dialog.SocialRegDialog;
import com.gartefen.main.model.request.authorization.EmailRegisterRequest;
import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.request.authorization.PhoneConfirmRequest;
import com.gartefen.main.model.request.authorization.PhoneRegisterRequest;
import com.gartefen.main.model.response.CodeResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.request.profile.ProfileRequest;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, social sign-in, registration and password reset, against the stand-in. */
public class AuthTest extends BackendTest {

    /**
     * One generator for all tests; new numbers are guaranteed by asking the server, not by the
     * seed.
     */
    private static final Random RANDOM = new Random();

    /** Each test starts signed out, on a new anonymous session. */
    @Before
    public void signOut() {
        // Both the stored credentials and the cached USER data are cleared, so a sign-in left by
        // an earlier test can't skip a screen or satisfy a check early.
        Credentials.logout();
        Data.removeAll(Path.USER);
    }

    // ---- jobs ----

    @Test
    public void signsInByPhoneFromDrawer() {
        AuthActivity auth = openLoginFromDrawer();
        // A malformed number gets the field's warning mark, which goes once a valid one is typed.
        TextView phone = top(auth).findViewById(R.id.phoneEmailEditText);
        type(auth, R.id.phoneEmailEditText, "999-12");
        type(auth, R.id.passwordEditText, "buyer123");
        click(auth, R.id.loginButton);
        // Index 2 of getCompoundDrawables is the end (right-hand) drawable; the warning is that
        // drawable, not a TextView error, so getError stays null in both states.
        assertTrue(phone.getCompoundDrawables()[2] != null && phone.getError() == null);
        // Ten digits without the dial code; the account is looked up below as 79991234567, so the
        // app adds the leading 7.
        type(auth, R.id.phoneEmailEditText, "9991234567");
        assertTrue(phone.getCompoundDrawables()[2] == null && phone.getError() == null);
        type(auth, R.id.passwordEditText, "buyer123");
        click(auth, R.id.loginButton);
        // The test waits for the activity to finish rather than polling Credentials, so the screen
        // completes its own steps after the sign-in before the asserts run.
        waitUntil("sign-in", auth::isFinishing);
        assertTrue(Credentials.isLoggedIn());
        assertEquals(sBackend.userId("79991234567"), Credentials.getUserId());
    }

    @Test
    public void likeWaitingForAccountRunsAfterEmailSignIn() {
        String userId = sBackend.userId("buyer@mail.example");
        String productId = "p1";
        // Tries p1, p2, p3 and so on until one is not among the buyer's likes, so the final wait
        // can only pass on a like this test made.
        for (int i = 1; sBackend.likes(userId).contains(productId); i++) {
            productId = "p" + i;
        }
        Intent intent = ProductActivity.buildIntent(RuntimeEnvironment.getApplication(), productId, false);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        waitUntil("the product", () -> product.findViewById(R.id.likeView) != null
                && product.findViewById(R.id.likeView).isShown());
        // Tapping like while signed out starts AuthActivity instead of sending the like; openLogin
        // picks up that recorded intent.
        product.findViewById(R.id.likeView).performClick();
        AuthActivity auth = openLogin(product);
        click(auth, R.id.changeTypeButton);
        type(auth, R.id.phoneEmailEditText, "buyer@mail.example");
        type(auth, R.id.passwordEditText, "buyer123");
        click(auth, R.id.loginButton);
        waitUntil("sign-in", auth::isFinishing);
        assertEquals(userId, Credentials.getUserId());
        // The lambda needs an effectively final copy because productId was reassigned in the loop.
        final String liked = productId;
        // The like reaches the server only after the sign-in, so this wait shows that the pending
        // like ran for the new account.
        waitUntil("the like", () -> sBackend.likes(userId).contains(liked));
    }

    @Test
    public void signsInThroughSocialNetwork() throws Exception {
        AuthActivity auth = openAuthFromDrawer();
        String shown = textOf(auth.getWindow().getDecorView());
        // The three providers' labels must appear one after another in the visible text, in this
        // order.
        assertTrue(shown, shown.contains("Facebook\nOK\nVK\n"));
        auth.findViewById(R.id.vk).performClick();
        waitUntil("the social dialog", () -> auth.getSupportFragmentManager()
                .findFragmentByTag(SocialRegDialog.class.getSimpleName()) != null);
        SocialRegDialog dialog = (SocialRegDialog) auth.getSupportFragmentManager()
                .findFragmentByTag(SocialRegDialog.class.getSimpleName());
        WebView webView = dialog.getView().findViewById(R.id.webView);
        // A WebView loads nothing here: follow the page the dialog opened to its redirect, as the
        // network's page would, and hand that URL to the dialog's own URL handling.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Otherwise the connection follows the redirect itself and the Location header of the
        // redirect response is never seen.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        // A true result means the dialog's client took over the redirect URL instead of letting
        // the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        waitUntil("social sign-in", auth::isFinishing);
        assertTrue(Credentials.isLoggedIn());
        // The name comes from the server's profile, showing that the social account became the
        // signed-in user.
        assertEquals("VK user", profile().getName());
    }

    @Test
    public void registersByPhone() {
        String phone = newPhone();
        AuthActivity auth = openLoginFromDrawer();
        click(auth, R.id.createTextView);
        // The code field is already in the registration layout, though hidden; the later wait
        // checks that it is shown.
        waitUntil("registration", () -> top(auth).findViewById(R.id.codeEditText) != null);
        // newPhone gives 79 plus nine digits; dropping the first character leaves the ten digits
        // the field takes, for example 9123456789.
        type(auth, R.id.phoneEmailEditText, phone.substring(1));
        click(auth, R.id.nextButton);
        waitUntil("the code field", () -> top(auth).findViewById(R.id.codeEditText).isShown());
        String code = sBackend.lastCode(phone);
        // The code is chosen to differ from the real one: 1001 when the real code is 1000,
        // otherwise 1000.
        type(auth, R.id.codeEditText, code.equals("1000") ? "1001" : "1000");
        waitUntil("the wrong-code error", () -> auth.getString(R.string.error_wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code neither advances to the last step nor creates an account on the server.
        assertTrue(top(auth).findViewById(R.id.nameEditText) == null);
        assertEquals(null, sBackend.userId(phone));
        // No button is clicked after typing: the code field alone leads on to the next step.
        type(auth, R.id.codeEditText, code);
        waitUntil("the last step", () -> top(auth).findViewById(R.id.nameEditText) != null);
        type(auth, R.id.nameEditText, "Phone Buyer");
        type(auth, R.id.emailEditText, phone + "@mail.example");
        type(auth, R.id.passwordEditText, "secret1");
        ((CheckBox) top(auth).findViewById(R.id.rulesCheckBox)).setChecked(true);
        click(auth, R.id.nextButton);
        waitUntil("registration", auth::isFinishing);
        // Matching the id against the full number, 7 included, shows that the app added the dial
        // code.
        assertEquals(sBackend.userId(phone), Credentials.getUserId());
        assertEquals("Phone Buyer", profile().getName());
    }

    @Test
    public void registersByEmail() {
        String email = newPhone() + "@mail.example";
        AuthActivity auth = openLoginFromDrawer();
        click(auth, R.id.createTextView);
        // This is the same registration screen; on the e-mail path it skips the code step and goes
        // straight to name and password.
        waitUntil("registration", () -> top(auth).findViewById(R.id.codeEditText) != null);
        click(auth, R.id.changeTypeButton);
        type(auth, R.id.phoneEmailEditText, email);
        click(auth, R.id.nextButton);
        waitUntil("the last step", () -> top(auth).findViewById(R.id.nameEditText) != null);
        type(auth, R.id.nameEditText, "Mail Buyer");
        type(auth, R.id.passwordEditText, "secret1");
        ((CheckBox) top(auth).findViewById(R.id.rulesCheckBox)).setChecked(true);
        click(auth, R.id.nextButton);
        waitUntil("registration", auth::isFinishing);
        assertEquals(sBackend.userId(email), Credentials.getUserId());
        assertTrue(Credentials.isLoggedIn());
    }

    @Test
    public void resetsPasswordByPhone() {
        String phone = newPhoneAccount();
        AuthActivity auth = openLoginFromDrawer();
        click(auth, R.id.resetPassword);
        waitUntil("the reset screen", () -> top(auth).findViewById(R.id.phoneEditText) != null);
        type(auth, R.id.phoneEditText, phone.substring(1));
        click(auth, R.id.nextButton);
        waitUntil("the code field", () -> top(auth).findViewById(R.id.codeEditText).isShown());
        type(auth, R.id.codeEditText, sBackend.lastCode(phone));
        // The phone field leaving the top fragment marks the move to the new-password step.
        waitUntil("the new password step", () -> top(auth).findViewById(R.id.phoneEditText) == null);
        type(auth, R.id.passwordEditText, "abc");
        click(auth, R.id.nextButton);
        // The toast is checked right after the click with no wait, so the length check runs on the
        // screen itself.
        assertEquals(auth.getString(R.string.error_short_password), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        type(auth, R.id.passwordEditText, "newpass1");
        click(auth, R.id.nextButton);
        waitUntil("the reset", auth::isFinishing);
        // The reset signs the user in; signIn then fails the test unless the server accepts the
        // new password.
        assertEquals(sBackend.userId(phone), Credentials.getUserId());
        signIn(phone, "newpass1");
    }

    @Test
    public void resetsPasswordByEmail() {
        String email = newEmailAccount();
        AuthActivity auth = openLoginFromDrawer();
        click(auth, R.id.changeTypeButton);
        click(auth, R.id.resetPassword);
        waitUntil("the reset screen", () -> top(auth).findViewById(R.id.emailEditText) != null);
        // The server's last code for the address is read before the request, so a different value
        // afterwards shows a new recovery mail was issued.
        String confirmation = sBackend.lastCode(email);
        type(auth, R.id.emailEditText, email);
        click(auth, R.id.nextButton);
        String sent = RuntimeEnvironment.getApplication().getString(R.string.mail_for_password_recovery_sent);
        waitUntil("the mail", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(confirmation, sBackend.lastCode(email));
        // The reset screen returns to the login form instead of finishing the activity.
        assertTrue(top(auth).findViewById(R.id.loginButton) != null);
    }

    // ---- mistakes the screens check ----

    @Test
    public void loginShowsShortAndWrongPassword() {
        AuthActivity auth = openLoginFromDrawer();
        type(auth, R.id.phoneEmailEditText, "9991234567");
        type(auth, R.id.passwordEditText, "buy");
        click(auth, R.id.loginButton);
        // A password this short is rejected on the screen, so the toast is checked without
        // waiting.
        assertEquals(auth.getString(R.string.error_short_password), ShadowToast.getTextOfLatestToast());
        // A password one character off the real buyer123 is long enough to be sent, and the server
        // refuses it.
        type(auth, R.id.passwordEditText, "buyer124");
        click(auth, R.id.loginButton);
        waitUntil("the error", () -> auth.getString(R.string.wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(Credentials.isLoggedIn());
    }

    /** A domain with a dot before its last part is still an e-mail, and spaces after the password are dropped. */
    @Test
    public void signsInWithDottedDomainAndSpacesAfterThePassword() {
        String email = newPhone() + "@mail.co.example";
        // Registering through the request binds a session to the new account, which signOutSession
        // then drops so the login form is used signed out.
        send(new EmailRegisterRequest("Dotted Buyer", email, "secret1"));
        signOutSession();
        AuthActivity auth = openLoginFromDrawer();
        click(auth, R.id.changeTypeButton);
        type(auth, R.id.phoneEmailEditText, email);
        type(auth, R.id.passwordEditText, "secret1  ");
        // The field strips the trailing spaces as they are typed, so its text is already trimmed
        // before the click.
        assertEquals("secret1", ((EditText) top(auth).findViewById(R.id.passwordEditText)).getText().toString());
        click(auth, R.id.loginButton);
        waitUntil("sign-in", auth::isFinishing);
        assertEquals(sBackend.userId(email), Credentials.getUserId());
    }

    @Test
    public void socialDenialClosesDialogSignedOut() {
        AuthActivity auth = openAuthFromDrawer();
        auth.findViewById(R.id.facebook).performClick();
        waitUntil("the social dialog", () -> auth.getSupportFragmentManager()
                .findFragmentByTag(SocialRegDialog.class.getSimpleName()) != null);
        SocialRegDialog dialog = (SocialRegDialog) auth.getSupportFragmentManager()
                .findFragmentByTag(SocialRegDialog.class.getSimpleName());
        WebView webView = dialog.getView().findViewById(R.id.webView);
        // What the network's page redirects to when the user declines.
        String denied = sBackend.baseUrl() + "/api/beta/auth/fb/login/code?error=access_denied";
        // True means the dialog's client handles the error redirect itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, denied));
        waitUntil("the dialog to close", () -> auth.getSupportFragmentManager()
                .findFragmentByTag(SocialRegDialog.class.getSimpleName()) == null);
        // A denial closes only the dialog: the auth screen stays open and no user is stored.
        assertFalse(auth.isFinishing());
        assertFalse(Credentials.isLoggedIn());
    }

    // ---- helpers ----

    private static AuthActivity openAuthFromDrawer() {
        // The drawer's button only fires a start intent, which Robolectric records instead of
        // launching.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitUntil("the drawer", () -> main.findViewById(R.id.authorizationButton) != null);
        main.findViewById(R.id.authorizationButton).performClick();
        // getNextStartedActivity takes the recorded intent, which is then built into an
        // AuthActivity by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static AuthActivity openLoginFromDrawer() {
        AuthActivity auth = openAuthFromDrawer();
        // The password field is the sign that the login form has replaced the first screen.
        auth.findViewById(R.id.loginButton).performClick();
        waitUntil("the login form", () -> top(auth).findViewById(R.id.passwordEditText) != null);
        return auth;
    }

    /** Opens the auth screen that the activity started and goes from the preview to the login form. */
    private static AuthActivity openLogin(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        auth.findViewById(R.id.loginButton).performClick();
        waitUntil("the login form", () -> top(auth).findViewById(R.id.passwordEditText) != null);
        return auth;
    }

    /** The view of the last added fragment, looked up through the child managers. */
    private static View top(AppCompatActivity activity) {
        // Walks down from the activity's fragments, taking the last one at each level and
        // descending into its child manager; it stops at a level with no fragments or at a
        // fragment without a view.
        Fragment top = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        while (!fragments.isEmpty()) {
            Fragment last = fragments.get(fragments.size() - 1);
            if (last.getView() == null) {
                break;
            }
            top = last;
            fragments = last.getChildFragmentManager().getFragments();
        }
        // Callers need at least one fragment with a view; otherwise top is still null here and
        // this call throws, failing the test.
        return top.getView();
    }

    /**
     * The id must name an EditText inside the topmost fragment's view; views of other fragments
     * are not searched.
     */
    private static void type(AppCompatActivity activity, int id, String text) {
        ((EditText) top(activity).findViewById(id)).setText(text);
    }

    private static void click(AppCompatActivity activity, int id) {
        // performClick runs the listener at once; network work it starts still needs a waitUntil.
        top(activity).findViewById(id).performClick();
    }

    /** A phone number (digits with the 7 dial code) that has no account yet. */
    private static String newPhone() {
        String phone;
        do {
            // 100000000 + nextInt(900000000) lies between 100000000 and 999999999, so the number
            // is 79 plus nine digits, eleven in all, for example 79100000000.
            phone = "79" + (100000000 + RANDOM.nextInt(900000000));
        } while (sBackend.userId(phone) != null);
        return phone;
    }

    /** An account with a phone and password secret1, registered through the app's requests. */
    private static String newPhoneAccount() {
        String phone = newPhone();
        // Follows the app's phone registration in three steps: get a code and token, confirm them
        // with the code the server recorded, then register.
        CodeResponse code = send(new PhoneCodeRequest(phone, "REGISTER"));
        send(new PhoneConfirmRequest(code.getToken(), phone, sBackend.lastCode(phone)));
        send(new PhoneRegisterRequest(phone, "Reset Buyer", null, "secret1"));
        signOutSession();
        return phone;
    }

    /** An account with an e-mail and password secret1, registered through the app's request. */
    private static String newEmailAccount() {
        String email = newPhone() + "@mail.example";
        send(new EmailRegisterRequest("Reset Buyer", email, "secret1"));
        signOutSession();
        return email;
    }

    /** Drops the session that a registration request bound to its new account. */
    private static void signOutSession() {
        Data.removeAll(Path.USER);
    }

    /**
     * Fetched through the app's ProfileRequest, so the name is the server's record for the
     * signed-in user.
     */
    private static ProfileResponse profile() {
        return send(new ProfileRequest());
    }
}
