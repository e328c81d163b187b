package com.meltavex.mimi.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.app.MimiApplication;
import com.meltavex.mimi.android.data.dao.FeedDAO;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.publish.CropImageActivity;
import com.meltavex.mimi.android.fragment.FeedFragment;
import com.meltavex.mimi.android.fragment.publish.PublishDataModel;
import com.meltavex.mimi.android.fragment.publish.PublishFragment;
import com.meltavex.mimi.android.fragment.publish.topic.TopicFragment;
import com.meltavex.mimi.android.locate.LocationCache;
import com.meltavex.mimi.android.locate.LocationService;
import com.meltavex.mimi.android.soundrecord.EffectManager;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper;
import com.meltavex.mobile.android.audio.base.AudioCacheFactory;
import com.meltavex.mobile.android.utils.AppMethods;
import com.meltavex.stub.ApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Publishing from the publish screen, opened as the feed list's menu opens it: text on a system
 * background, a photo from the camera cropped, a voice recorded through a voice changer, a location
 * and topics. Every test that reaches the MP3 encoder's native library runs in this one class
 * and configuration, since a JVM binds a native library to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/** 16-bit mono PCM at 44100 Hz: bytes per second. */
	private static final int SECOND = 88200;

	private ApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = StandIn.start();
		StandIn.signIn(server, "13800000071");
		// Android starts the bound location service; Robolectric needs its binder handed over.
		LocationService service = Robolectric.setupService(LocationService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
				service.onBind(null));
	}

	@After
	public void tearDown() {
		clock = null;
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
		server.stop();
	}

	/** Opens the publish screen from Home's publish menu item, with its options menu. */
	private TerminalActivity open(RoboMenu[] menu) throws Exception {
		HomeActivity home = HomeTest.home();
		HomeTest.fragmentOf(home, FeedFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.option_menu_item_publish));
		TerminalActivity screen = Robolectric.buildActivity(TerminalActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		menu[0] = new RoboMenu(screen);
		fragment(screen).onCreateOptionsMenu(menu[0], null);
		GridView filters = (GridView) screen.findViewById(R.id.voice_filter_grid);
		StandIn.await(() -> filters.getAdapter() != null);
		return screen;
	}

	private static PublishFragment fragment(TerminalActivity screen) {
		return (PublishFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps 发布 and waits for the screen to close after the server took the post. */
	private Map<String, Object> publish(TerminalActivity screen, RoboMenu menu) throws Exception {
		assertTrue(menu.getItem(0).isVisible());
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		StandIn.await(() -> screen.isFinishing());
		List<Map<String, Object>> feeds = server.feeds();
		return feeds.get(feeds.size() - 1);
	}

	/** The posted feed as the feed list shows it from its store. */
	private FeedItem listed(Map<String, Object> feed) throws Exception {
		long id = (Long) feed.get("feed_id");
		FeedItem[] found = { null };
		StandIn.await(() -> {
			for (Object o : FeedDAO.getAllItems(app)) {
				if (((FeedItem) o).feedId == id) {
					found[0] = (FeedItem) o;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void textFeedOnSystemBackgroundIsPublishedAndEmptyTextIsNot() throws Exception {
		RoboMenu[] menu = { null };
		TerminalActivity screen = open(menu);
		// The first visit's guide tells of the background, and after 下一步 of the photo and voice
		// buttons; 知道了 closes it.
		assertTrue(InviteTest.find(screen.findViewById(R.id.guide_view_one), TextView.class,
				screen.getString(R.string.publish_guide_background)).isShown());
		HomeTest.tap(screen.findViewById(R.id.guide_next_button));
		assertTrue(InviteTest.find(screen.findViewById(R.id.guide_view_two), TextView.class,
				screen.getString(R.string.publish_guide_photo_voice)).isShown());
		HomeTest.tap(screen.findViewById(R.id.guide_close_button));
		assertFalse(screen.findViewById(R.id.guide_mask_view).isShown());
		EditText edit = (EditText) screen.findViewById(R.id.publish_content_edit);
		edit.setText("   ");
		assertFalse(menu[0].getItem(0).isVisible());
		edit.setText("hello from the square");
		Map<String, Object> feed = publish(screen, menu[0]);
		assertEquals("1", feed.get("back_img_system"));
		assertEquals(2L, feed.get("feed_type"));
		assertFalse(feed.containsKey("lbs"));
		FeedItem item = listed(feed);
		assertEquals("hello from the square", item.contents[0]);
		assertEquals(1, item.backImgSystem);
	}

	@Test
	public void photoFromCameraIsCroppedAndUploaded() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		RoboMenu[] menu = { null };
		TerminalActivity screen = open(menu);
		screen.findViewById(R.id.publish_photo_button).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0);
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera app writes its JPEG where it was asked to.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", new File(photo.getPath()));
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);

		Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup();
		crop.windowFocusChanged(true);
		crop.get().findViewById(R.id.btn_confirm).performClick();
		assertTrue(crop.get().isFinishing());
		shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());

		((EditText) screen.findViewById(R.id.publish_content_edit)).setText("red");
		Map<String, Object> feed = publish(screen, menu[0]);
		String url = (String) feed.get("back_img_user");
		assertTrue(read(url).length > 0);
		assertEquals(url, listed(feed).backImgUser);
	}

	/** While set, the microphone keeps at most a second ahead of the recording time it shows, as
	 * a phone's screen keeps up with its microphone. */
	private static volatile TextView clock;

	/** The microphone: a sine tone of the given length, then nothing. */
	private static void microphone(long bytes) {
		long[] given = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				long limit = bytes;
				for (int wait = 0; clock != null && wait < 1000; wait++) {
					String shown = clock.getText().toString();
					limit = Math.min(bytes, (Integer.parseInt(shown.substring(0, 2)) * 60
							+ Integer.parseInt(shown.substring(3)) + 1) * (long) SECOND);
					if (given[0] < limit) {
						break;
					}
					SystemClock.sleep(1);
				}
				int n = (int) Math.min(size, limit - given[0]) / 2 * 2;
				for (int i = 0; i < n; i += 2) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * ((given[0] + i) / 2) / 44100.0));
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				given[0] += n;
				return n;
			}
		});
	}

	private static void touch(View button, int action) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void voiceThroughAVoiceChangerIsPublishedAsMp3() throws Exception {
		microphone(3 * SECOND);
		RoboMenu[] menu = { null };
		TerminalActivity screen = open(menu);
		screen.findViewById(R.id.publish_voice_button).performClick();
		View record = screen.findViewById(R.id.record_button);
		TextView time = (TextView) screen.findViewById(R.id.record_time);
		touch(record, MotionEvent.ACTION_DOWN);
		StandIn.await(() -> "00:03".equals(time.getText().toString()));
		touch(record, MotionEvent.ACTION_UP);
		View player = screen.findViewById(R.id.voice_player_view);
		StandIn.await(() -> player.getVisibility() == View.VISIBLE);

		// The second effect plays the whole recording through the voice changer.
		long[] played = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		((GridView) screen.findViewById(R.id.voice_filter_grid)).performItemClick(null, 1, 1);
		StandIn.await(() -> played[0] == 3 * SECOND);

		Map<String, Object> feed = publish(screen, menu[0]);
		assertEquals(1L, feed.get("feed_type"));
		assertEquals(3L, feed.get("voice_length"));
		String url = (String) feed.get("content_voice");
		byte[] mp3 = read(url);
		// An MPEG audio frame, and the ID3v1 tag the encoder ends it with.
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals("TAGVoice in BiBi", new String(mp3, mp3.length - 128, 16, "ISO-8859-1"));
		assertTrue(AudioCacheFactory.getCache(app).exists2(url));
		FeedItem item = listed(feed);
		assertEquals(url, item.voiceUrl);
		assertEquals(3, item.voiceLength);
	}

	@Test
	public void audioCacheDropsStaleDownloadsAndExpiredFiles() throws Exception {
		File dir = new File(AppMethods.getCacheDirPath("audio"));
		dir.mkdirs();
		File stale = new File(dir, "_1"), expired = new File(dir, "1"), fresh = new File(dir, "2");
		long day = 24 * 60 * 60 * 1000L;
		for (File file : new File[] { stale, expired, fresh }) {
			file.createNewFile();
		}
		stale.setLastModified(System.currentTimeMillis() - 2 * day);
		expired.setLastModified(System.currentTimeMillis() - 8 * day);
		ReflectionHelpers.setStaticField(AudioCacheFactory.class, "cacheInstance", null);
		AudioCacheFactory.getCache(app);
		StandIn.await(() -> !stale.exists() && !expired.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void recordingStopsByItselfAt90Seconds() throws Exception {
		microphone(200L * SECOND);
		RoboMenu[] menu = { null };
		TerminalActivity screen = open(menu);
		screen.findViewById(R.id.publish_voice_button).performClick();
		clock = (TextView) screen.findViewById(R.id.record_time);
		touch(screen.findViewById(R.id.record_button), MotionEvent.ACTION_DOWN);
		View player = screen.findViewById(R.id.voice_player_view);
		StandIn.await(() -> player.getVisibility() == View.VISIBLE);
		// The fed microphone runs ahead of real time, so the stop may land a second late.
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("01:3[01]"));
		assertTrue(menu[0].getItem(0).isVisible());
	}

	@Test
	public void effectFilterPassesEverySampleThroughInOrder() throws Exception {
		byte[] pcm = new byte[SECOND];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 7);
		}
		File in = new File(app.getCacheDir(), "in.pcm");
		File out = new File(app.getCacheDir(), "out.pcm");
		Files.write(in.toPath(), pcm);
		MimiApplication.loadEffects(app);
		SoundFilterHelper helper = new SoundFilterHelper(app, 4096);
		assertTrue(helper.filterFile(EffectManager.getInstance(app).getEffect("花栗鼠"), in.getPath(), out.getPath(), 0));
		assertArrayEquals(pcm, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void locationIsAttachedAndItsPlaceShownAndAPlaceNotYetFoundIsNotTakenForIt() throws Exception {
		server.publish().addPlace("00:11:22:33:44:55", 39.9042, 116.4074, "Tiananmen");
		ScanResult near = new ScanResult();
		near.BSSID = "00:11:22:33:44:55";
		near.level = -40;
		ScanResult far = new ScanResult();
		far.BSSID = "66:77:88:99:aa:bb";
		far.level = -90;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(List.of(far, near)));
		RoboMenu[] menu = { null };
		TerminalActivity screen = open(menu);
		StandIn.await(() -> LocationCache.load(app, null).isValid);
		((EditText) screen.findViewById(R.id.publish_content_edit)).setText("here");
		Map<String, Object> feed = publish(screen, menu[0]);
		assertNotNull(feed.get("lbs"));
		FeedItem item = listed(feed);
		assertEquals("Tiananmen", item.location.placeName);
		assertEquals(39.9042, item.location.latitude, 1e-4);
		assertEquals(116.4074, item.location.longitude, 1e-4);

		// Six minutes on, elsewhere: the server can't place these networks at first, so the post goes
		// without a location; the next post from there gets the place that the server then finds.
		LocationCache found = LocationCache.load(app, null);
		found.timestamp -= 6 * 60 * 1000;
		LocationCache.save(found, app);
		ScanResult there = new ScanResult();
		there.BSSID = "12:34:56:78:9a:bc";
		there.level = -50;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(List.of(there)));
		SharedPreferences located = app.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
		screen = open(menu);
		StandIn.await(() -> located.getString("old_position", "").contains(there.BSSID));
		((EditText) screen.findViewById(R.id.publish_content_edit)).setText("there");
		assertNull(publish(screen, menu[0]).get("lbs"));
		server.publish().addPlace(there.BSSID, 31.2304, 121.4737, "The Bund");
		screen = open(menu);
		// This screen's own place: a late answer to the screen before can fill the cache first.
		PublishDataModel data = ReflectionHelpers.getField(fragment(screen), "publishData");
		StandIn.await(() -> Math.abs(data.latitude - 31.2304) < 1e-3);
		((EditText) screen.findViewById(R.id.publish_content_edit)).setText("there again");
		assertEquals("The Bund", listed(publish(screen, menu[0])).location.placeName);
	}

	@Test
	public void topicsAreFoundAndPickedForAPost() throws Exception {
		server.publish().addTopic(2, "周末去哪", "weekend");
		server.publish().addTopic(2, "音乐分享", "music");
		RoboMenu[] menu = { null };
		TerminalActivity screen = open(menu);
		TopicFragment.start(screen, fragment(screen), 64732, null);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		TerminalActivity topics = Robolectric.buildActivity(TerminalActivity.class, pick).setup().get();
		ExpandableListView list = (ExpandableListView) topics.findViewById(R.id.topic_select_expandlist_view);
		StandIn.await(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		((EditText) topics.findViewById(R.id.topic_select_edit_text)).setText("音乐");
		StandIn.await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
		list.performItemClick(null, 1, 0);
		topics.findViewById(R.id.topic_select_confirm_btn).performClick();
		assertTrue(topics.isFinishing());
		assertArrayEquals(new String[] { "音乐分享" }, shadowOf(topics).getResultIntent().getStringArrayExtra("topics"));
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
