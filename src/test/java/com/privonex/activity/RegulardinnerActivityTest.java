/*
 * Covers the set-meal list opened from the home screen's first entry: meal types, each meal's days
 * and recipes, quantity buttons, and adding a meal to the cart. openSetMeals must run first
 * because it sets the meals and list fields used by every other step. addFirstMeal taps the first
 * row's confirm button and then advances the main looper so the flying-picture animation can
 * finish and send the add. The last test binds rows through the adapter with reused views, to
 * check that no earlier position's state is shown.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.ShopSteps;
import com.privonex.adapter.RegulardinnerAdapter;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegulardinnerActivityTest {

    private Activity meals;
    private ListView list;

    private void openSetMeals() {
        // Waits until rows exist, since the meals load asynchronously after the screen opens.
        meals = ShopSteps.open(ShopSteps.home(), R.id.lin_0);
        list = meals.findViewById(R.id.totallistview);
        AppRun.idleUntil(() -> list.getChildCount() > 0);
    }

    /** Taps 确定 on the first meal and lets the picture fly to the cart (the add is sent when it lands). */
    private void addFirstMeal() {
        list.getChildAt(0).findViewById(R.id.vginfo_btn_ok1).performClick();
        // Twelve 100 ms steps advance the main looper by 1.2 s in all, giving the animation time
        // to land and trigger the request.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void showsMealsByTypeAndAddsTheChosenQuantity() throws Exception {
        // Logged in here only; the second test runs logged out to reach the login prompt.
        Accounts.loggedIn();
        openSetMeals();
        GridView types = meals.findViewById(R.id.day_gridview);
        assertEquals("[三日套餐, 五日套餐]", AppRun.texts(types).toString());
        View row = list.getChildAt(0);
        assertEquals("[家常三日, ￥98.00, 第1天, 红烧肉, X1, 清炒时蔬, X1, 第2天, 番茄炒蛋, X1, 麻婆豆腐, X1, 第3天, 可乐鸡翅, X1, 蒜蓉西兰花, X1]",
                AppRun.texts(row).subList(0, 17).toString());
        AppRun.idleUntil(() -> ((ImageView) row.findViewById(R.id.img_meal)).getDrawable() != null);

        row.findViewById(R.id.vginfo_btn_down1).performClick();
        row.findViewById(R.id.vginfo_btn_up1).performClick();
        // The row is fetched again from the list because the clicks may have rebound the first
        // row's view.
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.vginfo_total1)).getText().toString());
        addFirstMeal();
        AppRun.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", ((TextView) meals.findViewById(R.id.ym_gwctop_sl)).getText().toString());
        assertEquals("2", HomeActivity.carNum);
        assertTrue("the tapped 确定 takes taps again", list.getChildAt(0).findViewById(R.id.vginfo_btn_ok1).isClickable());
        JSONObject cart = ShopSteps.cart().getJSONObject("data").getJSONArray("carts").getJSONObject(0);
        // The cart line's type, rsId and quantity are joined with spaces, so the chosen quantity 2
        // must reach the server.
        assertEquals("C 31 2", cart.getString("cartType") + " " + cart.getString("rsId") + " " + cart.getString("quantity"));

        // Tapping the second type reloads the list, so the test waits until its first text changes
        // to that type's meal.
        types.getChildAt(1).findViewById(R.id.ontouch).performClick();
        AppRun.idleUntil(() -> AppRun.texts(list).size() > 0 && AppRun.texts(list).get(0).equals("营养五日"));
        assertEquals("￥168.00", AppRun.texts(list).get(1));
        assertEquals(1, list.getCount());
    }

    @Test
    public void recipeOpensItsDetailAndLoggedOutAddAsksToLogInAgain() {
        openSetMeals();
        ListView days = list.getChildAt(0).findViewById(R.id.data_expandlist);
        ListView recipes = days.getChildAt(0).findViewById(R.id.recipes);
        recipes.getChildAt(0).performClick();
        Activity detail = AppRun.startNext(meals);
        // The recipe detail is opened with type "c", and in that mode its bottom bar is hidden.
        assertEquals("c", detail.getIntent().getStringExtra("type"));
        AppRun.idleUntil(() -> "红烧肉".equals(((TextView) detail.findViewById(R.id.vginfo_name)).getText().toString()));
        assertEquals(View.GONE, detail.findViewById(R.id.vege_buttom).getVisibility());

        addFirstMeal();
        // Without a login the add finishes this screen and starts AlertDialogActivity, and the
        // cart count stays at "0".
        AppRun.idleUntil(meals::isFinishing);
        assertEquals(AlertDialogActivity.class.getName(), shadowOf(meals).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", ((TextView) meals.findViewById(R.id.ym_gwctop_sl)).getText().toString());
    }

    /** The list hands a row's view to another position as it scrolls: the view shows that position's meal and day. */
    @Test
    public void reusedRowsShowTheirOwnMealAndTheConfirmedMealKeepsItsRecipes() {
        openSetMeals();
        View row = list.getChildAt(0);
        ListView days = row.findViewById(R.id.data_expandlist);
        // Binding position 1 into the view of row 0 must show position 1's day label rather than
        // keep 第1天.
        assertEquals("第2天", AppRun.text(days.getAdapter().getView(1, AppRun.row(days, 0), days), R.id.days));

        row.findViewById(R.id.vginfo_btn_up1).performClick();
        // Binds position 1 before the confirm, so the check below shows that binding it does not
        // replace the recipes the adapter keeps for the confirmed meal.
        AppRun.row(list, 1); // the next meal, bound as the list scrolls to it
        row.findViewById(R.id.vginfo_btn_ok1).performClick();
        // The adapter's static recipe list must be the very same object as the first meal's
        // setMealRecipes.
        assertSame(RegulardinnerActivity.mList.get(0).get("setMealRecipes"), RegulardinnerAdapter.mlistrecipe);
        // Reusing the first row's view for position 1 must show that meal's name and a count of 1,
        // not the raised count of position 0.
        View reused = list.getAdapter().getView(1, row, list);
        assertEquals("鲜美三日 1", AppRun.text(reused, R.id.mealName1) + " " + AppRun.text(reused, R.id.vginfo_total1));
    }
}
