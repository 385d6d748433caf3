/*
 * Walks the delivery address book: adding from the 我的 tab, setting a default, editing, deleting,
 * and the saves the form refuses. AddressSteps starts or follows screens, picks city and district,
 * fills and saves the form, and reads or writes the addresses held on the server. After each
 * change the test checks the list rebuilt by the adapter and the server's copy. Checks that depend
 * on a network answer wait for their toast or dialog instead of asserting at once.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AddressSteps;
import com.privonex.AppRun;
import com.privonex.R;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book: 我的 → 配送信息, new address with the geocoder check, edit, default, delete. */
@RunWith(RobolectricTestRunner.class)
public class ShopAddressActivityTest {

    @Before
    public void setUp() {
        // Waits for the backend before each test, since every flow here talks to it.
        AppRun.waitForBackend();
    }

    @Test
    public void addsAnAddressFromTheMyTab() throws Exception {
        Accounts.loggedIn();
        MainActivity main = AppRun.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.buttom_my).performClick();
        Activity my = AppRun.currentTab(main);
        my.findViewById(R.id.info_myphone).performClick();
        Activity book = AddressSteps.open(my);
        book.findViewById(R.id.shopaddress).performClick();
        Activity form = AddressSteps.open(book);
        assertEquals("上海市", AddressSteps.pick(form, R.id.da_shi, 0));
        assertEquals("徐汇区", AddressSteps.pick(form, R.id.da_qu, 0));
        AddressSteps.fillAndSave(form, -1, -1, "漕溪北路1号", "张三", "13800000001");
        // The form closes only after the server accepts the save, so the toast is checked once it
        // has finished.
        AppRun.idleUntil(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Following the finished form returns to the address book, which now lists the saved
        // address as the default.
        ListView list = AddressSteps.open(form).findViewById(R.id.shopaddlistview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("张三", "13800000001", "上海市徐汇区漕溪北路1号", "[默认]", "删除"), texts(list, 0));
        JSONArray held = AddressSteps.onServer();
        assertEquals(1, held.length());
        assertEquals("徐汇区", held.getJSONObject(0).getString("cantonName"));
    }

    @Test
    public void setsDefaultEditsAndDeletes() throws Exception {
        Accounts.loggedIn();
        // Two addresses are stored directly on the server with canton ids "11" and "12", so the
        // book starts with two rows and the second not yet default.
        String first = AddressSteps.saveOnServer("11", "漕溪北路1号", "张三", "13800000001");
        String second = AddressSteps.saveOnServer("12", "长宁路2号", "李四", "13800000002");
        Activity book = AddressSteps.start(ShopAddressActivity.class);
        ListView list = book.findViewById(R.id.shopaddlistview);
        assertEquals("[设为默认]", texts(list, 1).get(3));

        list.getAdapter().getView(1, null, list).findViewById(R.id.shop_default).performClick();
        // The labels switch at once on screen, before the server's confirmation toast arrives.
        assertEquals("[默认]", texts(list, 1).get(3));
        assertEquals("[设为默认]", texts(list, 0).get(3));
        AppRun.idleUntil(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server lists the new default first, so its first entry is now the second address.
        assertEquals(second, AddressSteps.onServer().getJSONObject(0).getString("addrId"));

        // Opens the form for row 0 of the current list, still the first address, prefilled with
        // its city and district.
        list.performItemClick(null, 0, 0);
        Activity form = AddressSteps.open(book);
        assertEquals("上海市", ((TextView) form.findViewById(R.id.da_shi)).getText().toString());
        assertEquals("徐汇区", ((TextView) form.findViewById(R.id.da_qu)).getText().toString());
        AddressSteps.fillAndSave(form, -1, -1, "漕溪北路88号", "张三", "13800000009");
        AppRun.idleUntil(form::isFinishing);
        book = AddressSteps.open(form);
        list = book.findViewById(R.id.shopaddlistview);
        // When the list is reloaded after the edit, the default address comes first, so the edited
        // one is now row 1.
        List<String> edited = texts(list, 1);
        assertEquals(List.of("张三", "13800000009", "上海市徐汇区漕溪北路88号"), edited.subList(0, 3));

        // Deletes row 1, the edited first address; the server must then hold one address and none
        // with the first id.
        list.getAdapter().getView(1, null, list).findViewById(R.id.shop_delete).performClick();
        AppRun.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        JSONArray held = AddressSteps.onServer();
        assertEquals(1, held.length());
        assertFalse(held.toString().contains("\"addrId\":\"" + first + "\""));
    }

    @Test
    public void editingOffersTheDistrictsOfTheAddressCity() throws Exception {
        Accounts.loggedIn();
        // Stores an address in another city directly on the server, so that the form's district
        // list has to follow that address's city.
        Accounts.postAsUserExpectingSuccess("https://www.shop.example/user/addr/save", "areaCode=110100&cantonId=21"
                + "&addressDetail=1&telPhone=13800000001&receiver=1&lat=39.92&lng=116.44");
        Activity book = AddressSteps.start(ShopAddressActivity.class);
        ((ListView) book.findViewById(R.id.shopaddlistview)).performItemClick(null, 0, 0);
        Activity form = AddressSteps.open(book);
        assertEquals("海淀区", AddressSteps.pick(form, R.id.da_qu, 1));
        AddressSteps.fillAndSave(form, -1, -1, "海淀区中关村大街1号", "王五", "13800000003");
        AppRun.idleUntil(form::isFinishing);
        assertEquals("海淀区", AddressSteps.onServer().getJSONObject(0).getString("cantonName"));
    }

    @Test
    public void saveRefusesBadFormsAndPlacesOutsideTheDistrict() throws Exception {
        Accounts.loggedIn();
        Activity form = AddressSteps.start(AddAddressActivity.class);
        // Passing 0 instead of -1 as the first pick leaves the form incomplete, so the save stops
        // before any request.
        AddressSteps.fillAndSave(form, 0, -1, "漕溪北路1号", "张三", "13800000001");
        assertEquals("信息不完整,请填写完整", ShadowToast.getTextOfLatestToast());
        AddressSteps.fillAndSave(form, -1, 0, "漕溪北路1号", "张三", "1380000001");
        assertEquals("联系电话输入不正确！", ShadowToast.getTextOfLatestToast());

        // An address outside the chosen city fails the geocoder check, which is reported as a
        // location failure.
        AddressSteps.fillAndSave(form, -1, -1, "广州市天河区体育西路1号", "张三", "13800000001");
        AppRun.idleUntil(() -> "抱歉，定位失败请查看地址是否正确或切换到其他网络"
                .equals(ShadowToast.getTextOfLatestToast()));

        // Kept so the wait can tell the new mismatch dialog from an earlier one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AddressSteps.fillAndSave(form, -1, -1, "长宁区长宁路2号", "张三", "13800000001");
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.known_message);
        assertTrue(message.getText().toString().startsWith("您所输入的详细地址和区域不符"));
        // After the mismatch the form stays open and nothing is stored on the server.
        assertFalse(form.isFinishing());
        assertEquals(0, AddressSteps.onServer().length());
    }

    private static List<String> texts(ListView list, int row) {
        // Builds a fresh view for the row with no view to reuse, so the texts come from the
        // adapter's current data rather than a stale child on screen.
        return AppRun.texts(list.getAdapter().getView(row, null, list));
    }
}
