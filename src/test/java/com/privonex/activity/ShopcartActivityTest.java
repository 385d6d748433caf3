/*
 * Robolectric tests of the cart screen. Each test logs in and fills the cart through
 * ShopSteps.addToCart before the screen opens. openCart and openCartAgain set the fields that the
 * text, screen, minus and checkOut helpers read, so one of them must run before any helper.
 * Changes are checked both on screen and in the server's cart, which serverCart reads.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.ShopSteps;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopcartActivityTest {

    /**
     * Kept so openCartAgain can open the cart a second time from this dish list without going back
     * through the home tab.
     */
    private Activity dishes;
    private Activity cart;
    /**
     * Replaced on every reopen, so the helpers act on the list of the cart opened last.
     */
    private ListView rows;

    /** The cart, opened from the cart icon of the dish list that the home tab's 更多 leads to. */
    private void openCart() {
        dishes = ShopSteps.open(ShopSteps.home(), R.id.lin_5);
        openCartAgain();
    }

    /** The cart, opened once more from the same dish list. */
    private void openCartAgain() {
        cart = ShopSteps.open(dishes, R.id.ym_gwctop_fuwu);
        rows = cart.findViewById(R.id.shopcart_listview);
    }

    private String text(int id) {
        return AppRun.text(cart, id);
    }

    private String screen() {
        // Gives every text under lay_fullcart in order, so one assertion covers the totals, the
        // rows, the offer and the gift.
        return AppRun.texts(cart.findViewById(R.id.lay_fullcart)).toString();
    }

    /** Taps − on the row; at quantity 1 it answers the question 确定删除… with the given button. */
    private String minus(int row, int answer) {
        // When the quantity is above 1 the tap lowers it with no dialog, so callers pass 0 and get
        // null. At quantity 1 a confirm dialog is expected, and answer is the id of the button to
        // press in it.
        rows.getChildAt(row).findViewById(R.id.shopcart_down).performClick();
        if (answer == 0) {
            return null;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is read before a button is pressed, so the caller can check which row the
        // question named.
        String question = ((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).getText().toString();
        dialog.getWindow().findViewById(answer).performClick();
        return question;
    }

    /** 去结算 opens the delivery screen. */
    private void checkOut() {
        cart.findViewById(R.id.shopcart_pay).performClick();
        assertEquals(DistributionActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    private JSONObject serverCart() throws Exception {
        // getJSONObject throws when the reply has no data object, so the empty-cart check further
        // down reads msg with optString instead.
        return ShopSteps.cart().getJSONObject("data");
    }

    @Test
    public void listsDishesAndMealsWithTotalsAndChangesThem() throws Exception {
        Accounts.loggedIn();
        ShopSteps.addToCart("G", "101", 2);
        ShopSteps.addToCart("C", "31", 1);
        openCart();
        AppRun.idleUntil(() -> rows.getChildCount() == 2);
        // 171.00 is 58.00 for two 红烧肉 at 29.00, plus 98.00 for one 家常三日, plus the 15.00 delivery
        // fee.
        assertEquals("[合计：171.00, 代买配送费：, 15.00, 去结算, 已选择菜品(3), 红烧肉, 58.00, -, 2, +, 家常三日, 98.00, -, 1, +,"
                + " 优惠活动：, 满100元送土鸡蛋一盒, 赠品, 土鸡蛋一盒]", screen());

        // Tapping the set-meal row lists its days in a popup: three days of two dishes each, each
        // at X1.
        rows.getChildAt(1).findViewById(R.id.shopcaritem).performClick();
        ListView days = AppRun.latestPopupList();
        AppRun.idleUntil(() -> days.getChildCount() == 3);
        assertEquals("[第1天, 红烧肉, X1, 清炒时蔬, X1, 第2天, 番茄炒蛋, X1, 麻婆豆腐, X1, 第3天, 可乐鸡翅, X1, 蒜蓉西兰花, X1]",
                AppRun.texts(days).toString());

        // Raising 红烧肉 to 3 makes it 87.00, and with the fee now 10.00 the total is 87.00 + 98.00 +
        // 10.00 = 195.00.
        rows.getChildAt(0).findViewById(R.id.shopcart_up).performClick();
        AppRun.idleUntil(() -> text(R.id.shopcart_total).equals("合计：195.00"));
        assertEquals("[10.00, 已选择菜品(4), 3]", Arrays.asList(text(R.id.shopcart_dmf), text(R.id.shopcart_shuliang),
                ((TextView) rows.getChildAt(0).findViewById(R.id.shopcart_total)).getText()).toString());
        // Going from 3 down to 2 needs no confirmation, so the total returns to 171.00 and the
        // server counts 2 + 1 = 3 items.
        minus(0, 0);
        AppRun.idleUntil(() -> text(R.id.shopcart_total).equals("合计：171.00"));
        assertEquals("3", serverCart().getString("totalQuantity"));

        // 家常三日 is at quantity 1, so − asks first. Declining leaves both rows, and getCount counts
        // the adapter's items, not only the rows laid out.
        assertEquals("确定删除家常三日", minus(1, R.id.dialog_btnno));
        assertEquals(2, rows.getCount());
        // Confirming removes the set meal. 63.00 is the 58.00 of 红烧肉 plus 5.00 more, and the
        // server keeps one cart row.
        minus(1, R.id.dialog_btnok);
        AppRun.idleUntil(() -> text(R.id.shopcart_total).equals("合计：63.00"));
        assertEquals(1, rows.getCount());
        assertEquals(1, serverCart().getJSONArray("carts").length());

        checkOut();
    }

    @Test
    public void removingTheLastRowLeavesTheEmptyCart() throws Exception {
        Accounts.loggedIn();
        // A single 清炒时蔬 (dish 104), so one confirmed − at quantity 1 empties the cart.
        ShopSteps.addToCart("G", "104", 1);
        openCart();
        AppRun.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("确定删除清炒时蔬", minus(0, R.id.dialog_btnok));
        View empty = cart.findViewById(R.id.lay_emptycart);
        AppRun.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The empty view takes the full cart's place rather than showing beside it.
        assertEquals(View.GONE, cart.findViewById(R.id.lay_fullcart).getVisibility());
        // The server reports an empty cart through msg, so this reads msg with optString rather
        // than reading data.
        AppRun.idleUntil(() -> ShopSteps.cart().optString("msg").equals("购物车是空的"));

        // Opened again, the empty cart shows the empty view alone.
        openCartAgain();
        View again = cart.findViewById(R.id.lay_emptycart);
        AppRun.idleUntil(() -> again.getVisibility() == View.VISIBLE);
        assertEquals("[购物车还是空的，快去选菜吧]", AppRun.texts(again).toString());
        assertEquals(View.GONE, cart.findViewById(R.id.lay_fullcart).getVisibility());
        // HomeActivity.carNum is expected to read 0 once the cart has reloaded empty.
        assertEquals("0", HomeActivity.carNum);

        // A dish put in later is listed and goes to checkout.
        ShopSteps.addToCart("G", "104", 1);
        // Reopening after a new add shows a full cart again, so the empty state does not carry
        // over to the next open.
        openCartAgain();
        AppRun.idleUntil(() -> rows.getChildCount() == 1);
        checkOut();
    }

    @Test
    public void aRowRemovedBeforeTheCartIsReloadedLeavesTheOthersAsShown() throws Exception {
        Accounts.loggedIn();
        ShopSteps.addToCart("G", "101", 2);
        ShopSteps.addToCart("G", "104", 1);
        openCart();
        AppRun.idleUntil(() -> rows.getChildCount() == 2);
        // The + on 红烧肉 and the removal of 清炒时蔬 are sent back to back, before the list reloads.
        rows.getChildAt(0).findViewById(R.id.shopcart_up).performClick();
        assertEquals("确定删除清炒时蔬", minus(1, R.id.dialog_btnok));
        // Both changes must reach the server: one row left, holding quantity 2 + 1 = 3.
        AppRun.idleUntil(() -> ShopSteps.cart().optJSONObject("data").optJSONArray("carts").length() == 1);
        AppRun.idleUntil(() -> ShopSteps.cart().optJSONObject("data").optString("totalQuantity").equals("3"));
        AppRun.idleUntil(() -> rows.getChildCount() == 1);
        // The remaining row shows 3 × 29.00 = 87.00, so the + was not lost to the removal that
        // followed it.
        assertEquals("[红烧肉, 87.00, -, 3, +]", AppRun.texts(rows).toString());
    }
}
