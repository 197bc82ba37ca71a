/*
 * Drives the pay center screens under Robolectric against an in-process PayServer. Each test
 * starts with a fresh server, whose URL replaces PayConst.URL_SERVER, and with a logged-in
 * UserInfo singleton. It then opens MainActivity or a single screen, taps views, and checks texts,
 * toasts, started intents and the state stored on the server. The static helpers imported from
 * PaySdkTest start activities, click, type and pump the main looper. The local helpers read the
 * tab indicator's animated offset, open a tab's embedded screen, and fetch a bill list and its
 * pinned header. Results between screens are handed back by calling onActivityResult directly with
 * the finished screen's result intent.
 */
package com.elvedor.android.app;

import static com.elvedor.android.app.PaySdkTest.click;
import static com.elvedor.android.app.PaySdkTest.loadConfig;
import static com.elvedor.android.app.PaySdkTest.nextStarted;
import static com.elvedor.android.app.PaySdkTest.start;
import static com.elvedor.android.app.PaySdkTest.toast;
import static com.elvedor.android.app.PaySdkTest.type;
import static com.elvedor.android.app.PaySdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvedor.android.protocol.ProtocolData;
import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.pay.RequestContent;
import com.elvedor.android.util.PayConfigReader;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.qd.smreader.Screens;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.PayServer;

