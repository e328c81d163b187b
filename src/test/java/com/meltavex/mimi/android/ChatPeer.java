/*
 * A test helper that plays the other side of a chat: it registers a second user through the app's
 * own ServiceProvider calls, then logs that user in over a raw line-based socket to the
 * ApiServer's chat port. It can also point the app's chat setting at a port and sign the app in,
 * and pair() combines the two into a new session that no chat page observes. A ChatPeer writes
 * stanza lines with send and chat and reads them with readUntil; close ends the socket.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.meltavex.mimi.android.app.MimiApplication;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.stub.ApiServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the other side of a chat, a second user of the stand-in on a raw chat socket; and
 * the app's own sign-in with its chat server setting.
 */
final class ChatPeer implements AutoCloseable {

	final long userId;
	/**
	 * Set by pair() to the session created between the app's user and this peer.
	 */
	String sid;
	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;
	/**
	 * Counts the messages this peer has sent, giving each one its own localId.
	 */
	private int localId;

	private ChatPeer(int port, long userId, String token) throws IOException {
		this.userId = userId;
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		// Any read that waits 10 s throws, so readUntil fails instead of hanging.
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		send("<login uid=\"" + userId + "\" token=\"" + token + "\" login_type='1'/>");
		// The constructor returns only after the server answered this exact login line, so a
		// returned peer is already logged in.
		assertEquals("<login status=\"ok\"/>", in.readLine());
	}

	/** Registers a user through the app's API calls (the app stays signed out) and logs it in to chat. */
	static ChatPeer register(ApiServer server, String phone) throws Exception {
		// No callback: the test only needs the server to issue a code, which it waits for on the
		// next line.
		ServiceProvider.getVerifyCode(phone, null);
		StandIn.await(() -> server.verifyCode(phone) != null);
		JsonObject[] reply = { null };
		ServiceProvider.register(phone, "secret", (request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		// The register reply supplies both the user id and the secret_key used as the chat login
		// token.
		return new ChatPeer(server.talk().port(), reply[0].getLong("user_id"), reply[0].getString("secret_key"));
	}

	/** Sets the app's chat server setting to the port, then makes an account and signs in. */
	static void signInApp(ApiServer server, int talkPort, String phone) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so initTalk on the next line already reads the new host and
		// port.
		app.getSharedPreferences("set_ip", Context.MODE_PRIVATE).edit().putString("talk_host", "127.0.0.1")
				.putInt("talk_port", talkPort).commit();
		MimiApplication.initTalk(app);
		StandIn.signIn(server, phone);
		// Returns only once the app's chat connection is up.
		StandIn.await(ConnectionManager::isConnected);
	}

	/** The app signed in as me with its chat connection, and other as a peer in a new session with it,
	 * with no chat page observing the session. Returns the peer; its session is sid. */
	static ChatPeer pair(ApiServer server, String me, String other) throws Exception {
		ChatPeer peer = register(server, other);
		signInApp(server, server.talk().port(), me);
		peer.sid = server.talk().createSession(UserInfo.getInstance().getUserId(), peer.userId);
		// Without an observer, messages in the session are handled as if no chat page were open.
		ChatMessageManager.getInstance().unregisterObserver(peer.sid);
		return peer;
	}

	void send(String line) throws IOException {
		out.write(line + "\n");
		out.flush();
	}

	/** Sends a text message in the session as the app's protocol writes it. */
	void chat(String sid, String text) throws IOException {
		send("<message from=\"" + userId + "@im.example\" to=\"\" sid=\"" + sid
				+ "\" type=\"chat\" fname=\"\" stype=\"1\" identity=\"1\"><richbody localId=\"p" + (++localId)
				+ "\" type=\"dialog\"><font>" + text + "</font></richbody></message>");
	}

	/** The next line that contains the text; fails after 10 s. */
	String readUntil(String text) throws IOException {
		// Lines that do not contain the text are read and thrown away; a silent socket throws
		// after the 10 s timeout.
		for (String line; (line = in.readLine()) != null;) {
			if (line.contains(text)) {
				return line;
			}
		}
		fail("connection closed before " + text);
		// Never reached, because fail throws; it is there only because the method must return a
		// value.
		return null;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
