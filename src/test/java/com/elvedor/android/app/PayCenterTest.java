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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.pay.RequestContent;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.PayServer;

/** The pay center's tabs, bills, account, password-free payment and paying with the balance, against PayServer. */
@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {

    static final String NAME = "13900000001";

    PayServer server;

    @Before
    public void startServer() throws Exception {
        server = new PayServer(0);
        PayConst.URL_SERVER = server.url();
        server.createAccount(NAME, "secret12");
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
        server.stop();
    }

    /** The first day of the month delta months back, "yyyy-MM-dd HH:mm:ss" at 12:00 plus minute. */
    static String day(int delta, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -delta);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    static float indicatorX(View indicator) {
        Animation animation = indicator.getAnimation();
        animation.initialize(10, 10, 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(animation.getStartTime() + 10000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void tabsSwitchWithTheIndicatorAndBackTwiceAsksFirst() {
        MainActivity main = start(MainActivity.class, new Intent());
        nextStarted();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        View indicator = ((FrameLayout) main.findViewById(R.string.hint_deletebook_1)).getChildAt(0);
        int width = main.getResources().getDisplayMetrics().widthPixels / 4;
        click(main, R.string.filename_over_length);
        assertEquals(String.valueOf(R.string.filename_over_length), tabs.getCurrentTabTag());
        assertTrue(main.findViewById(R.string.filename_over_length).findViewById(R.string.filedeleteprogresslabel).isSelected());
        assertEquals(3 * width, indicatorX(indicator), 0.5);
        click(main, R.string.renamesuccess);
        assertEquals(String.valueOf(R.string.renamesuccess), tabs.getCurrentTabTag());
        assertFalse(main.findViewById(R.string.filename_over_length).isSelected());
        assertEquals(width, indicatorX(indicator), 0.5);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press Back again to exit", toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void afterTheLoginTheCallersOrderIsPaidFromTheBalance() throws Exception {
        server.setPayAccount(NAME, "pay123", 10);
        loadConfig();
        RequestContent content = new RequestContent();
        content.CooperatorOrderSerial = "A-77";
        content.MerchandiseID = 501;
        content.MerchandiseName = "Chapter 12";
        content.OrderMoney = "4.00";
        MainActivity main = start(MainActivity.class, new Intent().putExtra("requestContent", content));
        assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.onActivityResult(9109, Activity.RESULT_OK, null);
        i91PayCenterActivity center = start(i91PayCenterActivity.class, nextStarted());
        assertEquals("Chapter 12: 4.00 to pay", ((TextView) center.findViewById(R.id.i91pay_page_text)).getText());
        click(center, R.id.i91pay_pay_balance_btn);
        i91PayCenterNopwdPayActivity pay = start(i91PayCenterNopwdPayActivity.class, nextStarted());
        assertEquals("Balance: 10.00", ((TextView) pay.findViewById(R.id.nopwdpaycenter_accountmoney)).getText());
        click(pay, R.id.nopwdpay_pay_btn);
        assertEquals("Enter the pay password", toast());
        type(pay, R.id.nopwdpaycenter_password_edit, "pay124");
        click(pay, R.id.nopwdpay_pay_btn);
        waitFor(() -> "Wrong pay password".equals(toast()));
        type(pay, R.id.nopwdpaycenter_password_edit, "pay123");
        click(pay, R.id.nopwdpay_pay_btn);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("Paid 4.00, balance 6.00", toast());
        assertEquals(6, server.balance(NAME), 0.001);

        SmsRechargeResultActivity done = start(SmsRechargeResultActivity.class, nextStarted());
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
        PayOrderInfoManager.getPayOrderInfoManager().getPayOrderInfo().UserID = 10001;
        i91PayCenterNopwdPayActivity pay = start(i91PayCenterNopwdPayActivity.class,
                new Intent().putExtra("paymoney", "20.00"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.nopwdpaycenter_accountmoney_insufficient).getVisibility());
        assertFalse(pay.findViewById(R.id.nopwdpay_pay_btn).isEnabled());
        type(pay, R.id.nopwdpaycenter_password_edit, "pay123");
        click(pay, R.id.nopwdpay_pay_btn);
        waitFor(() -> "The balance is too low".equals(toast()));
        assertEquals(10, server.balance(NAME), 0.001);
    }
}
