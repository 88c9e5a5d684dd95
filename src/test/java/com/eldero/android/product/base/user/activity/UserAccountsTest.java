/*
 * Drives the login, registration, password-change, third-party sign-in and user-centre screens
 * through Robolectric, against a ContentServer that is started fresh for each test and installed
 * as the HTTP proxy. Each test writes login_type into the config_info preferences, types into
 * fields and clicks. It then waits with waitFor for a toast, a finishing activity or a started
 * intent, because the server's answers arrive after the click returns. Every outcome is read back
 * through UserRepository.getCurrentUser(). setUp saves the JVM proxy properties and tearDown
 * restores them, or clears any that were unset, so later tests see the properties as they were.
 */
package com.eldero.android.product.base.user.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.application.control.activity.HomeSlideActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/**
 * User accounts as the user centre reaches them: its login screen is chosen by login_type ("4" UserGroupLogin, the
 * default; "1" UserPhoneLogin; "2" UserCommonLogin; "3" UserSocialLogin), against the server replacement. The user
 * centre shows UserRepository.getCurrentUser() and logs out with deleteUserInfo(type).
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountsTest {
    private Application app;
    private ContentServer server;
    /**
     * The http.proxyHost and http.proxyPort values from before the test, host at index 0 and port
     * at index 1; either may be null when the property was unset.
     */
    private String[] proxy;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Saved before the server is installed as proxy on the next line, so tearDown restores the
        // values from before this test.
        proxy = new String[] {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
        server = ContentServer.start(0).useAsProxy(); // a fresh one: the tests change stored accounts
        // The field is static, so a value left by an earlier test would carry into this one; each
        // test starts it at false.
        UserGroupLogin.loginPending = false;
    }

    @After
    public void tearDown() {
        server.stop();
        // A null saved value means the property was unset, so it is cleared; System.setProperty
        // would throw NullPointerException on a null value.
        for (int i = 0; i < 2; i++) {
            String key = i == 0 ? "http.proxyHost" : "http.proxyPort";
            if (proxy[i] == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, proxy[i]);
            }
        }
    }

    /**
     * commit() writes synchronously, so the value is in place before any screen built afterwards
     * reads it.
     */
    private void loginType(String type) {
        app.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putString("login_type", type).commit();
    }

    /**
     * Builds a new UserRepository on each call, with null as its second argument; the tests take a
     * null result as logged out.
     */
    private UserInfoEntity currentUser() {
        return new UserRepository(app, null).getCurrentUser();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be taken
     * only once. If nothing was started, the intent is null and the call fails with
     * NullPointerException before the class check. The target is built from that same intent, so
     * its extras reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Every call costs at least 510 ms. An interrupt during the sleep is rethrown unchecked, so
     * callers need no throws clause.
     */
    private static void tap(Activity a, int id) {
        try {
            Thread.sleep(510); // the screens ignore a second tap within 500 ms (ClickUtils.isFastDoubleClick)
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        a.findViewById(id).performClick();
    }

    /**
     * peekNextStartedActivity leaves the intent in place, so the next() call that follows can
     * still take it.
     */
    private static void waitForNext(Activity a) {
        waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
    }

    @Test
    public void groupLoginWithPhoneShowsUserAndWrongPasswordStays() {
        loginType("4");
        UserGroupLogin login = Robolectric.buildActivity(UserGroupLogin.class,
                new Intent(app, UserGroupLogin.class)).setup().get();
        Button button = login.findViewById(R.id.user_login_btn);
        type(login, R.id.user_login_account, "13800138000");
        // With only the account filled the button stays disabled; it enables once the password
        // field also has text.
        assertFalse(button.isEnabled());
        type(login, R.id.user_login_password, "wrong");
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor("wrong-password answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the screen stays open and nothing is stored.
        assertFalse(login.isFinishing());
        assertNull(currentUser());

        // Same screen, and the account field still holds the number, so only the password changes.
        type(login, R.id.user_login_password, "123456");
        button.performClick();
        waitFor("login", login::isFinishing);
        assertEquals("演示用户", currentUser().getUserName());
        assertTrue(UserRepository.enabled);
    }

    @Test
    public void phoneLoginScreenChecksNumberThenLogsIn() {
        loginType("1");
        UserPhoneLogin login = Robolectric.buildActivity(UserPhoneLogin.class,
                new Intent(app, UserPhoneLogin.class)).setup().get();
        // Clicking this with no number yet is refused at once with a toast, so it is checked
        // without waiting.
        tap(login, R.id.user_updatepass_txt);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of the eleven in 13800138000, keep the login button disabled even
        // though a password is typed.
        type(login, R.id.user_login_account, "1380013800");
        type(login, R.id.user_login_password, "123456");
        assertFalse(login.findViewById(R.id.user_login_btn).isEnabled());
        type(login, R.id.user_login_account, "13800138000");
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor("login", login::isFinishing);
        assertEquals("演示用户", currentUser().getUserName());
    }

    @Test
    public void registerByPhoneInTwoStepsWithSmsCode() {
        loginType("4");
        String phone = "13912345678";
        UserGroupLogin login = Robolectric.buildActivity(UserGroupLogin.class,
                new Intent(app, UserGroupLogin.class)).setup().get();
        tap(login, R.id.user_register_textview);
        UserPhoneRegisterOne one = next(login, UserPhoneRegisterOne.class);
        type(one, R.id.user_register_phone, "17012345678");
        tap(one, R.id.user_sendcode_btn);
        // This number is refused by the screen's own check before any request, so the toast is
        // checked without a wait.
        assertEquals(app.getString(R.string.user_phone_error), ShadowToast.getTextOfLatestToast());
        type(one, R.id.user_register_phone, phone);
        tap(one, R.id.user_sendcode_btn);
        // The second screen starts only after the server answers the code request, so its intent
        // has to be waited for.
        waitForNext(one);
        UserPhoneRegisterSecond second = next(one, UserPhoneRegisterSecond.class);

        String code = server.smsCode(phone);
        // Any six digits other than the issued code count as wrong: 000000, or 111111 if the
        // issued code happens to be 000000.
        type(second, R.id.user_register_code, "000000".equals(code) ? "111111" : "000000");
        type(second, R.id.user_register_password, "pass01");
        type(second, R.id.user_register_confirm_password, "pass02");
        tap(second, R.id.user_register_submit);
        // Mismatched passwords are rejected at once, before the code is sent to the server.
        assertEquals(app.getString(R.string.user_confirm_password_fail), ShadowToast.getTextOfLatestToast());
        type(second, R.id.user_register_confirm_password, "pass01");
        tap(second, R.id.user_register_submit);
        // A mismatched code is detected by the progress dialog closing, not by a toast; the screen
        // stays open and no user is stored.
        waitFor("code mismatch answer", () -> !second.progressDialog.isShowing());
        assertFalse(second.isFinishing());
        assertNull(currentUser());

        type(second, R.id.user_register_code, code);
        tap(second, R.id.user_register_submit);
        waitFor("register and login", second::isFinishing);
        // Finishing the second screen also finished both earlier screens of the flow.
        assertTrue(one.isFinishing());
        assertTrue(login.isFinishing());
        // An account registered by phone gets the phone number as its user name.
        assertEquals(phone, currentUser().getUserName());
    }

    @Test
    public void changePasswordByPhoneCodeThenLogInWithNewOne() {
        loginType("4");
        String phone = "13800138000";
        UserGroupLogin login = Robolectric.buildActivity(UserGroupLogin.class,
                new Intent(app, UserGroupLogin.class)).setup().get();
        tap(login, R.id.user_changepass_textview);
        // With the account empty, the change-password link is refused with a toast and starts no
        // screen.
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_login_account, phone);
        tap(login, R.id.user_changepass_textview);
        UserPhoneRegisterOne one = next(login, UserPhoneRegisterOne.class);
        // The number typed on the login screen is carried into the first register screen, so the
        // code can be sent without typing it again.
        assertEquals(phone, ((EditText) one.findViewById(R.id.user_register_phone)).getText().toString());
        tap(one, R.id.user_sendcode_btn);
        waitForNext(one);
        UserPhoneUpdatePass update = next(one, UserPhoneUpdatePass.class);
        type(update, R.id.user_register_code, server.smsCode(phone));
        type(update, R.id.user_register_password, "newpass");
        tap(update, R.id.user_register_submit);
        waitFor("password change and login", update::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("演示用户", currentUser().getUserName());

        // log out as the user centre does, then the new password is the one that works
        new UserRepository(app, null).deleteUserInfo(currentUser().getType());
        assertNull(currentUser());
        UserGroupLogin again = Robolectric.buildActivity(UserGroupLogin.class,
                new Intent(app, UserGroupLogin.class)).setup().get();
        type(again, R.id.user_login_account, phone);
        type(again, R.id.user_login_password, "123456");
        again.findViewById(R.id.user_login_btn).performClick();
        // The old password 123456 is now refused.
        waitFor("old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(again, R.id.user_login_password, "newpass");
        again.findViewById(R.id.user_login_btn).performClick();
        waitFor("login with new password", again::isFinishing);
        assertEquals("演示用户", currentUser().getUserName());
    }

    @Test
    public void emailLoginChecksFieldsAndRegistersNewAccount() {
        loginType("2");
        UserCommonLogin login = Robolectric.buildActivity(UserCommonLogin.class,
                new Intent(app, UserCommonLogin.class)).setup().get();
        // With the account empty, the link gives a toast at once and the login button is still
        // disabled.
        login.findViewById(R.id.user_updatepass_txt).performClick();
        assertEquals("邮箱账号不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.user_login_btn).isEnabled());
        type(login, R.id.user_login_account, "demo");
        type(login, R.id.user_login_password, "bad");
        login.findViewById(R.id.user_login_btn).performClick();
        // "demo" fails the screen's address check, so the toast comes before any request and needs
        // no wait.
        assertEquals(app.getString(R.string.user_email_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_login_account, "demo@example.com");
        login.findViewById(R.id.user_login_btn).performClick();
        // A well-formed address with a wrong password reaches the server and gets the same
        // wrong-password toast as the phone screens.
        waitFor("wrong-password answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        login.findViewById(R.id.user_register_btn).performClick();
        UserCommonRegister register = next(login, UserCommonRegister.class);
        type(register, R.id.user_register_email, "new@example.com");
        type(register, R.id.user_register_password, "secret1");
        type(register, R.id.user_register_nickname, "新的用户名");
        type(register, R.id.user_register_confirm_password, "secret2");
        tap(register, R.id.user_register_submit);
        assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
        type(register, R.id.user_register_confirm_password, "secret1");
        tap(register, R.id.user_register_submit);
        waitFor("register and login", register::isFinishing);
        assertTrue(login.isFinishing());
        // The stored user name comes from the nickname field, not from the address.
        assertEquals("新的用户名", currentUser().getUserName());
    }

    @Test
    public void emailPasswordChangeWithCodeThenLogInWithNewOne() {
        loginType("2");
        String email = "demo@example.com";
        UserCommonLogin login = Robolectric.buildActivity(UserCommonLogin.class,
                new Intent(app, UserCommonLogin.class)).setup().get();
        type(login, R.id.user_login_account, email);
        login.findViewById(R.id.user_updatepass_txt).performClick();
        UserCommonUpdatePass update = next(login, UserCommonUpdatePass.class);
        tap(update, R.id.sendcode_btn);
        // The send-code request is done when its progress dialog closes; the send button then
        // stays disabled.
        waitFor("code sent", () -> !update.progressDialog.isShowing());
        assertFalse(update.sendCodeButton.isEnabled());
        // smsCode is also keyed by an email address, for codes sent to that address.
        String code = server.smsCode(email);
        type(update, R.id.user_register_code, "000000".equals(code) ? "111111" : "000000");
        type(update, R.id.user_register_password, "changed1");
        tap(update, R.id.user_register_submit);
        // Unlike the phone register screen, a wrong code here is reported by a toast.
        waitFor("code mismatch answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
        type(update, R.id.user_register_code, code);
        tap(update, R.id.user_register_submit);
        waitFor("password change and login", update::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("演示邮箱", currentUser().getUserName());

        new UserRepository(app, null).deleteUserInfo(currentUser().getType());
        assertNull(currentUser());
        UserCommonLogin again = Robolectric.buildActivity(UserCommonLogin.class,
                new Intent(app, UserCommonLogin.class)).setup().get();
        type(again, R.id.user_login_account, email);
        type(again, R.id.user_login_password, "changed1");
        again.findViewById(R.id.user_login_btn).performClick();
        waitFor("login with new password", again::isFinishing);
        assertEquals("演示邮箱", currentUser().getUserName());
    }

    @Test
    public void socialSignInShowsItsFailurePath() {
        loginType("3");
        UserSocialLogin social = Robolectric.buildActivity(UserSocialLogin.class,
                new Intent(app, UserSocialLogin.class)).setup().get();
        tap(social, R.id.sina);
        tap(social, R.id.qq);
        // The sign-in errors are posted to the main looper; idling runs them, and the screen stays
        // open with no user stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(social.isFinishing());
        tap(social, R.id.wechat);
        // The WeChat tap is answered at once with a toast, so no idle is needed before this check.
        assertEquals("您当前手机暂无安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertNull(currentUser());

        loginType("4");
        UserGroupLogin group = Robolectric.buildActivity(UserGroupLogin.class,
                new Intent(app, UserGroupLogin.class)).setup().get();
        // The group screen's Weibo entry ends the same way as the social screen's entries.
        tap(group, R.id.user_sina_textview);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(group.isFinishing());
        assertNull(currentUser());
    }

    @Test
    public void userCentreShowsLoggedInUserAndLogsOut() throws Exception {
        loginType("4");
        ColumnRoutes.bindNetworkService();
        ActivityController<HomeSlideActivity> home = Robolectric.buildActivity(HomeSlideActivity.class,
                new Intent(app, HomeSlideActivity.class)).setup();
        ViewGroup tabs = home.get().findViewById(R.id.tabbar_lin);
        // The tab bar is filled only after loading, so the test waits until all five tabs are
        // present.
        waitFor("home tabs", () -> tabs.getChildCount() == 5);
        tabs.getChildAt(3).performClick(); // 我的
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView name = home.get().findViewById(R.id.home_right_user_name);
        // With no user stored, the user centre shows the login/register prompt instead of a name.
        assertEquals("登录/注册", name.getText().toString());

        tap(home.get(), R.id.user_avatar_linear);
        UserGroupLogin login = next(home.get(), UserGroupLogin.class);
        // Home is paused and stopped while login is in front and restarted afterwards, as on a
        // device. The name is checked only after the restart, so the refresh on return is what is
        // under test.
        home.pause().stop();
        type(login, R.id.user_login_account, "13800138000");
        type(login, R.id.user_login_password, "123456");
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor("login", login::isFinishing);
        home.restart().start().resume();
        assertEquals("演示用户", name.getText().toString());

        tap(home.get(), R.id.home_right_logout);
        // Logout asks for confirmation first; pressing the dialog's positive button clears the
        // shown name and the stored user at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_md_positive).performClick();
        assertEquals("登录/注册", name.getText().toString());
        assertNull(currentUser());
    }
}
