/*
 * Opens the collection screen from the my tab as a logged-in user. It checks that its two tab
 * buttons swap styles when tapped and that back finishes the screen.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void myTabOpensTheCollectionWhoseTabsSwitchStyles() {
        AppRun.waitForBackend();
        // These static flags outlive a single test, so they are set false here to keep values from
        // another test out of this run.
        MyCouponsActivity.coupon = false;
        MainActivity.statuss = false;
        Accounts.loggedIn();
        MainActivity main = AppRun.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.buttom_my).performClick();
        Activity mine = AppRun.currentTab(main);
        mine.findViewById(R.id.info_mysc).performClick();
        MyCollectionActivity collection = (MyCollectionActivity) AppRun.startNext(mine);

        collection.findViewById(R.id.mycollection_btn_js).performClick();
        assertSelected(collection, R.id.mycollection_btn_js, R.id.mycollection_tv_js, R.id.mycollection_btn_zp, R.id.mycollection_tv_zp);
        collection.findViewById(R.id.mycollection_btn_zp).performClick();
        assertSelected(collection, R.id.mycollection_btn_zp, R.id.mycollection_tv_zp, R.id.mycollection_btn_js, R.id.mycollection_tv_js);

        collection.findViewById(R.id.mycollection_btn_back).performClick();
        assertTrue(collection.isFinishing());
    }

    /**
     * Checks both halves of a pair at once, so each tap is shown to select one tab and also
     * unselect the other.
     */
    private static void assertSelected(Activity a, int on, int onText, int off, int offText) {
        assertEquals(R.drawable.bg_byn_baise, CommentActivityTest.bg(a.findViewById(on)));
        assertEquals(Color.rgb(0x33, 0xCC, 0xCC), ((TextView) a.findViewById(onText)).getCurrentTextColor());
        // The unselected background must be a ColorDrawable; any other drawable fails the cast.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) a.findViewById(off).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) a.findViewById(offText)).getCurrentTextColor());
    }
}
