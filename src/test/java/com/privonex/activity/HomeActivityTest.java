/*
 * Checks the home screen: the city choice, the category tiles, the cart button and the search box.
 * Each test starts from a fresh home screen made by ShopSteps.home. The tile test reads the extras
 * of each started intent. Where a dish list is opened, it waits for the grid to fill from the
 * server before reading the item texts.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.ShopSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    @Before
    public void startApp() {
        home = ShopSteps.home();
    }

    @Test
    public void showsFirstCityAndSwitchesCity() {
        TextView city = home.findViewById(R.id.city_name);
        // areaCode is static; the first city is selected by default.
        assertEquals("310100", HomeActivity.areaCode);
        assertEquals("上海市", city.getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.home_gwcsl)).getText().toString());

        home.findViewById(R.id.frho_city).performClick();
        // The city popup lists two cities; picking the second updates both the label and areaCode.
        assertEquals("[上海市, 北京市]", ShopSteps.rows(AppRun.latestPopupList()).toString());
        AppRun.pickInLatestPopup(1);
        assertEquals("110100", HomeActivity.areaCode);
        assertEquals("北京市", city.getText().toString());
    }

    @Test
    public void tilesOpenSetMealsAndDishLists() {
        int[] tiles = {R.id.lin_0, R.id.lin_1, R.id.lin_2, R.id.lin_3, R.id.lin_4, R.id.lin_5};
        // null means the tile's extras go unchecked; "" means the intent carries neither v1 nor
        // v3.
        String[] filters = {null, "v1=14", "v3=20", "v3=21", "v3=22", ""};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            Class<?> screen = i == 0 ? RegulardinnerActivity.class : VegetablesActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            if (filters[i] != null) {
                // Builds, for example, "v1=14" when only v1 is set.
                String got = (next.hasExtra("v1") ? "v1=" + next.getStringExtra("v1") : "")
                        + (next.hasExtra("v3") ? "v3=" + next.getStringExtra("v3") : "");
                assertEquals(filters[i], got);
            }
        }
        // The cart button, logged out, asks for the login that leads to the cart.
        home.findViewById(R.id.home_more).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // type "3" is the value the login screen receives on this path.
        assertEquals("3", login.getStringExtra("type"));
        // 水产 leads to the fish dishes of the city.
        home.findViewById(R.id.lin_3).performClick();
        Activity dishes = AppRun.startNext(home);
        // The grid fills asynchronously, so the test waits for three entries.
        AppRun.idleUntil(() -> AppRun.texts(dishes.findViewById(R.id.vg_gridview)).size() == 3);
        assertEquals("[清蒸鲈鱼￥38.00, 油焖大虾￥48.00, 干煎带鱼￥32.00]",
                AppRun.texts(dishes.findViewById(R.id.vg_gridview)).toString());
    }

    @Test
    public void searchBoxOpensDishListWithTheName() {
        home.findViewById(R.id.home_et_ss1).performClick();
        // Tapping the first search box swaps homess_1 for homess_2.
        assertEquals(View.GONE, home.findViewById(R.id.homess_1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.homess_2).getVisibility());
        ((EditText) home.findViewById(R.id.home_et_ss2)).setText("豆腐");
        home.findViewById(R.id.home_btn_ss).performClick();
        // After the search, homess_1 is shown again and the typed name is passed on as recipeName.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homess_1).getVisibility());
        Activity dishes = AppRun.startNext(home);
        assertEquals("豆腐", dishes.getIntent().getStringExtra("recipeName"));
        AppRun.idleUntil(() -> AppRun.texts(dishes.findViewById(R.id.vg_gridview)).size() == 2);
        assertEquals("[麻婆豆腐￥14.00, 香煎豆腐￥12.00]", AppRun.texts(dishes.findViewById(R.id.vg_gridview)).toString());
    }
}
