/*
 * Robolectric tests that drive the real login, registration and agreement screens against the
 * backend started by the AppDriver.Backend rule. They check the stored login user, toasts,
 * activity results and the intents started. The static helpers are shared building blocks: submit
 * fills and sends the login form, clickTab4Icon follows the tab bar's entry point, and logInWithQq
 * sets up a QQ identity for the share API before pressing the QQ button.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnoro.wlmq.activity.AboutMeActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.activity.PersionNewActivity;
import com.ralnoro.wlmq.activity.RegisteredActivity;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Logging in (password, WeChat, QQ), registering and the agreement links of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    /**
     * Null when nobody is logged in, which the tests use to assert that a failed attempt stored
     * nothing.
     */
    static User user() {
        return Womedia.getInstance(RuntimeEnvironment.getApplication()).getApp().getLoginUser();
    }

    /**
     * The agreement checkbox is ticked first; without it the login button only shows the agreement
     * toast, as the first test checks.
     */
    static void submit(LoginActivity login, String email, String pass) {
        ((CheckBox) login.findViewById(R.id.off_on_cb)).setChecked(true);
        ((EditText) login.findViewById(R.id.user_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.user_pass_et)).setText(pass);
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in through the login form, as tab 4's icon opens it. */
    static void logIn(String email, String pass) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, email, pass);
        // The login screen finishing is the sign that the login succeeded.
        AppDriver.until("login to close", login::isFinishing);
    }

    /** Tab 4's right icon: the login screen, or the personal centre when logged in. */
    static Intent clickTab4Icon(FragmentTabs tabs, Class<?> expected) throws Exception {
        tabs.selectCurrentTab(4);
        // A one-element array lets the lambda assign the fragment it finds, since a captured local
        // must be effectively final.
        Fragment[] tab4 = new Fragment[1];
        AppDriver.until("tab 4", () -> (tab4[0] = tabs.getSupportFragmentManager().findFragmentByTag(
                ((TabHost) tabs.findViewById(R.id.mytabhost)).getCurrentTabTag())) != null && tab4[0].getView() != null);
        tab4[0].getView().findViewById(R.id.right_image).performClick();
        return AppDriver.nextStarted(tabs, expected);
    }

    /** What the back-end stand-in answers, read directly. */
    static String read(String path) throws Exception {
        try (InputStream in = new URL("http://api.example/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in with the QQ button, the platform handing back the given identity. */
    static LoginActivity logInWithQq(String openid, String name) throws Exception {
        Map<String, String> identity = new HashMap<>();
        identity.put("access_token", "t-" + openid);
        identity.put("uid", openid);
        identity.put("name", name);
        identity.put("iconurl", "http://media.newsportal.example/img/w_100_h_100/" + openid + ".png");
        // The identity is what the share API hands the login screen for QQ; iconurl is later
        // checked as the stored user's head image.
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, identity);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((CheckBox) login.findViewById(R.id.off_on_cb)).setChecked(true);
            login.findViewById(R.id.login_qq).performClick();
            AppDriver.until("login to close", login::isFinishing);
            return login;
        } finally {
            // Cleared in finally, so later QQ clicks or tests do not inherit this identity even if
            // the login fails.
            UMShareAPI.setIdentity(SHARE_MEDIA.QQ, null);
        }
    }

    static void untilToast(String text) throws InterruptedException {
        AppDriver.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tab4LogsInWithTheRightPasswordOnlyAndThenOpensThePersonalCentre() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        Intent toLogin = clickTab4Icon(tabs, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        // The first click is made without ticking the agreement box, so the login is refused with
        // a toast.
        login.findViewById(R.id.login).performClick();
        untilToast(app.getString(R.string.check_user_agreement_str));
        // A wrong password must leave no user stored and keep the screen open for another try.
        submit(login, "demo@example.com", "wrong");
        untilToast("密码错误");
        assertNull(user());
        assertFalse(login.isFinishing());

        // The result intent carries the user id so the caller can act on the login.
        submit(login, "demo@example.com", "123456");
        AppDriver.until("login to close", login::isFinishing);
        assertEquals("1001", user().getUser_id());
        assertEquals("演示用户", user().getDisplay_name());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", shadowOf(login).getResultIntent().getStringExtra("user_id"));

        // Passing the login result back to the tabs screen must make it open the personal centre,
        // which then shows the logged-in name.
        shadowOf(tabs).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        Intent toCentre = AppDriver.nextStarted(tabs, PersionNewActivity.class);
        PersionNewActivity centre = Robolectric.buildActivity(PersionNewActivity.class, toCentre).setup().get();
        TextView name = centre.findViewById(R.id.user_name);
        AppDriver.until("the profile", () -> "演示用户".contentEquals(name.getText()));
    }

    @Test
    public void weChatCancelledStoresNothingAndQqLogsInAsTheIdentityItHandsBack() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.off_on_cb)).setChecked(true);
        // No WeChat identity is set, which the test name describes as a cancelled login. After
        // settling, no user may be stored and the loading dialog must be gone.
        login.findViewById(R.id.login_weixin).performClick();
        AppDriver.settle(500);
        assertNull(user());
        assertFalse(login.isFinishing());
        // The tag is the loading dialog's; each failure case checks that it was dismissed.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // QQ hands back no id: the server refuses, and its message leaves the screen usable
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, Map.of("uid", ""));
        login.findViewById(R.id.login_qq).performClick();
        untilToast("请填写完整");
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, null);
        AppDriver.settle(200);
        assertNull(user());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // QQ authorizes, then its profile fetch is cancelled
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, Map.of("uid", "qq-cancel"));
        login.findViewById(R.id.login_qq).performClick();
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, null);
        AppDriver.settle(200);
        assertNull(login.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // the back end can't be reached
        backend.server.stop();
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, Map.of("uid", "qq-offline"));
        login.findViewById(R.id.login_qq).performClick();
        untilToast(app.getString(R.string.http_error));
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, null);
        // The new server is stored back in the rule's field so the following steps use a running
        // backend.
        backend.server = AppDriver.startBackend();
        assertNull(user());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // After all the failed attempts, a complete QQ identity must still log in on a fresh
        // screen.
        LoginActivity qq = logInWithQq("qq-login-test", "阿依古丽");
        assertEquals("阿依古丽", user().getDisplay_name());
        // The stored head image is exactly the iconurl the identity supplied.
        assertEquals("http://media.newsportal.example/img/w_100_h_100/qq-login-test.png", user().getUser_head());
        assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
    }

    @Test
    public void registeringFillsTheLoginFormAndATakenEmailShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.off_on_cb)).setChecked(true);
        login.findViewById(R.id.registered).performClick();
        Intent toRegister = AppDriver.nextStarted(login, RegisteredActivity.class);
        RegisteredActivity register = Robolectric.buildActivity(RegisteredActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.nickname_et)).setText("新用户");
        ((EditText) register.findViewById(R.id.emaill_et)).setText("register-test@example.com");
        ((EditText) register.findViewById(R.id.password_et)).setText("Cpw#2024 &+%");
        // The password contains #, space, &, + and %, which change meaning in form and URL
        // encoding; the login afterwards only succeeds if the password arrived unchanged.
        register.findViewById(R.id.right_image).performClick();
        AppDriver.until("register to close", register::isFinishing);

        // The registration result is handed back to login, which must prefill the email, and
        // pressing login then succeeds as the new user.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("register-test@example.com", ((EditText) login.findViewById(R.id.user_email_et)).getText().toString());
        login.findViewById(R.id.login).performClick();
        AppDriver.until("login to close", login::isFinishing);
        assertEquals("新用户", user().getDisplay_name());
        // the password went in the request bodies, in no URL
        assertTrue(backend.server.requests.toString(), backend.server.requests.stream().noneMatch(u -> u.contains("user_pass")));

        // A second registration with the same email must show the server's message and keep the
        // screen open.
        RegisteredActivity again = Robolectric.buildActivity(RegisteredActivity.class, new Intent(app, RegisteredActivity.class)).setup().get();
        ((EditText) again.findViewById(R.id.nickname_et)).setText("另一人");
        ((EditText) again.findViewById(R.id.emaill_et)).setText("register-test@example.com");
        ((EditText) again.findViewById(R.id.password_et)).setText("pw2");
        again.findViewById(R.id.right_image).performClick();
        untilToast("该邮箱已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void eachAgreementLinkOpensThePageItsWordsNameInBothLanguages() throws Exception {
        // The saved language is set before each screen is built, so both the titles and the page
        // texts are looked up in that language's resources.
        for (String lang : new String[]{"zh-CN", "ug-CN"}) {
            SPCommonUtil.saveLanguage(app, lang);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            TextView links = login.findViewById(R.id.customMultiHyperLink_tv);
            Spanned text = (Spanned) links.getText();
            // The spans are expected in text order: user agreement first, then privacy, matching
            // the titles and texts arrays by index.
            ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
            String[] titles = {login.getString(R.string.user_agreement_str), login.getString(R.string.secret_str)};
            String[] texts = {login.getString(R.string.user_agreement_text), login.getString(R.string.secret_text)};
            assertEquals(2, spans.length);
            for (int i = 0; i < 2; i++) {
                ClickableSpan span = spans[i];
                String words = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                assertEquals(titles[i], words);
                span.onClick(links);
                Intent page = AppDriver.nextStarted(login, AboutMeActivity.class);
                AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, page).setup().get();
                // The page must show the link's own words as a visible title, and its body must be
                // the matching text resource.
                assertTrue(lang + ": " + words, AppDriver.visibleTexts(about.getWindow().getDecorView()).contains(words));
                assertEquals(lang + ": " + words, texts[i], ((TextView) about.findViewById(R.id.about_me_screen_text)).getText().toString());
            }
        }
    }
}
