/*
 * Tests the feed share sheet. shareSheet() starts ShareActivity the way a feed's menu does, then
 * builds it from the started intent. Each test first posts a real feed so the server knows its id.
 * setUp marks WeChat as installed in the IWXAPI used here and registers ContactsTest's contact
 * provider under the Contacts authority, and tearDown unsets the flag so other tests see WeChat
 * missing. Results are read from IWXAPI.lastReq, from started intents, from toasts and from the
 * server's stored images.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.friends.InviteFriendsFragment;
import com.meltavex.mimi.android.friends.ShareActivity;
import com.meltavex.mimi.android.friends.ShareUtil;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Base61Encoder;
import com.meltavex.mimi.android.utils.ShareUrlEncoder;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mimi.android.wxapi.WXEntryActivity;
import com.meltavex.stub.ApiServer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a feed from its share sheet: to WeChat through the SDK stand-in, and by SMS to a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// With the flag off, the WeChat button would not send a request.
		IWXAPI.installed = true;
		// Rows are static, so they are cleared before each test; registering the provider under
		// ContactsContract.AUTHORITY makes the app's contact queries read them.
		ContactsTest.Contacts.rows.clear();
		Robolectric.setupContentProvider(ContactsTest.Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		IWXAPI.installed = false;
		server.stop();
	}

	/** Opens the share sheet for the item as the feed's menu does. */
	private static ShareActivity shareSheet(FeedItem item) {
		// A plain activity stands as the launcher, so only ShareUtil's own intent is checked.
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		ShareUtil.startShareActivity(feed, item, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
		// The shot reaches the sheet as the bitmap2 extra.
		assertNotNull(open.getParcelableExtra("bitmap2"));
		return Robolectric.buildActivity(ShareActivity.class, open).setup().get();
	}

	@Test
	public void feedIsSharedToWeChatAndBySms() throws Exception {
		BindTest.signedIn(server, "13800000051");
		JsonObject[] posted = { null };
		ServiceProvider.postFeed(null, 3, "to share", 0, 0, 2, 0, null, 0,
				(request, response) -> posted[0] = (JsonObject) response);
		StandIn.await(() -> posted[0] != null);
		FeedItem item = new FeedItem();
		// A real server id is needed, because the share link, the SMS text and the shot upload all
		// refer to it.
		item.feedId = posted[0].getNum("feed_id");
		item.feedType = 2;
		item.contents = new String[] { "to share" };
		item.backImgSystem = 3;

		// WeChat: the request goes out, WeChat's answer comes back to WXEntryActivity.
		ShareActivity sheet = shareSheet(item);
		sheet.findViewById(R.id.button_weixin_session).performClick();
		// The sheet closes as soon as the request is handed to WeChat.
		assertTrue(sheet.isFinishing());
		SendMessageToWX.Req req = IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The link is the share host, then the feed id encoded with the WeChat target number.
		assertEquals("http://share.example/outshare/feed/" + ShareUrlEncoder.encodeWithShareId(item.feedId, "outshare_weixin"),
				req.message.mediaObject.webpageUrl);
		assertEquals("to share", req.message.description);
		// wxSent stays true from sending until WeChat's answer is handled.
		assertTrue(ShareUtil.wxSent);
		// WeChat's answer arrives as an activity start aimed at WXEntryActivity, which handles it
		// and finishes.
		Intent answer = shadowOf(sheet).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());
		// Handling the answer clears wxSent, so a later answer is not counted twice.
		assertFalse(ShareUtil.wxSent);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// SMS: the contact list of the sheet's invite button, then the real-name share.
		ContactsTest.Contacts.add("Alice", "138 0000 0061");
		// A fresh sheet is opened, because the previous one finished after the WeChat share.
		sheet = shareSheet(item);
		sheet.findViewById(R.id.button_invite_friends).performClick();
		Intent list = shadowOf(sheet).getNextStartedActivity();
		assertEquals(InviteFriendsFragment.class.getName(), list.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));
		TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, list).setup().get();
		// The invite fragment's root view is the contact ListView, one row per contact added
		// above.
		ListView contacts = (ListView) terminal.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals(1, contacts.getAdapter().getCount());
		// The row is built by the adapter directly, so its invite button can be clicked without
		// laying out the list.
		View row = contacts.getAdapter().getView(0, null, contacts);
		row.findViewById(R.id.real_name_invite).performClick();
		Intent sms = shadowOf(terminal).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The number is used as stored, spaces included.
		assertEquals("smsto:138 0000 0061", sms.getData().toString());
		// The SMS text ends with the feed id plus the phone and SMS-share markers.
		assertTrue(sms.getStringExtra("sms_body").endsWith("feed_id=" + item.feedId + "&isphone=1&refer=outshare_duanxin"));
	}

	/** The sheet's send button posts the feed's shot to the server, for the bound Renren account. */
	@Test
	public void shotIsSentFromTheSheet() throws Exception {
		BindTest.signedIn(server, "13800000052");
		JsonObject[] reply = { null };
		ServiceProvider.postFeed(null, 3, "shot", 0, 0, 2, 0, null, 0,
				(request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		FeedItem item = new FeedItem();
		item.feedId = reply[0].getNum("feed_id");
		item.contents = new String[] { "shot" };
		// Cleared so the wait below sees the bind reply, not the post reply.
		reply[0] = null;
		ServiceProvider.bindRenren("token", "77", (request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		// The server-side bind and the local renren id both use 77; the send button shares for
		// that bound account.
		UserInfo.getInstance().setRenrenId(RuntimeEnvironment.getApplication(), 77);

		ShareActivity sheet = shareSheet(item);
		sheet.findViewById(R.id.button_confirm).performClick();
		// The page closes on the answer's thread; its toast is posted to the main thread.
		StandIn.await(() -> sheet.isFinishing() && sheet.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		// The server holding an image for this feed id shows the upload arrived.
		assertNotNull(server.sharedImage(item.feedId));
	}

	/** The share link: the feed id in base 61, then 'V' and the number of the share target. */
	@Test
	public void shareLinkEncodesFeedIdAndTarget() {
		// Digits run from 'A' for zero, so 61 is one and zero: "BA".
		assertEquals("A", Base61Encoder.encode(0));
		assertEquals("BA", Base61Encoder.encode(61));
		// The target number follows a 'V': 7 for outshare_qq, 4 for outshare_weixin; an unknown
		// target adds nothing.
		assertEquals("BAV7", ShareUrlEncoder.encodeWithShareId(61, "outshare_qq"));
		assertEquals("BAV4", ShareUrlEncoder.encodeWithShareId(61, "outshare_weixin"));
		assertEquals("BA", ShareUrlEncoder.encodeWithShareId(61, "elsewhere"));
		// 'V' never occurs as a digit, so it can separate the id from the target.
		assertFalse(Base61Encoder.encode(123456789L).contains("V"));
	}
}
