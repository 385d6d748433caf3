/*
 * Robolectric tests of a dish's detail screen, which is opened by tapping the first item of the
 * dish grid. openFirstDish sets the detail field that text reads, so each test calls it first. One
 * test adds the dish to the cart while logged in. The other checks that adding while logged out
 * sends the user to the login screen.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.ShopSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VegeTableInfoActivityTest {

    private Activity detail;

    /** The first dish of the list that the home tab's 更多 opens. */
    private void openFirstDish() {
        Activity dishes = ShopSteps.open(ShopSteps.home(), R.id.lin_5);
        GridView grid = dishes.findViewById(R.id.vg_gridview);
        // The click on position 0 waits until the grid holds at least one item.
        AppRun.idleUntil(() -> grid.getCount() > 0);
        grid.performItemClick(null, 0, 0);
        detail = AppRun.startNext(dishes);
        // Returns only once the name is filled in, so the tests read values that have loaded.
        AppRun.idleUntil(() -> text(R.id.vginfo_name).length() > 0);
    }

    private String text(int id) {
        return AppRun.text(detail, id);
    }

    @Test
    public void showsTheDishItsStepsAndPutsTheChosenQuantityInTheCart() throws Exception {
        Accounts.loggedIn();
        openFirstDish();
        assertEquals("红烧肉", text(R.id.vginfo_name));
        assertEquals("￥29.00", text(R.id.vginfo_price));
        AppRun.idleUntil(() -> ((ImageView) detail.findViewById(R.id.vginfo_img)).getDrawable() != null);

        Activity make = ShopSteps.open(detail, R.id.vginfo_domake);
        assertTrue(((TextView) make.findViewById(R.id.text_make)).getText().toString().startsWith("1.五花肉切块"));

        // The quantity starts at 1 and − keeps it at 1. The two + that follow then make 3.
        detail.findViewById(R.id.vginfo_btn_down).performClick();
        assertEquals("1", text(R.id.vginfo_total));
        detail.findViewById(R.id.vginfo_btn_up).performClick();
        detail.findViewById(R.id.vginfo_btn_up).performClick();
        assertEquals("3", text(R.id.vginfo_total));
        // The chosen quantity is sent as is: the server's row records type G, dish 101 (the first
        // dish) and quantity 3, and the badge count becomes 3.
        detail.findViewById(R.id.vginfo_btn_ok).performClick();
        AppRun.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", HomeActivity.carNum);
        JSONObject row = ShopSteps.cart().getJSONObject("data").getJSONArray("carts").getJSONObject(0);
        assertEquals("G 101 3", row.getString("cartType") + " " + row.getString("rsId") + " " + row.getString("quantity"));
    }

    @Test
    public void loggedOutAddOpensLogin() {
        openFirstDish();
        detail.findViewById(R.id.vginfo_btn_ok).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login request from this screen carries type 3, the same value the dish list's cart
        // icon sends.
        assertEquals("3", login.getStringExtra("type"));
    }
}
