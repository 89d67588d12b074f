/*
 * Robolectric tests of the community feed, driven against the test backend that setUp starts. Each
 * test logs in the user whose rights it needs: author or non-author. Tests build activities
 * directly and follow the intents those activities start by using BookingFlowTest.next or the
 * started-for-result intent. They then check what the server recorded by reading tables in
 * server.store(). List rows are rendered on demand through row(), and taps go through the rendered
 * views.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.logic.CommunityLogic;
import com.calvidor.app.ui.fragment.MessageBoxFragment;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The feed with its photo tweets, likes, comments and replies, and the message box.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Backend for the current test; its store is both seeded and inspected.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /**
     * Renders a new row with no view to reuse. Each call gives a separate view whose listeners the
     * adapter has just bound, so taps reach the item at that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aTweetWithTwoPhotosFromThePickerIsUploadedPublishedAndShownInTheFeed() throws Exception {
        // The album picker lists files from the public DCIM folder, so two small image files are
        // written there first.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            }
        }
        HomeNewActivityTest.login("13800000001");
        FriendsCircleActivity feed = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
        // The feed starts with the two seeded tweets.
        TestBackend.waitFor(() -> feed.getItemCount() == 2);
        feed.findViewById(R.id.fab).performClick();
        TestBackend.waitFor(() -> true);
        // Tapping the button adds a dialog fragment under the tag "pick photo". Its album button
        // starts the picker for a result.
        DialogFragment pick = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("pick photo");
        pick.getDialog().findViewById(R.id.pick_by_album).performClick();
        // This same intent is used both to build the picker and to route the picker's result back
        // to the feed.
        Intent toPicker = Shadows.shadowOf(feed).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, toPicker).setup().get();
        // The picker is navigated by position. The first child under the content root holds the
        // confirm control at index 0 and the image list at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView images = (ListView) root.getChildAt(1);
        // Selects two images, then confirms. Confirming sets the picker's result intent, which is
        // handed back to the feed.
        images.performItemClick(null, 0, 0);
        images.performItemClick(null, 1, 1);
        root.getChildAt(0).performClick();
        Shadows.shadowOf(feed).receiveResult(toPicker, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());

        PublishTweetActivity publish = Robolectric.buildActivity(PublishTweetActivity.class,
                BookingFlowTest.next(feed, PublishTweetActivity.class)).setup().get();
        // Two picked photos give three tiles, so the row has one tile beyond the photos.
        assertEquals(3, ((ViewGroup) publish.findViewById(R.id.image_list)).getChildCount());
        ((EditText) publish.findViewById(R.id.content)).setText("新车到了");
        Shadows.shadowOf(publish).clickMenuItem(R.id.action_ok);
        // The tweet is sent from the menu, and the screen finishes once publishing completes.
        TestBackend.waitFor(publish::isFinishing);
        List<JSONObject> tweets = server.store().table("tweets");
        // The new tweet is the last row of the tweets table. Its stored photo keys begin with
        // "tweet/" followed by the picked file's base name and "_".
        JSONObject tweet = tweets.get(tweets.size() - 1);
        assertEquals("新车到了", tweet.getString("content"));
        assertEquals(2, tweet.getJSONArray("photos").size());
        assertTrue(tweet.getJSONArray("photos").getString(1).startsWith("tweet/a_"));

        // After publishing, the feed reloads to three items, with the new tweet first.
        TestBackend.waitFor(() -> feed.getItemCount() == 3);
        assertEquals("新车到了", feed.getItem(0).getContent());
        assertEquals(2, feed.getItem(0).getPhotos().size());

        // Tapping the second thumbnail opens the image pager on index 1, so the indicator reads
        // "2/2".
        row(feed.getListView(), 0).findViewById(R.id.photo2).performClick();
        ImagePagerActivity photos = Robolectric.buildActivity(ImagePagerActivity.class,
                BookingFlowTest.next(feed, ImagePagerActivity.class)).setup().get();
        ViewPager pager = photos.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.indicator)).getText().toString());
    }

    @Test
    public void theAuthorLikesRepliesToACommentDeletesHisReplyAndThenTheTweet() {
        // User 2 opens tweet 1 by id. The detail list holds two items, and row 0 carries the like
        // button.
        HomeNewActivityTest.login("13800000002");
        TweetDetailActivity detail = Robolectric.buildActivity(TweetDetailActivity.class,
                new Intent().putExtra("extra_tweet_id", 1)).setup().get();
        TestBackend.waitFor(() -> detail.getItemCount() == 2);
        ListView list = detail.getListView();

        row(list, 0).findViewById(R.id.like).performClick();
        TestBackend.waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
        // One like already exists on tweet 1, so the first tap raises the count to 2 and the
        // second tap lowers it back to 1. The toast text tells the two outcomes apart.
        assertEquals(2, server.store().table("likes").stream().filter(l -> l.getIntValue("tweet_id") == 1).count());
        row(list, 0).findViewById(R.id.like).performClick();
        TestBackend.waitFor(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().table("likes").stream().filter(l -> l.getIntValue("tweet_id") == 1).count());

        // Tapping the comment row makes the next post a reply to that comment. The stored reply
        // names user 1 as the replied-to user, and a tweet_reply message is filed for user 1.
        list.performItemClick(row(list, 1), 1, 1);
        ((EditText) detail.findViewById(R.id.new_comment)).setText("谢谢");
        detail.findViewById(R.id.post_comment).performClick();
        TestBackend.waitFor(() -> detail.getItemCount() == 3);
        JSONObject reply = server.store().table("tweet_comments").get(1);
        assertEquals(1, reply.getIntValue("reply_user_id"));
        assertTrue(server.store().table("messages").stream()
                .anyMatch(m -> m.getIntValue("user_id") == 1 && "tweet_reply".equals(m.getString("type"))));

        // Row 2 is the new reply. Deleting it leaves one comment in the table.
        row(list, 2).findViewById(R.id.delete_comment).performClick();
        TestBackend.waitFor(() -> detail.getItemCount() == 2);
        assertEquals(1, server.store().table("tweet_comments").size());

        Shadows.shadowOf(detail).clickMenuItem(R.id.action_delete);
        // Deleting the tweet asks for confirmation, and OrdersTest.confirm accepts it. The tweet
        // row is then gone from the store.
        OrdersTest.confirm();
        TestBackend.waitFor(detail::isFinishing);
        assertNull(server.store().find("tweets", 1));
    }

    @Test
    public void anotherUsersTweetOffersNoDeleteAndTheServerRefusesIt() {
        HomeNewActivityTest.login("13800000001");
        TweetDetailActivity detail = Robolectric.buildActivity(TweetDetailActivity.class, new Intent()
                .putExtra("extra_tweet_detail", CommunityLogic.getTweetDetail(1).getData().toJSONString())).setup().get();
        assertFalse(detail.onCreateOptionsMenu(new RoboMenu(detail)));
        // Any of the three callbacks stores a non-null value, so the wait below ends on success,
        // error or refusal alike. The holder is an AtomicReference because the anonymous class can
        // only capture an effectively final variable.
        AtomicReference<String> refusal = new AtomicReference<String>();
        CommunityLogic.deleteTweet(1, new CommunityLogic.DeleteTweetCallback() {
            public void onDeleteTweetSuccess() {
                refusal.set("deleted");
            }

            public void onDeleteTweetError(Exception e) {
                refusal.set(e.toString());
            }

            public void onDeleteTweetFailure(int code, String message) {
                refusal.set(message);
            }
        });
        TestBackend.waitFor(() -> refusal.get() != null);
        // Only the failure callback passes the server's message, so this equality also shows that
        // neither of the other two callbacks ran.
        assertEquals("只能删除自己的动态", refusal.get());
        assertNotNull(server.store().find("tweets", 1));
    }

    @Test
    public void aMessageIsMarkedReadWhenOpenedAnotherDeletedAndTheBoxCleared() {
        HomeNewActivityTest.login("13800000002");
        // Adds a like message for user 2 with status 1 next to the seeded message. It becomes row
        // 0 of two.
        JSONObject like = new JSONObject();
        like.put("user_id", 2);
        like.put("actor_id", 1);
        like.put("type", "tweet_like");
        like.put("tweet_id", 1);
        like.put("content", "今天科目二一次通过！");
        like.put("status", 1);
        like.put("created_at", "2015-08-19T10:00:00.000+0800");
        server.store().insert("messages", like);
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        ViewPager pager = box.findViewById(R.id.viewpager);
        MessageBoxFragment messages = null;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Object page = pager.getAdapter().instantiateItem(pager, i);
            if (page instanceof MessageBoxFragment) {
                messages = (MessageBoxFragment) page;
                pager.setCurrentItem(i);
            }
        }
        MessageBoxFragment fragment = messages;
        TestBackend.waitFor(() -> fragment.getItemCount() == 2);
        ListView list = fragment.getListView();
        // Row 1 is the seeded message, whose avatar overlay is hidden.
        View unread = row(list, 1);
        assertEquals(View.GONE, unread.findViewById(R.id.avatar_fg).getVisibility());
        // Row 0 is rendered into the row 1 view as a reused view. A visible overlay shows the
        // adapter resets that overlay on a recycled row instead of keeping the old state.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, unread, list).findViewById(R.id.avatar_fg).getVisibility());
        // Opening the seeded message starts the tweet detail for tweet 1 and sets message 1's
        // status to 1 on the server.
        list.performItemClick(row(list, 1), 1, 1);
        Intent toTweet = BookingFlowTest.next(box, TweetDetailActivity.class);
        assertEquals(1, toTweet.getIntExtra("extra_tweet_id", 0));
        TestBackend.waitFor(() -> server.store().find("messages", 1).getIntValue("status") == 1);

        // A long press on row 0 asks for confirmation, and confirming deletes the inserted
        // message. Only message 1 is left.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestBackend.waitFor(() -> fragment.getItemCount() == 1);
        assertEquals(1, fragment.getItem(0).getId());

        // Clearing the box after confirmation removes every message of user 2 from the server, not
        // just the ones on screen.
        Shadows.shadowOf(box).clickMenuItem(R.id.action_clear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        TestBackend.waitFor(() -> fragment.getItemCount() == 0);
        assertEquals(0, server.store().table("messages").stream().filter(m -> m.getIntValue("user_id") == 2).count());
    }

    /**
     * Depth-first search of the view tree that returns the first Toolbar found. It returns null
     * when none exists, and a view that is not a group ends the loop straight away.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theAuthorOpeningHisTweetByIdGetsItsDeleteActionAndAnUnknownTweetIsReported() {
        HomeNewActivityTest.login("13800000001");
        TweetDetailActivity detail = Robolectric.buildActivity(TweetDetailActivity.class,
                new Intent().putExtra("extra_tweet_id", 2)).setup().get();
        // Tweet 2 belongs to user 1 and has one item in its list.
        TestBackend.waitFor(() -> detail.getItemCount() == 1);
        Toolbar bar = toolbar(detail.getWindow().getDecorView());
        // The delete action is waited for on the toolbar's menu rather than asserted at once.
        TestBackend.waitFor(() -> bar.getMenu().findItem(R.id.action_delete) != null);

        // A second detail screen for an id the store lacks must raise the generic error toast.
        Robolectric.buildActivity(TweetDetailActivity.class, new Intent().putExtra("extra_tweet_id", 99)).setup();
        TestBackend.waitFor(() -> detail.getString(R.string.error_unknown).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCameraPhotoReachesTheNewTweetThoughBothScreensAreRecreatedMeanwhile() {
        HomeNewActivityTest.login("13800000001");
        // A controller is kept so that both screens can be recreated partway through the flow.
        ActivityController<FriendsCircleActivity> feed = Robolectric.buildActivity(FriendsCircleActivity.class).setup();
        feed.get().findViewById(R.id.fab).performClick();
        TestBackend.waitFor(() -> true);
        ((DialogFragment) feed.get().getSupportFragmentManager().findFragmentByTag("pick photo")).getDialog()
                .findViewById(R.id.pick_by_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Shadows.shadowOf(feed.get()).getNextStartedActivity().getAction());
        // The feed is recreated after the camera starts. The pick fragment found by tag afterwards
        // is the one that receives the result.
        feed.recreate();
        feed.get().getSupportFragmentManager().findFragmentByTag("pick photo").onActivityResult(5001, Activity.RESULT_OK, null);
        Intent toPublish = BookingFlowTest.next(feed.get(), PublishTweetActivity.class);
        // The publish intent still carries a photo path ending in ".jpg", so the path survived
        // recreation of the feed.
        assertTrue(toPublish.getStringExtra("addtweet_take_photo").endsWith(".jpg"));

        ActivityController<PublishTweetActivity> publish = Robolectric.buildActivity(PublishTweetActivity.class, toPublish).setup();
        ((ViewGroup) publish.get().findViewById(R.id.image_list)).getChildAt(1).findViewById(R.id.tag_image).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        publish.recreate();
        publish.get().onActivityResult(PublishTweetActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
        ViewGroup tiles = publish.get().findViewById(R.id.image_list);
        // After the camera result, three tiles show, so the new photo was added to the one from
        // the feed even across recreation.
        assertEquals(3, tiles.getChildCount());

        tiles.getChildAt(2).findViewById(R.id.tag_image).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(7, Shadows.shadowOf(publish.get()).getNextStartedActivityForResult().intent.getIntExtra("max_select_count", 0));
    }
}
