/*
 * Drives checkout's delivery screen against the backend with a logged-in user. Tests seed
 * addresses and a cart on the server through AddressSteps and ShopSteps, reach
 * DistributionActivity from the cart through checkout, and read the four-line address block with
 * shown. The screen's static fields add, key and addrId hold state outside any one screen, so add
 * is reset before each test and the other two are checked directly. Results from the address list
 * are handed back to the delivery screen by hand with receiveResult.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AddressSteps;
import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.ShopSteps;
import com.privonex.common.WaitingView;
import com.privonex.view.WheelView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout's delivery screen: the default or a new address, another address from the list, the time wheels. */
@RunWith(RobolectricTestRunner.class)
public class DistributionActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        // add is static, so it is reset to keep each test independent of the ones run before it.
        DistributionActivity.add = false;
    }

    @Test
    public void showsTheDefaultAddressAndTakesADeliveryTime() throws Exception {
        Accounts.loggedIn();
        AddressSteps.saveOnServer("11", "漕溪北路1号", "张三", "13800000001");
        Activity delivery = checkout();
        // The block lists name, phone, district and street, in that order.
        assertEquals(List.of("张三", "13800000001", "上海市徐汇区", "漕溪北路1号"), shown(delivery));

        delivery.findViewById(R.id.dis_btn_next).performClick();
        // Next without a chosen time is refused with a toast.
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());

        delivery.findViewById(R.id.dis_btn_sj).performClick();
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.idleUntil(() -> true);
        // Index 1 on the date wheel and 2 on the time wheel; the expected text is built from the
        // same entries in the server's times list.
        turn(wheels.getWindow(), R.id.wheel_view_date, 1);
        turn(wheels.getWindow(), R.id.wheel_view_time, 2);
        wheels.getWindow().findViewById(R.id.time_ok).performClick();
        // The server's default-address answer holds a times list of days, each with a showTime and
        // details slots of key and value.
        JSONObject day = Accounts.postAsUser("https://www.shop.example/user/addr/show/def", "")
                .getJSONObject("data").getJSONArray("times").getJSONObject(1);
        JSONObject slot = day.getJSONArray("details").getJSONObject(2);
        // The shown time is the day's showTime followed by the slot's value, and the slot's key is
        // kept in the static key.
        String chosen = day.getString("showTime") + slot.getString("value");
        assertEquals(chosen, ((TextView) delivery.findViewById(R.id.dis_time_text)).getText().toString());
        assertEquals(slot.getString("key"), DistributionActivity.key);

        delivery.findViewById(R.id.dis_btn_next).performClick();
        // The chosen time text is passed on to the next screen as the "time" extra.
        Intent next = shadowOf(delivery).getNextStartedActivity();
        assertEquals(MinemanningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chosen, next.getStringExtra("time"));
    }

    @Test
    public void withoutAnAddressTheNewOneIsShown() throws Exception {
        Accounts.loggedIn();
        Activity delivery = checkout();
        // With no saved address the delivery screen finishes at once and the new-address form is
        // opened.
        assertTrue(delivery.isFinishing());
        Activity form = AddressSteps.open(delivery);
        assertEquals(NewAddressActivity.class, form.getClass());
        AddressSteps.fillAndSave(form, 0, 1, "长宁路2号", "李四", "13800000002");
        AppRun.idleUntil(form::isFinishing);
        // After saving, the form leads back to a delivery screen that shows the new address, and
        // exactly one address is on the server.
        delivery = AddressSteps.open(form);
        assertEquals(List.of("李四", "13800000002", "上海市长宁区", "长宁路2号"), shown(delivery));
        assertEquals(1, AddressSteps.onServer().length());
    }

    @Test
    public void theNewAddressFormNeedsAReceiverAndAPlaceInTheDistrict() throws Exception {
        Accounts.loggedIn();
        Activity form = AddressSteps.start(NewAddressActivity.class);
        // An empty receiver gives the incomplete-information toast.
        AddressSteps.fillAndSave(form, 0, 0, "漕溪北路1号", "", "13800000001");
        assertEquals("信息不完整,请填写完整", ShadowToast.getTextOfLatestToast());
        // A 12-digit phone number is rejected.
        AddressSteps.fillAndSave(form, -1, -1, "漕溪北路1号", "张三", "138000000012");
        assertEquals("联系电话输入不正确！", ShadowToast.getTextOfLatestToast());
        // An address that cannot be located gives a toast, and the waiting spinner must be
        // dismissed on that path too.
        AddressSteps.fillAndSave(form, -1, -1, "广州市天河区体育西路1号", "张三", "13800000001");
        AppRun.idleUntil(() -> "抱歉，定位失败请查看地址是否正确或切换到其他网络".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("the waiting spinner is gone", WaitingView.getProgressDialog());
        // Remembered so that the wait below ends only on a newer dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // An address lying in another district yields a mismatch dialog; the form stays open and
        // nothing is saved on the server.
        AddressSteps.fillAndSave(form, -1, -1, "静安区南京西路3号", "张三", "13800000001");
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.known_message);
        assertTrue(message.getText().toString().startsWith("您所输入的详细地址和区域不符"));
        assertFalse(form.isFinishing());
        assertEquals(0, AddressSteps.onServer().length());
    }

    @Test
    public void theAddressBlockPicksAnotherAddressOrAddsOne() throws Exception {
        Accounts.loggedIn();
        AddressSteps.saveOnServer("11", "漕溪北路1号", "张三", "13800000001");
        String other = AddressSteps.saveOnServer("13", "南京西路3号", "王五", "13800000003");
        Activity delivery = AddressSteps.start(DistributionActivity.class);
        delivery.findViewById(R.id.choseradd).performClick();
        // peek leaves the request queued, so AddressSteps.open can still start the list from it,
        // while the intent is kept to route the result back.
        Intent asked = shadowOf(delivery).peekNextStartedActivityForResult().intent;
        Activity list = AddressSteps.open(delivery);
        ListView rows = list.findViewById(R.id.deliverylistview);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second saved address.
        rows.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        assertEquals(other, shadowOf(list).getResultIntent().getStringExtra("addrId"));
        // Robolectric does not deliver a finished activity's result on its own, so the list's code
        // and intent are passed back here.
        shadowOf(delivery).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppRun.idleUntil(() -> shown(delivery).contains("王五"));
        assertEquals(List.of("王五", "13800000003", "上海市静安区", "南京西路3号"), shown(delivery));
        // The chosen id is also held in the static addrId.
        assertEquals(other, DistributionActivity.addrId);

        delivery.findViewById(R.id.choseradd).performClick();
        list = AddressSteps.open(delivery);
        // addaddress opens the new-address form from the list.
        list.findViewById(R.id.addaddress).performClick();
        assertEquals(NewAddressActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** A cart with one dish (put in at the server), then 去结算 in the cart. */
    private static Activity checkout() throws Exception {
        // The dish is put into the cart on the server, so the cart screen loads it when it starts.
        ShopSteps.addToCart("G", "101", 1);
        Activity cart = AddressSteps.start(ShopcartActivity.class);
        cart.findViewById(R.id.shopcart_pay).performClick();
        return AddressSteps.open(cart);
    }

    private static List<String> shown(Activity delivery) {
        // Only the first four texts of the address block are compared.
        return AppRun.texts(delivery.findViewById(R.id.choseradd)).subList(0, 4);
    }

    /** Turns the wheel as a finger would, to the item at the index. */
    private static void turn(Window window, int wheel, int index) {
        WheelView w = window.findViewById(wheel);
        // One wheel item is 40dp high; at a density of 1.0, index 2 scrolls 80 px.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, w.getResources().getDisplayMetrics());
        w.scrollTo(0, Math.round(index * item));
        // getSeletedIndex confirms that the wheel settled on the intended item.
        assertEquals(index, w.getSeletedIndex());
    }
}
