/*
 * Checks that what a user posted comes back in the personal-centre lists: comments and collections
 * from an article, tip-offs from the release screen, invite codes by QR scan, and the
 * subscriptions screen. Screens are built by hand from the Intents the previous screen started.
 * Fragments no screen hosts are put in a bare FragmentActivity. pagesOnAfterARefresh holds the
 * common paging check: it adds items through back-end requests, refreshes to page 1 of twenty and
 * loads page 2, optionally after one failed load.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.wlmq.activity.AddSubscribeActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.InviteFriendsActivity;
import com.ralnoro.wlmq.activity.MyCommentOrCollectionActivity;
import com.ralnoro.wlmq.activity.MyVoiceActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.wlmq.activity.PersionNewActivity;
import com.ralnoro.wlmq.activity.ReadActivity;
import com.ralnoro.wlmq.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.wlmq.fragment.EveryoneVoiceFragment;
import com.ralnoro.wlmq.fragment.InputInviteFragment;
import com.ralnoro.wlmq.fragment.InviteRecordFragment;
import com.ralnoro.wlmq.fragment.MyCommentOrCollectionFragment;
import com.ralnoro.wlmq.fragment.MyInviteFragment;
import com.ralnoro.wlmq.model.Gzh;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.view.X5WebView;
import com.ralnoro.wlmq.zxing.activity.CaptureActivity;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the user posted, read back from the centre's rows: comments, collections, tip-offs, invites; the subscriptions screen. */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {
    /**
     * The application context, used for string resources and Intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    /**
     * A fresh centre is built each time, after the login state has changed.
     */
    private PersionNewActivity centre() {
        return Robolectric.buildActivity(PersionNewActivity.class, new Intent(app, PersionNewActivity.class)).setup().get();
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(Activity screen, String text) throws InterruptedException {
        AppDriver.until(text, () -> AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(text));
        // The match is the TextView; the loop climbs to the direct child of the AdapterView, the
        // row performItemClick needs.
        View row = PersonalCentreTest.find(screen.getWindow().getDecorView(), text);
        View list = row;
        while (!(list.getParent() instanceof AdapterView)) {
            list = (View) list.getParent();
        }
        AdapterView<?> adapterView = (AdapterView<?>) list.getParent();
        // Position and id come from the AdapterView, as a real tap would pass them, so header rows
        // are counted as the list counts them.
        int position = adapterView.getPositionForView(list);
        adapterView.performItemClick(list, position, adapterView.getItemIdAtPosition(position));
    }

    /**
     * Returns the first fragment of the type among the screen's fragments. If none is there, it
     * fails with the type's name.
     */
    private static <T extends Fragment> T fragment(InviteFriendsActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Twenty tip-offs more. */
    private static final List<String> TIP_OFFS = Collections.nCopies(20, "baoliao.ashx?action=add&db=wlmq&user_id=1001&cart=tip");

    /** The request path, for 21 more items: 102-123 but 107 and the GIF row 117, and last the outside topic 314. */
    private static List<String> items(String path) {
        List<String> paths = new ArrayList<>();
        for (int id = 102; id <= 123; id++) {
            if (id != 107 && id != 117) {
                paths.add(path + id);
            }
        }
        paths.add(path + 314);
        return paths;
    }

    private static ListAdapter rows(View screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // The wrapped adapter counts only the data rows, without the pull-to-refresh header and
        // footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * A short page is shown; more items come and the list is pulled to refresh: page 1 of 20, and on the scroll to its
     * end page 2. Failing: that scroll first fails (the back end down, then back with its data and the items again).
     */
    private <L extends OnRefreshListener<ListView> & OnLastItemVisibleListener> ListAdapter pagesOnAfterARefresh(
            L list, View screen, int shown, List<String> more, boolean failing) throws Exception {
        ListAdapter rows = rows(screen);
        // Waits for the list as first loaded, before any items are added.
        AppDriver.until("the short page", () -> rows.getCount() == shown);
        for (String path : more) {
            // Each path is requested once, adding one item on the back end.
            AccountTest.read(path);
        }
        // Waits past the 500 ms replies are cached for, so the refresh gets the new items.
        Thread.sleep(600);
        // Calls the refresh listener directly with the pull view, as a pull gesture would.
        list.onRefresh(screen.findViewById(R.id.pull_to_refresh_listview));
        // With shown plus more at 21 or above, page 1 is full at 20 rows: 1 plus 21 gives 22, or 3
        // plus 20 gives 23.
        AppDriver.until("page 1", () -> rows.getCount() == 20);
        if (failing) {
            // With the server down, the load of page 2 fails and shows the http_error toast.
            backend.server.stop();
            list.onLastItemVisible();
            AccountTest.untilToast(app.getString(R.string.http_error));
            // The new back end goes into the rule so later steps use it; the items are added to it
            // again so page 2 finds them.
            backend.server = AppDriver.startBackend();
            for (String path : more) {
                AccountTest.read(path);
            }
        }
        list.onLastItemVisible();
        // Page 2 holds the rest: 22 minus 20 is 2 rows more for the item lists, and 23 minus 20 is
        // 3 for the tip-offs.
        AppDriver.until("page 2", () -> rows.getCount() == shown + more.size());
        return rows;
    }

    /** Nothing in the app shows the fragment: a bare activity does. */
    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow makes the fragment's view exist before this returns, since callers read
        // getView() at once.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void aCommentAndACollectionPostedOnAnArticleShowInMyCommentsAndMyCollections() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        AccountTest.logIn("demo@example.com", "123456");
        // The article row is tapped on the news tab, and the started Intent is replayed to open
        // the article.
        tapRow(tabs, "社区食堂开张");
        NewsWebviewActivity article = Robolectric.buildActivity(NewsWebviewActivity.class,
                AppDriver.nextStarted(tabs, NewsWebviewActivity.class)).setup().get();
        ((EditText) article.findViewById(R.id.comment_content_et)).setText("饭菜实惠");
        article.findViewById(R.id.send_comment_tv).performClick();
        AccountTest.untilToast(app.getString(R.string.comment_suc));
        // Collecting the same article makes it the one entry on the collections list.
        article.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
        AccountTest.untilToast(app.getString(R.string.collection_suc));

        PersionNewActivity centre = centre();
        MyCommentOrCollectionActivity comments = PersonalCentreTest.open(centre, R.id.my_comment_ry, MyCommentOrCollectionActivity.class);
        // My comments shows its heading and the titles of the commented articles, the new one
        // among them.
        AppDriver.until("my comments", () -> AppDriver.visibleTexts(comments.getWindow().getDecorView())
                .containsAll(Arrays.asList("我的评论", "社区食堂开张", "新城区公园改造完工")));
        MyCommentOrCollectionActivity collections = PersonalCentreTest.open(centre, R.id.my_collection_ry, MyCommentOrCollectionActivity.class);
        tapRow(collections, "社区食堂开张");
        // Only the collected article is listed, not articles the user merely commented on.
        assertFalse(AppDriver.visibleTexts(collections.getWindow().getDecorView()).contains("新城区公园改造完工"));
        // A collection row opens the article by its id, 107.
        assertEquals("107", AppDriver.nextStarted(collections, NewsWebviewActivity.class).getStringExtra("id"));
        // One collection is shown first, and then the collections added by the item paths are
        // paged in.
        pagesOnAfterARefresh(collections, collections.getWindow().getDecorView(), 1,
                items("api/d/user_collection.ashx?action=add&db=wlmq&user_id=1001&inf_id="), false);
    }

    @Test
    public void myCommentsFragmentPagesOnAfterARefreshOrAFailedPageKeepsItsListWhenRecreatedAndOpensAnOutsideTopic() throws Exception {
        // The constructor takes the user id and a type; type 0 shows this user's comments.
        MyCommentOrCollectionFragment mine = new MyCommentOrCollectionFragment("1001", 0);
        ActivityController<FragmentActivity> host = host(mine);
        // Comments go on the item ids; this run also passes through one failed page-2 load.
        pagesOnAfterARefresh(mine, mine.getView(), 1,
                items("api/d/comments.ashx?action=add&db=wlmq&user_id=1001&comment_content=c&post_id="), true);

        // Recreation replaces the fragment, so the new instance is fetched from the manager, not
        // read from mine.
        host.recreate();
        View again = host.get().getSupportFragmentManager().getFragments().get(0).getView();
        // The recreated list reloads page 1 only: 20 rows, not the 22 paged in before.
        AppDriver.until("page 1 of my comments", () -> rows(again).getCount() == 20);
        tapRow(host.get(), "新貌专题网页版");
        // The outside topic row opens the article screen on the topic's own link, passed as the
        // link extra.
        assertEquals("http://portal.example/m/detail_zt.aspx?id=301&db=wlmq",
                AppDriver.nextStarted(host.get(), NewsWebviewActivity.class).getStringExtra("link"));
    }

    @Test
    public void everyonesTipOffsFragmentPagesOnAfterARefreshOrAFailedPageAndTakesAReplyAfterItIsLeft() throws Exception {
        EveryoneVoiceFragment all = new EveryoneVoiceFragment();
        ActivityController<FragmentActivity> host = host(all);
        // Everyone's list shows 3 tip-offs at first; TIP_OFFS brings it to 23.
        pagesOnAfterARefresh(all, all.getView(), 3, TIP_OFFS, true);

        // the failure of a refresh comes after the user has left
        backend.server.stop();
        // The refresh starts with the server down, and the fragment is removed at once.
        all.onRefresh(all.getView().findViewById(R.id.pull_to_refresh_listview));
        host.get().getSupportFragmentManager().beginTransaction().remove(all).commitNow();
        // The settle lets the failed refresh come back after the removal; the test passes if
        // nothing throws.
        AppDriver.settle(500);
    }

    @Test
    public void aTipOffSentWithAChosenStateIsListedInMyTipOffsAndOpensItsPage() throws Exception {
        AccountTest.logIn("demo@example.com", "123456");
        PersionNewActivity centre = centre();
        centre.findViewById(R.id.voice_rl).performClick();
        ActivityController<MyVoiceActivity> mine = Robolectric.buildActivity(MyVoiceActivity.class,
                AppDriver.nextStarted(centre, MyVoiceActivity.class)).setup();
        // The list already holds an earlier tip-off before the new one is sent.
        AppDriver.until("my tip-offs", () -> AppDriver.visibleTexts(mine.get().getWindow().getDecorView()).contains("路灯不亮"));

        ReleasePeopleVoiceActivity release = PersonalCentreTest.open(mine.get(), R.id.right_image, ReleasePeopleVoiceActivity.class);
        // The title mixes &, #, + and %, which must survive the request encoding and come back
        // unchanged in the list.
        String title = "井盖&雨箅 #丢失+1 100%";
        ((EditText) release.findViewById(R.id.release_voice_title)).setText(title);
        ((EditText) release.findViewById(R.id.release_voice_content)).setText("幸福路口的井盖不见了。");
        release.findViewById(R.id.release_voice_state).performClick();
        // Item 1 of the state list popup is chosen; the state view then shows the
        // current_selection prefix and that choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        assertEquals(app.getString(R.string.current_selection) + "投诉", ((TextView) release.findViewById(R.id.release_voice_state)).getText().toString());
        // Submitting shows the success toast, finishes the release screen with RESULT_OK, and
        // stores the chosen state on the back end.
        release.findViewById(R.id.right_image).performClick();
        AccountTest.untilToast(app.getString(R.string.submit_success));
        assertTrue(release.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        assertTrue(AccountTest.read("baoliao.ashx?action=list&user_id=1001&db=wlmq").contains("\"state\":\"投诉\""));

        // back on My tip-offs, which reloads on resume (its replies are cached for 500 ms)
        Thread.sleep(600);
        // Pausing and resuming makes My tip-offs load its list again, now with the new title.
        mine.pause().resume();
        tapRow(mine.get(), title);
        PeopleVoiceDetailsActivity details = Robolectric.buildActivity(PeopleVoiceDetailsActivity.class,
                AppDriver.nextStarted(mine.get(), PeopleVoiceDetailsActivity.class)).setup().get();
        assertTrue(AppDriver.visibleTexts(details.getWindow().getDecorView()).contains(title));
        String page = ((X5WebView) details.findViewById(R.id.activity_subscribe_details_layout_WebView)).getUrl();
        // The details page is loaded by the item's id on the site's detail page.
        assertTrue(page, page.contains("m/detail.aspx?id="));

        // on page 2, an entry opened and left: the list starts again from page 1, no row twice
        ListAdapter rows = pagesOnAfterARefresh(mine.get(), mine.get().getWindow().getDecorView(), 3, TIP_OFFS, false);
        tapRow(mine.get(), "tip");
        // Coming back from an opened entry reloads from page 1, so the list is exactly 20 rows,
        // not 23 or 43.
        mine.pause().resume();
        AppDriver.until("page 1 alone", () -> rows.getCount() == 20);
    }

    /**
     * Taps the QR icon, takes the scanner Intent it started, and feeds back a RESULT_OK result
     * carrying the scanned text as the result extra.
     */
    private static void scan(InviteFriendsActivity invite, View input, String result) throws InterruptedException {
        input.findViewById(R.id.iv_qr_code).performClick();
        Intent scanner = AppDriver.nextStarted(invite, CaptureActivity.class);
        shadowOf(invite).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    @Test
    public void aFriendsInviteCodeIsAcceptedAndListedInTheFriendsRecordsWhileOwnOrForeignCodesAreNot() throws Exception {
        // the records, as read before the friend enters the code
        AccountTest.logIn("demo@example.com", "123456");
        InviteFriendsActivity before = PersonalCentreTest.open(centre(), R.id.rl_invite_friends, InviteFriendsActivity.class);
        ((ViewPager) before.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        AppDriver.settle(300);

        // Logs in as a second user, whose id is then the invite code.
        AccountTest.logInWithQq("invite-test", "阿依古丽");
        String uid = AccountTest.user().getUser_id();
        InviteFriendsActivity invite = PersonalCentreTest.open(centre(), R.id.rl_invite_friends, InviteFriendsActivity.class);
        AppDriver.settle(500);

        // My invite code: the user id, and a QR of the download link carrying it
        View mineView = fragment(invite, MyInviteFragment.class).getView();
        assertEquals(uid, ((TextView) mineView.findViewById(R.id.tv_invite_code)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) mineView.findViewById(R.id.iv_app_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels gives ARGB ints, the input RGBLuminanceSource takes; HybridBinarizer and
        // MultiFormatReader then read the QR code back as text.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The QR carries the download link with the user id appended as uid.
        assertEquals(PersonalCentreTest.STORE + "&uid=" + uid, scanned);

        // scanning puts a code of the app's QR in the field; one's own code is refused
        View input = fragment(invite, InputInviteFragment.class).getView();
        EditText code = input.findViewById(R.id.et_input_invite);
        // A link from outside the app's QR codes is refused with a toast.
        scan(invite, input, "https://example.com/other");
        AccountTest.untilToast(app.getString(R.string.please_scan_zswlmq_qr_code));
        // Scanning the app's own link puts its uid into the field.
        scan(invite, input, scanned);
        assertEquals(uid, code.getText().toString());
        input.findViewById(R.id.btn_submit).performClick();
        // A user's own code is refused on submit.
        AccountTest.untilToast("邀请码无效");
        // The app's link without a uid value is refused, and the field keeps the code it had.
        scan(invite, input, PersonalCentreTest.STORE + "&ui");
        AccountTest.untilToast(app.getString(R.string.please_scan_zswlmq_qr_code));
        assertEquals(uid, code.getText().toString());

        // Another user's id is accepted as the invite code.
        code.setText("1001");
        input.findViewById(R.id.btn_submit).performClick();
        AccountTest.untilToast(app.getString(R.string.submit_success));

        // Back as that user, the records page must list the friend who entered the code.
        AccountTest.logIn("demo@example.com", "123456");
        InviteFriendsActivity friends = PersonalCentreTest.open(centre(), R.id.rl_invite_friends, InviteFriendsActivity.class);
        View records = fragment(friends, InviteRecordFragment.class).getView();
        ((ViewPager) friends.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        AppDriver.until("the invite record", () -> AppDriver.visibleTexts(records).contains("阿依古丽"));
    }

    @Test
    public void readScreenListsSavedSubscriptionsAndReloadsThemAfterAddSubscribe() throws Exception {
        // Nothing starts ReadActivity (only the manifest names it): it is launched as a plain intent.
        Gzh gzh = JsonParser.parseJsonStrToBean("{\"gzhid\":\"g1\",\"sourcename\":\"城市生活\"}", Gzh.class);
        // A subscription is stored in the app's local database before the read screen loads.
        Womedia.getInstance(app).getApp().getDb().save(gzh);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        AppDriver.until("the subscription", () -> AppDriver.visibleTexts(read.getWindow().getDecorView()).contains("城市生活"));

        read.findViewById(R.id.right_image).performClick();
        Intent toAdd = AppDriver.nextStarted(read, AddSubscribeActivity.class);
        AddSubscribeActivity add = Robolectric.buildActivity(AddSubscribeActivity.class, toAdd).setup().get();
        // Tapping the listed row on the add screen toggles that subscription off.
        tapRow(add, "城市生活");
        add.findViewById(R.id.left_image).performClick();
        // Leaving by the left icon sets dataChange in the result, so the caller knows to reload.
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("dataChange", false));
        // The result is handed back by hand, and the read screen reloads without the removed
        // subscription.
        shadowOf(read).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppDriver.settle(300);
        assertFalse(AppDriver.visibleTexts(read.getWindow().getDecorView()).contains("城市生活"));

        // the tabs take the same result under their own request code for it (1012), with no subscription tab
        FragmentTabs tabs = AppDriver.launchToTabs();
        // The started Intent is recorded under 1012 so the result matches that request.
        tabs.startActivityForResult(toAdd, 1012);
        shadowOf(tabs).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The tabs take that result without finishing.
        assertFalse(tabs.isFinishing());
    }
}
