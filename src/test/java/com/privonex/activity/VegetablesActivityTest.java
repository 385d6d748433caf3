/*
 * Robolectric tests of the dish list reached from the home tab's 更多: paging, opening a dish, the
 * filter and sort tabs, search, and the cart icon. openEveryDish opens the list and waits for its
 * first page, storing the activity and grid that shows and text read. shows compares the grid's
 * rows, as ShopSteps.rows gives them as name and price, and waits until they match before
 * asserting.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.ShopSteps;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VegetablesActivityTest {

    private Activity dishes;
    private GridView grid;

    private void openEveryDish() {
        dishes = ShopSteps.open(ShopSteps.home(), R.id.lin_5);
        grid = dishes.findViewById(R.id.vg_gridview);
        AppRun.idleUntil(() -> grid.getCount() == 9); // 8 dishes and the footer
    }

    private void shows(String... rows) {
        List<String> want = Arrays.asList(rows);
        AppRun.idleUntil(() -> ShopSteps.rows(grid).equals(want));
        assertEquals(want, ShopSteps.rows(grid));
    }

    private String text(int id) {
        return AppRun.text(dishes, id);
    }

    @Test
    public void pagesThroughTheCityDishesAndOpensOne() {
        openEveryDish();
        shows("红烧肉￥29.00", "清蒸鲈鱼￥38.00", "番茄炒蛋￥12.00", "清炒时蔬￥10.00", "可乐鸡翅￥26.00", "宫保鸡丁￥24.00",
                "麻婆豆腐￥14.00", "油焖大虾￥48.00");
        // The last slot is the footer; tapping it loads the second and last page (Beijing's dish left out).
        View footer = grid.getAdapter().getView(grid.getCount() - 1, null, grid);
        // The footer view is taken from the adapter at its last position and clicked directly.
        footer.performClick();
        // 15 is the 8 first-page dishes plus 7 from the second page, with no footer left because
        // this is the last page.
        AppRun.idleUntil(() -> grid.getCount() == 15);
        List<String> all = ShopSteps.rows(grid);
        assertEquals(Arrays.asList("干煎带鱼￥32.00", "玉米排骨汤￥36.00", "蒜蓉西兰花￥13.00", "香煎豆腐￥12.00",
                "蒸水蛋￥9.00", "凉拌木耳￥11.00", "腌笃鲜￥42.00"), all.subList(8, 15));

        // Position 1 is 清蒸鲈鱼, and its recipe id 102 and type g are passed to the detail screen as
        // extras.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(dishes).getNextStartedActivity();
        assertEquals(VegeTableInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("recipeId"));
        assertEquals("g", detail.getStringExtra("type"));
    }

    @Test
    public void tabsFilterSortAndSearch() {
        openEveryDish();
        dishes.findViewById(R.id.dishes).performClick();
        assertEquals("[全部, 大荤菜, 半荤菜, 素菜, 其它]", ShopSteps.rows(AppRun.latestPopupList()).toString());
        // Index 1 is 大荤菜. The result includes 干煎带鱼 from the second page, so the filter is not
        // limited to the rows already shown.
        AppRun.pickInLatestPopup(1);
        shows("红烧肉￥29.00", "清蒸鲈鱼￥38.00", "可乐鸡翅￥26.00", "油焖大虾￥48.00", "干煎带鱼￥32.00");
        assertEquals("大荤菜", text(R.id.dishes));

        dishes.findViewById(R.id.cooking_methods).performClick();
        // Picking a cooking method sets the dish tab back to its label 菜式 and drops that filter,
        // since 蒸水蛋 and 凉拌木耳 are not in the 大荤菜 list.
        AppRun.pickInLatestPopup(3);
        shows("清蒸鲈鱼￥38.00", "蒸水蛋￥9.00", "凉拌木耳￥11.00");
        assertEquals("[菜式, 蒸·煮]", Arrays.asList(text(R.id.dishes), text(R.id.cooking_methods)).toString());

        dishes.findViewById(R.id.foods).performClick();
        AppRun.pickInLatestPopup(2);
        // The cooking-method filter is dropped in the same way: 油焖大虾 and 干煎带鱼 are not in the 蒸·煮
        // list.
        shows("清蒸鲈鱼￥38.00", "油焖大虾￥48.00", "干煎带鱼￥32.00");
        assertEquals("水产", text(R.id.foods));

        // people_air opens no popup. It reorders the dishes and ignores the 水产 choice, and eight
        // rows come back.
        dishes.findViewById(R.id.people_air).performClick();
        shows("番茄炒蛋￥12.00", "红烧肉￥29.00", "可乐鸡翅￥26.00", "宫保鸡丁￥24.00", "清蒸鲈鱼￥38.00", "麻婆豆腐￥14.00",
                "玉米排骨汤￥36.00", "清炒时蔬￥10.00");

        // The first search field only opens the second search bar, where the text is typed.
        // Confirming brings vege_1 back.
        dishes.findViewById(R.id.vege_et_ss1).performClick();
        assertEquals(View.VISIBLE, dishes.findViewById(R.id.vege_2).getVisibility());
        ((EditText) dishes.findViewById(R.id.vege_et_ss2)).setText("鸡");
        dishes.findViewById(R.id.buttonsure).performClick();
        // 鸡 matches the two chicken dishes by name.
        shows("可乐鸡翅￥26.00", "宫保鸡丁￥24.00");
        assertEquals(View.VISIBLE, dishes.findViewById(R.id.vege_1).getVisibility());
    }

    @Test
    public void cartIconNeedsLoginAndBadgeShowsCartCount() throws Exception {
        openEveryDish();
        // Logged out, the badge shows 0 and the cart icon leads to login with type 3.
        assertEquals("0", text(R.id.ym_gwctop_sl));
        dishes.findViewById(R.id.ym_gwctop_fuwu).performClick();
        Intent login = shadowOf(dishes).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("3", login.getStringExtra("type"));

        Accounts.loggedIn();
        ShopSteps.addToCart("G", "101", 2);
        // The list is opened again so the badge reads the cart, which now holds two of dish 101.
        openEveryDish();
        AppRun.idleUntil(() -> "2".equals(text(R.id.ym_gwctop_sl)));
        assertEquals("2", HomeActivity.carNum);
        dishes.findViewById(R.id.ym_gwctop_fuwu).performClick();
        assertEquals(ShopcartActivity.class.getName(), shadowOf(dishes).getNextStartedActivity().getComponent().getClassName());
    }
}
