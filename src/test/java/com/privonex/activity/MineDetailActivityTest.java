/*
 * Walks a logged-in user from the aunt list to one aunt's detail screen and checks it against the
 * backend's own tech record. A commented order supplies the aunt's techId, which the test looks up
 * in the list to find her row. It then checks the header and the newest comment, and switches
 * between middle and good ratings with refresh and paging. Last it opens the level page and the
 * profile screen and presses both choose buttons, each of which opens payment.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;
import com.privonex.ShopSteps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineDetailActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
    }

    @Test
    public void showsTheAuntWithHerCommentsAndOpensLevelAndProfile() throws Exception {
        OrderSteps.user();
        // The order goes through paid, received and commented, so this aunt holds a comment from
        // this user; only her techId is kept.
        String techId = OrderSteps.order("", OrderActivityTest.DISH, "paid", "received", "commented").getString("techId");
        ShopSteps.addToCart("G", "101", 1);
        MinemanningActivity aunts = OrderSteps.aunts();
        // AppRun.row counts from 1 while the static list counts from 0, so row r matches list
        // entry r - 1; if the aunt is absent, get throws IndexOutOfBoundsException.
        int row = 1;
        while (!MinemanningActivity.list.get(row - 1).getTechId().equals(techId)) {
            row++;
        }
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        list.performItemClick(AppRun.row(list, row), row, row);
        MineDetailActivity detail = (MineDetailActivity) AppRun.startNext(aunts);
        ListView comments = (ListView) detail.findViewById(R.id.minedetail_listview);
        // The name and the first comments come back from the backend separately, so the test waits
        // for both.
        AppRun.idleUntil(() -> AppRun.text(detail, R.id.minedetail_name).length() > 0
                && OrderSteps.rows(comments) > 0);
        JSONObject head = OrderSteps.tech(techId);
        JSONObject tech = head.getJSONObject("tech");
        JSONObject total = head.getJSONObject("commentTotal");
        assertEquals(tech.getString("techName"), AppRun.text(detail, R.id.minedetail_name));
        assertEquals("完成订单数:" + tech.getString("successOrder"), AppRun.text(detail, R.id.minedetail_ordernum));
        assertEquals("(" + total.getString("goodEval") + ")", AppRun.text(detail, R.id.person_good_comment));
        assertEquals("(" + total.getString("middleEval") + ")", AppRun.text(detail, R.id.person_comment));
        View newest = AppRun.row(comments, 1); // this user's, with its photo
        assertEquals("很好", AppRun.text(newest, R.id.comment_content));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.comment_img1).getVisibility());
        // The comment carries one photo, so only the first image slot shows.
        assertEquals(View.GONE, newest.findViewById(R.id.comment_img2).getVisibility());

        detail.findViewById(R.id.mid_comment).performClick();
        OrderSteps.drag(comments, 1, 300); // scrolled before the answer comes
        // A page holds at most ten comments, so the expected count is the rating total capped at
        // 10: 13 middle ratings give 10 rows, 3 give 3, and a missing key gives 0 through optInt.
        AppRun.idleUntil(() -> OrderSteps.rows(comments) == Math.min(10, total.optInt("middleEval")));
        detail.findViewById(R.id.good_comment).performClick();
        AppRun.idleUntil(() -> OrderSteps.rows(comments) == Math.min(10, total.optInt("goodEval")));
        // After a refresh the good-rating list must settle again at the same capped count.
        detail.onRefresh();
        OrderSteps.later(1);
        AppRun.idleUntil(() -> OrderSteps.rows(comments) == Math.min(10, total.optInt("goodEval")));
        // Asking for another page past the last one raises the last-page toast.
        OrderSteps.more(comments);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.minedetail_dj).performClick();
        assertEquals("等级说明", AppRun.text(AppRun.startNext(detail), R.id.ym_top_title));
        detail.findViewById(R.id.mine_btn).performClick();
        MineInfoActivity info = (MineInfoActivity) AppRun.startNext(detail);
        // The profile is fetched straight from the backend to supply the expected real name and
        // resume.
        JSONObject profile = Accounts.postAsUserExpectingSuccess("http://www.service.example/profile/tech", "techid=" + techId)
                .getJSONObject("data");
        AppRun.idleUntil(() -> AppRun.text(info, R.id.mineinfo_zsxm).length() > 0);
        assertEquals(profile.getString("realName"), AppRun.text(info, R.id.mineinfo_zsxm));
        assertEquals(profile.getString("techResume"), AppRun.text(info, R.id.mineinfo_jj));
        info.findViewById(R.id.mineinfo_jkzm).performClick();
        // Tapping this field opens an alert dialog whose window holds an image_photo view.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.image_photo));
        info.findViewById(R.id.mineinfo_choose).performClick();
        assertEquals("PayActivity", OrderSteps.opened(info));
        // Choosing from the profile also writes "isorder" as "false" into the orderFile
        // preferences.
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("orderFile", 0)
                .getString("isorder", null));
        detail.findViewById(R.id.minedetail_choose).performClick();
        assertEquals("PayActivity", OrderSteps.opened(detail));
    }
}
