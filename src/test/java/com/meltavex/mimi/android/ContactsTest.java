/*
 * Checks the address-book upload and the contact observer against a test ContentProvider
 * registered under the contacts authority. Contacts keeps a static list of rows that the tests
 * fill and setUp clears. Its add also fires a change on Phone.CONTENT_URI. The upload test runs
 * ReadContactsService and reads the outcome from the server and from the
 * UploadContactsService.over broadcast. The observer tests watch which services
 * ContactObserverService starts, through the shadow application's queue of started services.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.meltavex.mimi.android.service.ContactObserverService;
import com.meltavex.mimi.android.utils.ReadContactsService;
import com.meltavex.stub.ApiServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Uploading the address book, read from a contacts provider that the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The phone's contacts provider: one row per number (contact id, name, number), also found by number; each contact has a photo. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the registered provider and the tests share one list; each row holds contact
		 * id, display name and number.
		 */
		static final List<String[]> rows = new ArrayList<>();

		static void add(String name, String number) {
			// The id is the 1-based position, so ids stay unique only while rows are only
			// appended.
			rows.add(new String[] { String.valueOf(rows.size() + 1), name, number });
			RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Without a projection the three phone columns are returned.
			String[] columns = projection != null ? projection : new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
			MatrixCursor cursor = new MatrixCursor(columns);
			// A photo query gets a single row holding a freshly encoded 4x4 PNG, placed in the
			// first column whatever it is named.
			if (uri.getPath().endsWith("/photo")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				try {
					ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				cursor.addRow(new Object[] { png.toByteArray() });
			}
			boolean byNumber = uri.getPath().startsWith("/data/phones/filter/");
			// Only /data/phones paths see rows; any other path, a photo path included, gets no
			// contact rows.
			for (String[] row : uri.getPath().startsWith("/data/phones") ? rows : new ArrayList<String[]>()) {
				// A filter query compares numbers with every non-digit stripped from both sides,
				// so "138 0000 0041" and "13800000041" both become 13800000041.
				if (byNumber && !row[2].replaceAll("\\D", "").equals(uri.getLastPathSegment().replaceAll("\\D", ""))) {
					continue;
				}
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// Columns other than the three known ones are left null.
					values[i] = columns[i].equals(Phone.CONTACT_ID) ? row[0] : columns[i].equals(Phone.DISPLAY_NAME) ? row[1]
							: columns[i].equals(Phone.NUMBER) ? row[2] : null;
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ApiServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// The rows are static, so clearing them keeps one test's contacts out of the next.
		Contacts.rows.clear();
		// Registering under ContactsContract.AUTHORITY makes the app's Phone and Contacts URIs
		// resolve to this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void addressBookIsUploadedAndAnnounced() throws Exception {
		BindTest.signedIn(server, "13800000031");
		Contacts.add("Alice", "138 0000 0041");
		// Spaces, a country prefix, dashes and quotes exercise how numbers and names are
		// normalised; the expected map below shows the uploaded forms.
		Contacts.add("Bob \"B\"", "+86 139-0000-0042");
		List<Intent> over = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				over.add(intent);
			}
		}, new IntentFilter("com.meltavex.mobile.android.utils.UploadContactsService.over"));

		// FROM and FEED_ITEM are echoed back in the over broadcast and checked below.
		Intent start = new Intent(app, ReadContactsService.class).putExtra("FROM", "FROM_FEED")
				.putExtra("FEED_ITEM", "FEED_ITEM");
		Robolectric.buildService(ReadContactsService.class, start).create().startCommand(0, 1);
		StandIn.await(() -> !over.isEmpty());

		// CODE 0 is expected; -1 is only the fallback when the extra is missing.
		assertEquals(0, over.get(0).getIntExtra("CODE", -1));
		assertEquals("FROM_FEED", over.get(0).getStringExtra("FROM"));
		assertEquals("FEED_ITEM", over.get(0).getStringExtra("FEED_ITEM"));
		// Map.equals ignores order, so the LinkedHashMap only keeps the listing readable.
		Map<String, String> book = new LinkedHashMap<>();
		book.put("13800000041", "Alice");
		book.put("13900000042", "Bob \"B\"");
		assertEquals(book, server.addressBook("13800000031"));
	}

	private static String nextStarted(ShadowApplication shadow) {
		// Takes the next started service off the queue, so each call consumes one entry; null when
		// none remain.
		Intent next = shadow.getNextStartedService();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void observerUploadsOncePerChange() throws Exception {
		Contacts.add("Alice", "13800000051");
		ShadowApplication shadow = shadowOf(app);
		Robolectric.buildService(ContactObserverService.class,
				new Intent().putExtra("is_manual_start", true)).create().startCommand(0, 1);
		// the caller uploads the book as it is; the observer does not upload it again
		app.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
		// idle runs the observer's callback on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(shadow));

		Contacts.add("Bob", "13900000052");
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// Two change notices for one edit must start the upload once, which the null from the
		// second nextStarted confirms.
		app.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ReadContactsService.class.getName(), nextStarted(shadow));
		assertNull(nextStarted(shadow));
	}

	@Test
	public void restartedObserverUploadsOnlyWhatChangedMeanwhile() throws Exception {
		Contacts.add("Alice", "13800000061");
		ShadowApplication shadow = shadowOf(app);
		Robolectric.buildService(ContactObserverService.class,
				new Intent().putExtra("is_manual_start", true)).create().startCommand(0, 1).destroy();
		// restarted by the system (no intent) with the book unchanged, then changed
		Robolectric.buildService(ContactObserverService.class, null).create().startCommand(0, 2).destroy();
		assertNull(nextStarted(shadow));
		// Added straight to the rows without notifyChange, so only the restart can notice the
		// change.
		Contacts.rows.add(new String[] { "3", "Carol", "13700000063" });
		Robolectric.buildService(ContactObserverService.class, null).create().startCommand(0, 3);
		assertEquals(ReadContactsService.class.getName(), nextStarted(shadow));
		assertNull(nextStarted(shadow));
	}
}
