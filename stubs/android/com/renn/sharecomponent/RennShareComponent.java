// Stand-in for the Renren share SDK's RennShareComponent: keeps the last message for tests and reports it sent; the listener has the obfuscated names the app implements.
package com.renn.sharecomponent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RennShareComponent {
	public interface SendMessageListener {
		/** Failed. */
		void a(ShareMessageError error);

		void i();

		void j();
	}

	/** A link shared to the Renren feed, or to Renren chat when toTalk. */
	public static class ShareMessage {
		public String title, description, url;
		public byte[] thumbData;
		public boolean toTalk;
	}

	public static ShareMessage lastMessage;
	private static RennShareComponent instance;
	private SendMessageListener listener;

	public static synchronized RennShareComponent getInstance(Context context) {
		if (instance == null) {
			instance = new RennShareComponent();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
	}

	public void setSendMessageListener(SendMessageListener listener) {
		this.listener = listener;
	}

	/** Sent: listener.i() follows on the main thread. */
	public void sendMessage(ShareMessage message) {
		// Nothing reaches Renren, unlike the SDK: the message is only kept in lastMessage, and
		// success always follows, with no path that ends in a failure.
		lastMessage = message;
		final SendMessageListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.i();
				}
			}
		});
	}
}