/** The pay center's tabs, bills, account, password-free payment and paying with the balance, against PayServer. */
@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {

    /**
     * The one account name used on the server and in UserInfo; bills, balances and pay accounts in
     * every test are stored and looked up under it.
     */
    static final String NAME = "13900000001";

    /**
     * A new server for each test, created in startServer and stopped in stopServer, so accounts
     * and bills added in one test do not reach the next.
     */
    PayServer server;

    @Before
    public void startServer() throws Exception {
        server = new PayServer(0);
        // Points the screens' requests at this server; without it they would go to the default
        // server URL.
        PayConst.URL_SERVER = server.url();
        server.createAccount(NAME, "secret12");
        // UserInfo is a shared singleton that keeps values between tests, so each field the
        // screens read is set again before every test: VIP level 3, balance 10, and the
        // open-account, pay-password and avoid-password status fields at 1, 1 and 0.
        UserInfo user = UserInfo.getInstance();
        user.mUserID = "10001";
        user.mUserName = NAME;
        user.mCurrentVipLevel = 3;
        user.mAccountTotalMoney = 10;
        user.mOpenAccountStatus = 1;
        user.mPayPasswordStatus = 1;
        user.mAvoidPasswordStatus = 0;
    }

    @After
    public void stopServer() {
        // Runs after each test, including one that failed, so no server is left running.
        server.stop();
    }

    /** The first day of the month delta months back, "yyyy-MM-dd HH:mm:ss" at 12:00 plus minute. */
    static String day(int delta, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the months are subtracted, so the result always exists in the
        // earlier month whatever today's day is; day(1, 5) gives the first of the previous month
        // at 12:05:00.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -delta);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, minute);
        // Formats in the same default time zone that Calendar.getInstance used, so the hour and
        // minute come out as set.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    /**
     * Returns where the tab indicator's animation ends up sideways: it initializes the animation
     * with a 10 by 10 view in a 100 by 100 parent, samples it 10 s after its start time, and reads
     * the translate-x entry of the resulting matrix.
     */
    static float indicatorX(View indicator) {
        Animation animation = indicator.getAnimation();
        // An Animation must be initialized before getTransformation; the sizes matter only to
        // values given relative to the view or parent.
        animation.initialize(10, 10, 100, 100);
        Transformation transformation = new Transformation();
        // 10 s after the start is past the end of any shorter animation, so the value read is its
        // end position.
        animation.getTransformation(animation.getStartTime() + 10000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** MainActivity after the login (UserInfo filled in), with the tab button tapped: that tab's screen. */
    static Activity tab(int button) {
        // Takes off the queue the intent MainActivity starts on launch, so later checks see only
        // what the tab opens.
        MainActivity main = start(MainActivity.class, new Intent());
        nextStarted();
        click(main, button);
        // The tab screens are activities embedded in MainActivity's LocalActivityManager, so its
        // current activity is the screen the tapped tab shows.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void eachTabButtonShowsItsScreenAndBackFromOneAsksFirst() {
        MainActivity main = start(MainActivity.class, new Intent());
        nextStarted();
        // The first child of the frame with this id is the view whose animation gives the active
        // tab's offset.
        View indicator = ((FrameLayout) main.findViewById(R.string.hint_deletebook_1)).getChildAt(0);
        // Four tab buttons share the screen width, so tab i's indicator should end at i times a
        // quarter of it; at 480 px wide, tab 2 ends at 240.
        int width = main.getResources().getDisplayMetrics().widthPixels / 4;
        String[] titles = {"Home", "Outlay bills", "Account", "Settings"};
        // Going from the last tab back to the first makes each click a real switch, including the
        // final move back to tab 0.
        for (int i = 3; i >= 0; i--) {
            click(main, MainActivity.mViewIds[i]);
            Activity screen = main.getLocalActivityManager().getCurrentActivity();
            assertTrue(screen.getWindow().getDecorView().isShown());
            assertEquals(titles[i], text(screen, R.id.title_textview));
            // Each tab button holds a child with this id whose selected state marks the active
            // tab.
            assertTrue(main.findViewById(MainActivity.mViewIds[i]).findViewById(R.string.filedeleteprogresslabel).isSelected());
            // A tolerance of 0.5 allows for float rounding in the translation.
            assertEquals(i * width, indicatorX(indicator), 0.5);
        }
        // After the loop the current screen is tab 0, whose page text is built from UserInfo's
        // name, VIP level and balance with two decimals.
        assertEquals("Account: " + NAME + "\nVIP level 3\nBalance 10.00",
                text(main.getLocalActivityManager().getCurrentActivity(), R.id.i91pay_page_text));

        click(main, R.string.filename_over_length);
        // The focus on a row of the settings screen, as after moving to it with the keys.
        assertTrue(main.getLocalActivityManager().getCurrentActivity().findViewById(R.string.operate_fail).requestFocus());
        // Back is sent as a down and up pair through MainActivity, as a hardware key would be.
        // With the focus inside the embedded screen, the first press must only show the exit hint
        // and leave the activity open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Press Back again to exit", toast());
        // Exactly one toast shows, so the down and up events together produce a single hint.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void afterTheLoginTheCallersOrderIsPaidFromTheBalance() throws Exception {
        // Sets the pay password and a balance of 10 on the server; the final balance check reads
        // the server, not UserInfo.
        server.setPayAccount(NAME, "pay123", 10);
        // Loads the server's config into PayConfigReader as LoadingActivity would, since that
        // screen is not run to its end here.
        loadConfig();
        RequestContent content = new RequestContent();
        content.CooperatorOrderSerial = "A-77";
        content.MerchandiseID = 501;
        content.MerchandiseName = "Chapter 12";
        content.OrderMoney = "4.00";
        // The caller's order travels in the requestContent extra; MainActivity still goes through
        // LoadingActivity first.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("requestContent", content));
        assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Reports the login as done by calling onActivityResult directly with RESULT_OK;
        // MainActivity then starts the pay center for the order.
        main.onActivityResult(9109, Activity.RESULT_OK, null);
        i91PayCenterActivity center = start(i91PayCenterActivity.class, nextStarted());
        // The page text joins the merchandise name and the order money from the RequestContent.
        assertEquals("Chapter 12: 4.00 to pay", ((TextView) center.findViewById(R.id.i91pay_page_text)).getText());
        click(center, R.id.i91pay_pay_balance_btn);
        i91PayCenterNopwdPayActivity pay = start(i91PayCenterNopwdPayActivity.class, nextStarted());
        assertEquals("Balance: 10.00", ((TextView) pay.findViewById(R.id.nopwdpaycenter_accountmoney)).getText());
        // An empty password is refused with a toast checked at once, without waiting on the
        // server.
        click(pay, R.id.nopwdpay_pay_btn);
        assertEquals("Enter the pay password", toast());
        type(pay, R.id.nopwdpaycenter_password_edit, "pay124");
        click(pay, R.id.nopwdpay_pay_btn);
        // A wrong password is only refused by the server, so the toast is awaited rather than read
        // at once.
        waitFor(() -> "Wrong pay password".equals(toast()));
        type(pay, R.id.nopwdpaycenter_password_edit, "pay123");
        click(pay, R.id.nopwdpay_pay_btn);
        // On success the pay screen starts the result screen, and the server balance drops from 10
        // to 6 after the 4.00 order.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("Paid 4.00, balance 6.00", toast());
        assertEquals(6, server.balance(NAME), 0.001);

        SmsRechargeResultActivity done = start(SmsRechargeResultActivity.class, nextStarted());
        // Back on the result screen sets needQuitOrNot in its result. Passing each result intent
        // upward by hand makes the pay screen and then the pay center finish, unwinding the whole
        // chain.
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(done).getResultIntent().getBooleanExtra("needQuitOrNot", false));
        pay.onActivityResult(9113, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        assertTrue(pay.isFinishing());
        center.onActivityResult(9112, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        assertTrue(center.isFinishing());
    }

    @Test
    public void anOrderAboveTheBalanceIsShownAndRefused() throws Exception {
        server.setPayAccount(NAME, "pay123", 10);
        loadConfig();
        // The order info's UserID is set directly because no login flow runs in this test.
        PayOrderInfoManager.getPayOrderInfoManager().getPayOrderInfo().UserID = 10001;
        // As doubles, 4.35 yuan is 434.99999999999994 fen and 0.07 yuan 7.000000000000001 fen: each balance pays itself.
        for (String money : new String[] {"4.35", "0.07"}) {
            // The balance and the paymoney extra are the same string each time, so the pay button
            // must stay enabled at the exact amount.
            UserInfo.getInstance().mAccountTotalMoney = Double.parseDouble(money);
            i91PayCenterNopwdPayActivity exact = start(i91PayCenterNopwdPayActivity.class,
                    new Intent().putExtra("paymoney", money));
            assertEquals("Balance: " + money, ((TextView) exact.findViewById(R.id.nopwdpaycenter_accountmoney)).getText());
            assertTrue(exact.findViewById(R.id.nopwdpay_pay_btn).isEnabled());
        }
        // 20.00 is above both the server balance and the UserInfo balance of 10.
        i91PayCenterNopwdPayActivity pay = start(i91PayCenterNopwdPayActivity.class,
                new Intent().putExtra("paymoney", "20.00"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.nopwdpaycenter_accountmoney_insufficient).getVisibility());
        assertFalse(pay.findViewById(R.id.nopwdpay_pay_btn).isEnabled());
        type(pay, R.id.nopwdpaycenter_password_edit, "pay123");
        // performClick runs the click listener even on a disabled button, so this checks the
        // refusal itself: the toast comes, and the server balance stays at 10.
        click(pay, R.id.nopwdpay_pay_btn);
        waitFor(() -> "The balance is too low".equals(toast()));
        assertEquals(10, server.balance(NAME), 0.001);
    }

    static ExpandableListView list(Activity activity) {
        // The bill screens hold a pull-to-refresh wrapper under this id; the ExpandableListView
        // inside it carries the month groups and the bill rows.
        return ((PullToRefreshExpandableListView) activity.findViewById(R.string.tback)).getRefreshableView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A text of the pinned month header. */
    static String header(Activity activity, int id) {
        return ((TextView) activity.findViewById(R.string.forward).findViewById(id)).getText().toString();
    }

    @Test
    public void outlayBillsByMonthTwentyAPageThenIncome() throws Exception {
        // Adds 25 outlays this month at 12:00 to 12:24, costing 1 to 25, whose sum is 325; then
        // one outlay last month and one income this month.
        for (int i = 0; i < 25; i++) {
            server.addBill(NAME, false, day(0, i), 1 + i, "Reader", 7, "Chapter " + i);
        }
        server.addBill(NAME, false, day(1, 0), 3, "Comics", 8, "Issue 1");
        server.addBill(NAME, true, day(0, 30), 50, "Card", 0, "Recharge");
        // Opens the tab whose button has the id renamesuccess, which shows the bill screen.
        BillActivity bill = (BillActivity) tab(R.string.renamesuccess);
        ExpandableListView list = list(bill);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The first load shows only the current month, with a page of 20 of its 25 outlays, while
        // the header sums all 25 as 325.00.
        assertEquals(20, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Outlay bills", text(bill, R.id.title_textview));
        assertEquals("Outlay\uff1a325.00", header(bill, R.string.next_article));
        // Each loadNewData asks for more: first the other 5 outlays of this month, then the
        // previous month as a new group.
        bill.loadNewData();
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 25);
        bill.loadNewData();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Issue 1", ((ProtocolData.OrderEntity) list.getExpandableListAdapter().getChild(1, 0)).MerchandiseName);
        // Only the first 7 chars, yyyy-MM, are compared, so the group's day and time do not
        // matter.
        assertEquals(day(1, 0).substring(0, 7), ((ProtocolData.OrderEntityList) list.getExpandableListAdapter().getGroup(1)).OrdersDate.substring(0, 7));
        bill.loadNewData();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        // Two months back has no bills; its group header shows the empty text and no sort control.
        View emptyMonth = list.getExpandableListAdapter().getGroupView(2, true, null, list);
        assertEquals("No outlay records", ((TextView) emptyMonth.findViewById(R.string.next_article)).getText().toString());
        assertNull(Screens.find(emptyMonth, "Sort by"));
        bill.loadNewData();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        // After the fourth group, the next request finds no more months and shows a toast instead
        // of adding a group.
        bill.loadNewData();
        assertEquals("No more months", toast());

        // Tapping the title opens the type chooser. Its result is fed back by hand and switches
        // the list to income, where this month's single income of 50 sums to 50.00.
        bill.findViewById(R.id.title_textview).performClick();
        Intent choose = nextStarted();
        BillTypeChooseActivity chooser = start(BillTypeChooseActivity.class, choose);
        click(chooser, R.id.i91pay_bill_income_btn);
        bill.onActivityResult(9110, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> "Income\uff1a50.00".equals(header(bill, R.string.next_article)));
        assertEquals("Income bills", text(bill, R.id.title_textview));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void monthsBeforeJanuaryRollOverToTheYearBefore() throws Exception {
        BillActivity bill = (BillActivity) tab(R.string.renamesuccess);
        ExpandableListView list = list(bill);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Sets the screen's month to 2, so two loads back cross the year: month 1, then month 12
        // of the year before.
        bill.mCurrentMonth = 2;
        bill.loadNewData();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        bill.loadNewData();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The third group is dated the first of month 12 of last year at midnight, and the pinned
        // header names month 12.
        assertEquals((year - 1) + "-12-01 00:00:00", ((ProtocolData.OrderEntityList) list.getExpandableListAdapter().getGroup(2)).OrdersDate);
        assertEquals("12 month", header(bill, R.string.jump));
    }

    @Test
    public void oneAppsBillsAndOneBillsDetail() throws Exception {
        // Two Reader bills costing 2 and 4 and one Comics bill costing 5, all this month.
        server.addBill(NAME, false, day(0, 1), 2, "Reader", 7, "Chapter 1");
        server.addBill(NAME, false, day(0, 2), 5, "Comics", 8, "Issue 2");
        server.addBill(NAME, false, day(0, 3), 4, "Reader", 7, "Chapter 2");
        BillActivity bill = (BillActivity) tab(R.string.renamesuccess);
        ExpandableListView list = list(bill);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Reader", ((TextView) row.findViewById(R.string.pre_chapter)).getText().toString());
        // Tapping the app name on a row opens that app's own bill list, holding only its 2 bills,
        // summed to 6.00.
        row.findViewById(R.string.pre_chapter).performClick();
        AppBillDetailActivity app = start(AppBillDetailActivity.class, nextStarted());
        assertEquals("Reader bills", text(app, R.id.title_textview));
        ExpandableListView appList = list(app);
        waitFor(() -> appList.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, appList.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Outlay\uff1a6.00", header(app, R.string.next_article));

        // Clicks child 1 of group 0 through its flat position, as a tap on the list would; that
        // row is Chapter 1 at 2.00.
        appList.performItemClick(null, appList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        BillDetailActivity detail = start(BillDetailActivity.class, nextStarted());
        assertTrue(text(detail, R.id.i91pay_page_text).startsWith("Order "));
        assertTrue(text(detail, R.id.i91pay_page_text).contains("Chapter 1 (Reader)\nMoney 2.00"));
    }

    @Test
    public void accountTurnsPasswordFreePaymentOnWithinTheLimitAndOff() throws Exception {
        server.setPayAccount(NAME, "pay123", 10);
        loadConfig();
        // A balance of 4.35 checks that the account screen prints it with two decimals unchanged.
        UserInfo.getInstance().mAccountTotalMoney = 4.35;
        AccountActivity account = (AccountActivity) tab(R.string.filename_contain_special_word);
        assertEquals(NAME, text(account, R.string.set_label_locationByGPS));
        assertEquals("3 VIP level", text(account, R.string.set_label_nightTimeError));
        assertEquals("4.35", text(account, R.string.set_device_busy));
        click(account, R.string.fontSetting_label_fontType);
        // The intent started by this button carries the account name as payordernumber.
        assertEquals(NAME, nextStarted().getStringExtra("payordernumber"));

        ToggleButton toggle = (ToggleButton) account.findViewById(R.string.softUpdate_label_askForUpdate);
        click(account, R.string.softUpdate_label_askForUpdate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the limit 200 filled in; 500 is refused at once against that
        // limit, before the password is checked.
        assertEquals("200", ((TextView) dialog.findViewById(R.string.user_regard_afternoon)).getText().toString());
        ((TextView) dialog.findViewById(R.string.user_regard_afternoon)).setText("500");
        ((TextView) dialog.findViewById(R.string.user_regard_midnight)).setText("pay124");
        dialog.findViewById(R.string.next_page).performClick();
        assertEquals("The amount must be at most 200.00", toast());
        ((TextView) dialog.findViewById(R.string.user_regard_afternoon)).setText("50");
        dialog.findViewById(R.string.next_page).performClick();
        waitFor(() -> "Wrong password".equals(toast()));
        assertFalse(toggle.isChecked());

        // A second try with the right password turns the feature on at the server and stores the
        // limit of 50 in UserInfo.
        click(account, R.string.softUpdate_label_askForUpdate);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.string.user_regard_afternoon)).setText("50");
        ((TextView) dialog.findViewById(R.string.user_regard_midnight)).setText("pay123");
        dialog.findViewById(R.string.next_page).performClick();
        waitFor(() -> "Password-free payment changed".equals(toast()));
        assertTrue(toggle.isChecked());
        assertEquals(1, server.avoidPasswordStatus(NAME));
        assertEquals(50, UserInfo.getInstance().mAvoidPasswordMoney, 0.001);

        // When the feature is on, the dialog takes only a password, in the field with id
        // user_regard_morning; turning it off is confirmed by the server status going back to 0.
        click(account, R.string.softUpdate_label_askForUpdate);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.string.user_regard_morning)).setText("pay123");
        dialog.findViewById(R.string.next_page).performClick();
        waitFor(() -> server.avoidPasswordStatus(NAME) == 0);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void aPasswordThatCannotBeEncryptedIsNotSent() throws Exception {
        server.setPayAccount(NAME, "pay123", 10);
        loadConfig();
        // A config whose key is too short for 3DES.
        assertTrue(PayConfigReader.getInstance().parseConfigXml("<PayConfig LocalKey=\"0123\"><AvoidPassword UpperLimit=\"200\"/></PayConfig>"));
        AccountActivity account = (AccountActivity) tab(R.string.filename_contain_special_word);
        click(account, R.string.softUpdate_label_askForUpdate);
        Dialog on = ShadowDialog.getLatestDialog();
        ((TextView) on.findViewById(R.string.user_regard_afternoon)).setText("50");
        ((TextView) on.findViewById(R.string.user_regard_midnight)).setText("pay123");
        // With the short key no request goes out: the failure toast with code -1 appears at once
        // and the dialog stays open.
        on.findViewById(R.string.next_page).performClick();
        assertEquals("The request failed (code -1)", toast());
        assertTrue(on.isShowing());
        // Closes the dialog through its other button before the next case.
        on.findViewById(R.string.label_customer_service_tel).performClick();

        // With the status set to 1, the reopened tab brings up the turn-off dialog, which fails
        // the same way.
        UserInfo.getInstance().mAvoidPasswordStatus = 1;
        account = (AccountActivity) tab(R.string.filename_contain_special_word);
        click(account, R.string.softUpdate_label_askForUpdate);
        Dialog off = ShadowDialog.getLatestDialog();
        ((TextView) off.findViewById(R.string.user_regard_morning)).setText("pay123");
        // Clears the earlier toasts, so the check sees only the one this click makes.
        ShadowToast.reset();
        off.findViewById(R.string.next_page).performClick();
        assertEquals("The request failed (code -1)", toast());
        assertTrue(off.isShowing());

        // The registration step started with a phone and a code also sends a password, and it
        // gives the same code -1 failure under the short key.
        PhoneRegisterActivity register = start(PhoneRegisterActivity.class,
                new Intent().putExtra("step", 1).putExtra("mobilePhone", "13800000006").putExtra("verifyCode", "1234"));
        type(register, R.string.menu_next_object, "secret12");
        click(register, R.string.mode_whole);
        ShadowToast.reset();
        click(register, R.string.label_retry);
        assertEquals("The request failed (code -1)", toast());
    }

    @Test
    public void smallerScreens() {
        // The choose-other screen shows its title, and the inner pay screen starts with its top
        // bar hidden.
        i91PayCenterNopwdPayChooseOtherActivity other = start(i91PayCenterNopwdPayChooseOtherActivity.class, new Intent());
        assertEquals("Choose another account", text(other, R.id.title_textview));
        Inner91PayActivity inner = start(Inner91PayActivity.class, new Intent().putExtra("paymoney", "1.00"));
        assertEquals(View.GONE, inner.findViewById(R.id.i91pay_topbar).getVisibility());
    }
}
