/*
 * Tests the pay SDK's screens under Robolectric against an in-process PayServer that replaces
 * PayConst.URL_SERVER for each test. It also holds the shared helpers that PayCenterTest imports:
 * start runs an activity through setup, nextStarted takes the next started intent, click taps and
 * then idles the main looper, type sets text, toast reads the latest toast, and waitFor pumps the
 * looper until a condition holds for replies that arrive later. loadConfig and saveLogin put the
 * SDK into a starting state of a fetched config or saved credentials.
 */
package com.elvedor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Telephony;
import android.text.InputType;
import android.telephony.SmsMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.pay.RequestContent;
import com.elvedor.android.encrypt.MD5Utils;
import com.elvedor.android.util.BPUtil;
import com.elvedor.android.util.ContextUtil;
import com.elvedor.android.util.Utils;
import com.elvedor.android.util.PayConfigReader;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PayServer;

/** The pay SDK's start, login, registration, passwords and settings, against PayServer. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /**
     * Created before and stopped after each test; tests seed it with accounts, pay accounts and
     * tokens, then read back what the screens changed.
     */
    PayServer server;

    @Before
    public void startServer() throws Exception {
        server = new PayServer(0);
        PayConst.URL_SERVER = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, at most about 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 50 ms of looper time plus 20 ms of real sleep, about 10 s of wall
        // time. The looper advance runs posted and delayed main-thread work, and the sleep gives
        // other threads time to deliver replies.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails the test with "timed out" instead of
        // passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after the click, so work the click posted runs before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity's views are
        // laid out and shown when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        // Pops the next intent started from the application, so each call consumes one; it gives
        // null when none is queued, as one test below relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Fetches the config from the server as LoadingActivity does. */
    static void loadConfig() throws Exception {
        ContextUtil.setContext(RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambda store the reply, since a captured local must be
        // effectively final.
        Object[] xml = {null};
        // The listener is set before the request is sent, so the reply cannot arrive unseen.
        LoginResponseManager.getInstance().getResponseHandler().setOnGetDynamicKeyListener(data -> xml[0] = data);
        LoginRequestManager.getInstance().requestGetDynamicKey(RuntimeEnvironment.getApplication(), 1);
        waitFor(() -> xml[0] != null);
        // Fails the test if the fetched XML does not parse, rather than leaving PayConfigReader
        // empty.
        assertTrue(PayConfigReader.getInstance().parseConfigXml((String) xml[0]));
    }

    static void saveLogin(String name, String password) {
        ContextUtil.setContext(RuntimeEnvironment.getApplication());
        // Marks the app as logged in and stores the name and password under the keys the tests
        // read back through Utils.
        Utils.setHasLogined(RuntimeEnvironment.getApplication(), true);
        Utils.setStringValue("userName", name);
        Utils.setStringValue("password", password);
    }

    @Test
    public void entryFetchesConfigThenShowsLogin() throws Exception {
        // With no saved login, MainActivity launches LoadingActivity, which fetches the config and
        // then opens the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity load = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
        assertEquals(Pay91LoginActivity.class.getName(),
                shadowOf(load).getNextStartedActivity().getComponent().getClassName());
        // The fetched config's local key is checked only by its length, 48.
        assertEquals(48, PayConfigReader.getInstance().getPayConfigs().LocalKey.length());
    }

    @Test
    public void autoLoginWithTheSavedAccount() throws Exception {
        server.createAccount("13800000001", "secret12");
        // Saved credentials that match the server make LoadingActivity log in by itself and finish
        // with RESULT_OK, filling in UserInfo's name and token.
        saveLogin("13800000001", "secret12");
        LoadingActivity load = start(LoadingActivity.class, new Intent());
        waitFor(load::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());
        assertEquals("13800000001", UserInfo.getInstance().mUserName);
        assertTrue(UserInfo.getInstance().mLoginToken.length() > 0);
    }

    @Test
    public void autoLoginWithAWrongSavedPasswordShowsTheLoginScreen() throws Exception {
        server.createAccount("13800000001", "secret12");
        // A saved password that differs by one char sends the user to the login screen while
        // LoadingActivity stays open.
        saveLogin("13800000001", "secret13");
        LoadingActivity load = start(LoadingActivity.class, new Intent());
        waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
        assertEquals(Pay91LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(load.isFinishing());
    }

    @Test
    public void tokenLoginWithTheCallersToken() throws Exception {
        server.createAccount("13800000001", "secret12");
        RequestContent content = new RequestContent();
        // A token issued by the server logs in without a password and sets the logged-in flag.
        content.LoginToken = server.issueToken("13800000001");
        LoadingActivity load = start(LoadingActivity.class, new Intent().putExtra("requestContent", content));
        waitFor(load::isFinishing);
        assertEquals("10001", UserInfo.getInstance().mUserID);
        assertTrue(Utils.getHasLogined(load));

        // A token the server never issued finishes LoadingActivity without setting the logged-in
        // flag.
        content.LoginToken = "not-issued";
        LoadingActivity refused = start(LoadingActivity.class, new Intent().putExtra("requestContent", content));
        waitFor(refused::isFinishing);
        assertFalse(Utils.getHasLogined(refused));

        // failAction makes the server answer that action with 503, and the code appears in the
        // toast.
        server.failAction(110002, 503);
        LoadingActivity failed = start(LoadingActivity.class, new Intent().putExtra("requestContent", content));
        waitFor(failed::isFinishing);
        assertEquals("The request failed (code 503)", toast());
    }

    @Test
    public void loginWithAccountAndPassword() throws Exception {
        server.createAccount("13800000002", "secret12");
        loadConfig();
        Pay91LoginActivity login = start(Pay91LoginActivity.class, new Intent());
        // An empty account and then an empty password are each refused at once with a toast; a
        // wrong password is refused by the server; the right one finishes with RESULT_OK and saves
        // the password.
        click(login, R.string.label_system_bright);
        assertEquals("Enter the account", toast());
        type(login, R.string.label_create_time, "13800000002");
        click(login, R.string.label_system_bright);
        assertEquals("Enter the password", toast());
        type(login, R.string.label_confirm_network, "secret13");
        click(login, R.string.label_system_bright);
        waitFor(() -> "Wrong account or password".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.string.label_confirm_network, "secret12");
        click(login, R.string.label_system_bright);
        waitFor(login::isFinishing);
        assertEquals("Logged in", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("secret12", Utils.getStringValue("password"));
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        loadConfig();
        Pay91LoginActivity login = start(Pay91LoginActivity.class, new Intent());
        click(login, R.string.label_retry);
        Intent step1Intent = nextStarted();
        PhoneRegisterActivity step1 = start(PhoneRegisterActivity.class, step1Intent);
        // A 7-digit number is refused before any code is requested.
        type(step1, R.string.login_successed, "1380000");
        click(step1, R.string.hint_type_other);
        assertEquals("The phone number is not valid", toast());
        type(step1, R.string.login_successed, "13800000003");
        click(step1, R.string.hint_type_other);
        waitFor(() -> "The code was sent".equals(toast()));
        // The code the server issued is read directly; appending a digit makes it wrong.
        String code = server.smsCode("13800000003");
        type(step1, R.string.url_wrong, code + "1");
        click(step1, R.string.label_confirm);
        waitFor(() -> "The code is wrong".equals(toast()));
        // A wrong code starts nothing.
        assertNull(nextStarted());
        type(step1, R.string.url_wrong, code);
        click(step1, R.string.label_confirm);
        waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        Intent step2Intent = nextStarted();
        PhoneRegisterActivity step2 = start(PhoneRegisterActivity.class, step2Intent);
        type(step2, R.string.menu_next_object, "secret12");
        click(step2, R.string.mode_whole);
        // After the password is typed and the mode_whole view is clicked, the button with id
        // label_retry must be enabled.
        assertTrue(step2.findViewById(R.string.label_retry).isEnabled());
        click(step2, R.string.label_retry);
        waitFor(step2::isFinishing);
        assertTrue(server.hasAccount("13800000003", "secret12"));

        // Both requests name PhoneRegisterActivity, which Robolectric's request-code lookup cannot tell apart.
        step1.onActivityResult(9101, Activity.RESULT_OK, shadowOf(step2).getResultIntent());
        // Step 1 finishes once step 2 reports success, and its result lets the login screen log in
        // with the new account.
        assertTrue(step1.isFinishing());
        login.onActivityResult(9103, Activity.RESULT_OK, shadowOf(step1).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals("Logged in", toast());
        assertEquals("13800000003", UserInfo.getInstance().mUserName);
    }

    @Test
    public void aReceivedSmsFillsInTheCode() throws Exception {
        PhoneRegisterActivity step1 = start(PhoneRegisterActivity.class, new Intent());
        // The first message has text around the code, and the second checks that a two-digit code
        // is taken too.
        String[][] messages = {{"[Pay] Your code is 4821, valid 5 minutes", "4821"}, {"Your code is 48", "48"}};
        for (String[] message : messages) {
            SmsMessage.SubmitPdu pdu = SmsMessage.getSubmitPdu(null, "10690000", message[0], false);
            // The submit PDU is prefixed with one zero byte, because a 3gpp PDU read from a
            // broadcast starts with the SMSC address length and a zero there means no SMSC.
            byte[] bytes = new byte[pdu.encodedMessage.length + 1];
            System.arraycopy(pdu.encodedMessage, 0, bytes, 1, pdu.encodedMessage.length);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", new Object[] {bytes}).putExtra("format", "3gpp"));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The receiver asks through a dialog, and its negative button fills the code into the
            // field.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(message[1], ((TextView) step1.findViewById(R.string.url_wrong)).getText().toString());
        }
    }

    @Test
    public void findTheLoginPasswordWithCaptchaCodeAndNewPassword() throws Exception {
        FindLoginPwdActivity find = start(FindLoginPwdActivity.class, new Intent());
        click(find, R.string.label_confirm);
        // An empty account and code are refused at once, and then a wrong picture code is refused.
        assertEquals("Enter the account and the code", toast());
        type(find, R.string.label_create_time, "13800000004");
        type(find, R.string.magazine_download_label, "1111");
        click(find, R.string.label_confirm);
        assertEquals("The code in the picture is wrong", toast());
        // BPUtil holds the code behind the picture; it is typed in lower case and accepted.
        type(find, R.string.magazine_download_label, BPUtil.getInstance().getCode().toLowerCase());
        click(find, R.string.label_confirm);
        Intent checkIntent = nextStarted();
        assertEquals(PhoneCodeCheckActivity.class.getName(), checkIntent.getComponent().getClassName());

        PhoneCodeCheckActivity check = start(PhoneCodeCheckActivity.class, checkIntent);
        assertEquals("The code was sent to 13800000004", ((TextView) check.findViewById(R.string.reinstall)).getText());
        click(check, R.string.can_not_open_ndb);
        SetNewPwdActivity setPwd = start(SetNewPwdActivity.class, nextStarted());
        click(setPwd, R.string.preview);
        // The button with id preview switches the field to visible text; the mask keeps only the
        // class bits of the input type.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) setPwd.findViewById(R.string.back_default_setting_label)).getInputType() & InputType.TYPE_MASK_CLASS);
        type(setPwd, R.string.back_default_setting_label, "abc");
        click(setPwd, R.string.can_not_open_ndb);
        // abc has 3 chars, under the 6 to 16 range.
        waitFor(() -> "The password needs 6 to 16 characters".equals(toast()));
        type(setPwd, R.string.back_default_setting_label, "secret12");
        click(setPwd, R.string.can_not_open_ndb);
        waitFor(setPwd::isFinishing);
        assertEquals("The password was set", toast());
    }

    @Test
    public void modifyThePayPasswordGoesToTheCodeCheck() {
        // With pwdType 1 the screen is for the pay password; confirm finishes it, and the code
        // check screen completes the change.
        ModifyPwdActivity modify = start(ModifyPwdActivity.class, new Intent().putExtra("pwdType", 1));
        assertEquals("Modify the pay password", ((TextView) modify.findViewById(R.id.title_textview)).getText());
        click(modify, R.string.label_confirm);
        assertTrue(modify.isFinishing());
        PhoneCodeCheckActivity check = start(PhoneCodeCheckActivity.class, nextStarted());
        assertEquals("Done", ((TextView) check.findViewById(R.string.can_not_open_ndb)).getText());
        click(check, R.string.can_not_open_ndb);
        assertEquals("Password changed", toast());
        assertTrue(check.isFinishing());
    }

    @Test
    public void webPagesForPasswordsAndTerms() throws Exception {
        Pay91LoginActivity login = start(Pay91LoginActivity.class, new Intent());
        // The login screen's find-password link opens a WebView titled for it on the account
        // site's page.
        click(login, R.string.label_enable_network);
        WebViewActivity page = start(WebViewActivity.class, nextStarted());
        assertEquals("Find the login password", ((TextView) page.findViewById(R.id.title_textview)).getText());
        assertEquals("https://account.example/Web/getpassword.htm?appid=4",
                shadowOf((WebView) page.findViewById(R.id.i91pay_webview)).getLastLoadedUrl());

        PhoneRegisterActivity step2 = start(PhoneRegisterActivity.class, new Intent().putExtra("step", 1));
        // This view on the second registration step hands its link to the system with ACTION_VIEW.
        click(step2, R.string.mode_focus);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        loadConfig();
        UserInfo.getInstance().mOpenAccountStatus = 1;
        UserInfo.getInstance().mPayPasswordStatus = 1;
        UserInfo.getInstance().mLoginToken = "t";
        UserInfo.getInstance().mUserID = "10001";
        AccountActivity account = (AccountActivity) PayCenterTest.tab(R.string.filename_contain_special_word);
        click(account, R.string.softUpdate_label_UpdateFail);
        String key = PayConfigReader.getInstance().getPayConfigs().LocalKey;
        // The URL carries the app, merchant, token and user IDs, and a checksum that is the MD5 of
        // these joined and followed by the config's local key: AppID 4, MerchantID 1, token t and
        // user 10001 hash as 41t10001 plus the key.
        assertEquals(PayConst.URL_MODIFY_PAY_PASSWORD + "?AppID=4&MerchantID=1&LoginToken=t&SessionId=&Uin=10001&Checksum="
                + new MD5Utils().MD5_Encode("41t10001" + key) + "&CallbackUrl=&Header=0", nextStarted().getStringExtra("url"));
        click(account, R.string.demo_line2);
        assertTrue(nextStarted().getStringExtra("url").startsWith(PayConst.URL_FIND_PAY_PASSWORD + "?AppID=4"));
    }

    @Test
    public void settingsUpdateVersionPhoneFeedbackAndLogOut() throws Exception {
        server.createAccount("13800000005", "secret12");
        saveLogin("13800000005", "secret12");
        UserInfo.getInstance().mLoginToken = server.issueToken("13800000005");
        Activity settings = PayCenterTest.tab(R.string.filename_over_length);
        // Each settings row is checked by the toast or the started intent it gives.
        click(settings, R.string.operate_fail);
        assertEquals("This is the latest version", toast());
        click(settings, R.string.operate_rename_fail);
        assertEquals("Version info", nextStarted().getStringExtra("title"));
        click(settings, R.string.operate_move_read_only);
        assertEquals("tel:000-00000000", nextStarted().getDataString());

        click(settings, R.string.operate_delete_read_only);
        FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted());
        TextView answer = (TextView) feedback.findViewById(R.id.i91pay_page_text);
        // The feedback screen fills its page text from the server's reply, so it is awaited.
        waitFor(() -> answer.getText().length() > 0);
        assertEquals("Feedback received from 13800000005", answer.getText().toString());

        click(settings, R.string.book_note_old);
        assertEquals("Logged out", toast());
        // Logging out empties the saved password and clears the logged-in flag, and the tab host
        // starts the login screen for a result.
        assertEquals("", Utils.getStringValue("password"));
        assertFalse(Utils.getHasLogined(settings));
        assertEquals(Pay91LoginActivity.class.getName(), shadowOf(settings.getParent()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withoutTheServerOrASavedConfigTheSdkStops() throws Exception {
        // With the server stopped, the config fetch fails and LoadingActivity finishes with the
        // network toast.
        server.stop();
        LoadingActivity load = start(LoadingActivity.class, new Intent());
        waitFor(load::isFinishing);
        assertEquals("Network error, try again later", toast());

        // With the server still stopped, a saved config file that does not parse makes the start
        // fail with a different toast.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "i91pay_config.xml").toPath(), "<PayConfig".getBytes());
        LoadingActivity broken = start(LoadingActivity.class, new Intent());
        waitFor(broken::isFinishing);
        assertEquals("The pay service could not start", toast());
    }

    @Test
    public void registerByEmail() throws Exception {
        loadConfig();
        PhoneRegisterActivity step1 = start(PhoneRegisterActivity.class, new Intent());
        click(step1, R.string.msg_title);
        EmailRegisterActivity email = start(EmailRegisterActivity.class, nextStarted());
        type(email, R.id.i91pay_email_edit, "reader.example.org");
        type(email, R.id.i91pay_email_pwd_edit, "secret12");
        click(email, R.id.i91pay_email_register_btn);
        // An address without @ is refused at once; a valid one registers on the server.
        assertEquals("Enter a valid e-mail address", toast());
        type(email, R.id.i91pay_email_edit, "reader@mail.test");
        click(email, R.id.i91pay_email_register_btn);
        waitFor(email::isFinishing);
        assertTrue(server.hasAccount("reader@mail.test", "secret12"));
        // Step 1 passes the registered user name back as its own result.
        step1.onActivityResult(9104, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        assertEquals("reader@mail.test", shadowOf(step1).getResultIntent().getStringExtra("userName"));
    }
}
