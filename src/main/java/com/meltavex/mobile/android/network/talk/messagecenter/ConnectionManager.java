/*
 * Keeps one chat connection alive on a background thread. setServer records the address, and start
 * spawns the loop that connects, logs in and reads stanzas until the socket closes. The loop then
 * waits and tries again for as long as it is still the current thread. stop and clearConnection
 * end a session by closing the socket, which makes the blocking read fail. The writer field
 * doubles as the logged-in flag: it is set only after the server's ok reply and cleared when a
 * session ends, so send and isConnected refuse work in between.
 */
package com.meltavex.mobile.android.network.talk.messagecenter;

import android.content.Context;
import android.net.NetworkInfo;

import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.utils.L;
import com.meltavex.mobile.android.network.talk.xmpp.StanzaReader;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the chat server. The protocol:
 * <ul>
 * <li>TCP to the host and port given to setServer (nothing is contacted before that). Each stanza is
 * one line of UTF-8 XML ending in "\n"; text and attribute values escape &amp; &lt; &gt; " CR LF.</li>
 * <li>Login, the client's first line: {@code <login uid="{userId}" token="{secret key}" login_type='1'/>}
 * (login_type 2 on the logins after the first successful one since TalkManager.initUser). The server
 * answers {@code <login status="ok"/>}, or anything else and closes. After that both sides send stanzas.</li>
 * <li>Each stanza from the server is dispatched together with its direct children, so a push can be
 * {@code <message type="push"><body type="pushcommon"><pushMessage>{json}</pushMessage></body></message>}
 * and a game {@code <message type="game"><game gameId sid type gameOwner status sendTime replyTime
 * playState><gameBody><question><font>..</font></question>..</gameBody></game></message>}.</li>
 * <li>Chat: the client sends {@code <message from="{uid}@im.example" to="" sid type="chat" fname="" stype="1"
 * identity="1" [retry="n"]><richbody localId type="dialog"><font>text</font> or <img headSrc originalSrc
 * width height/></richbody></message>}. The server acks it to the sender with the same message plus
 * ack="1", msgkey, lastMsgkey (the key before it in the session), time (ms) and legal (1 = accepted);
 * msgkey="0" and a {@code <error>reason</error>} in the richbody when refused. It delivers it to the
 * other members with ack="0", identity="0" (identity="1" to the sender's other devices), the keys,
 * time, legal, and a {@code <body><text>plain text</text></body>}. Children of a richbody may carry
 * index="n" to give their order.</li>
 * <li>Lost messages: {@code <iq id from to="" type="get"><query xmlns="http://talk.example/lostmsgs"><item
 * id="{sid}" msgId="{local max key}" localMaxMsgId="{server key}" count="15"/></query></iq>}; the answer is
 * {@code <iq id="{same id}" type="result"><query><item><message ../></item>..</query></iq>} or type="error".</li>
 * <li>An unanswered request is sent again after 15 s, twice at most (ResponsableNodeMessage).</li>
 * </ul>
 */
public final class ConnectionManager {
    /**
     * Milliseconds allowed for the TCP connect before it fails and the loop waits to retry.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Pause in milliseconds between the end of one session and the next attempt; a refused login
     * waits this long too.
     */
    private static final long RECONNECT_DELAY = 5000;

    private static String host;
    private static int port;
    /**
     * The running loop's thread. Once this field no longer holds that thread, runConnection leaves
     * its loop.
     */
    private static volatile Thread thread;
    private static volatile Socket socket;
    /**
     * Non-null only while a session is logged in. send writes through it and synchronizes on it,
     * so two stanzas never interleave.
     */
    private static volatile Writer writer;

    /**
     * Sets where start() connects.
     */
    public static synchronized void setServer(String serverHost, int serverPort) {
        host = serverHost;
        port = serverPort;
    }

    /**
     * Connects and logs in on a thread of its own, reconnecting until stop(). Does nothing without
     * a server or a user.
     */
    public static synchronized void start() {
        // Prevents a second loop while one runs; a user id of 0 counts as no user.
        if (thread != null || host == null || TalkManager.INSTANCE.getUserId() == 0) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "talk-connection");
        thread.start();
    }

    public static synchronized void stop() {
        // The field is cleared before the socket is closed, so the failing read finds the loop no
        // longer current and it exits instead of reconnecting. interrupt wakes it from the
        // reconnect sleep.
        Thread t = thread;
        thread = null;
        clearConnection();
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Drops the current connection; a started manager connects again.
     */
    public static void clearConnection() {
        // Closing the socket makes readLine on the loop thread throw. The loop then clears writer
        // and, if still current, reconnects after RECONNECT_DELAY. Close failures are ignored.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean isConnected() {
        return writer != null;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile data, 16 mobile data through a WAP access point.
     */
    public static int getNetworkType(NetworkInfo mobile, NetworkInfo wifi, Context context) {
        // Wi-Fi wins when both are connected. A connected mobile network whose extra info contains
        // wap in any case gives 16; with null extra info it gives 2.
        if (wifi != null && wifi.isConnected()) {
            return 1;
        }
        if (mobile != null && mobile.isConnected()) {
            String apn = mobile.getExtraInfo();
            return apn != null && apn.toLowerCase().contains("wap") ? 16 : 2;
        }
        return 0;
    }

    /**
     * Writes one stanza; false when not logged in or the write fails.
     */
    public static boolean send(String xml) {
        // Read once into a local, so a session ending mid-call cannot null it between the check
        // and the write.
        Writer w = writer;
        if (w == null) {
            return false;
        }
        try {
            synchronized (w) {
                // The newline ends the stanza, since each side reads one stanza per line.
                w.write(xml + "\n");
                w.flush();
            }
            return true;
        } catch (IOException e) {
            // A failed write drops the session so the loop reconnects.
            clearConnection();
            return false;
        }
    }

    private static void runConnection() {
        Thread self = Thread.currentThread();
        // The loop ends once stop or a later start has replaced this thread.
        while (thread == self) {
            Socket s = new Socket();
            try {
                // Published before connect so that clearConnection can abort a connect in
                // progress; the check below catches a stop that came just before.
                socket = s;
                if (thread != self) {
                    break;
                }
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                readStanzas(s);
            } catch (Exception e) {
                L.e("talk connection: %s", e);
            } finally {
                // However the session ended, send stops writing before the socket is closed.
                writer = null;
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            try {
                // Also reached after a refused login, so refused logins are retried every 5 s. An
                // interrupt from stop ends the loop here.
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private static void readStanzas(Socket s) throws Exception {
        // Both directions are UTF-8; this reader and writer live only as long as this socket.
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
        TalkManager talk = TalkManager.INSTANCE;
        // The token is escaped as an attribute value; the login type attribute text comes from
        // TalkManager.
        out.write("<login uid=\"" + talk.getUserId() + "\" token=\"" + XMPPNode.escape(talk.getAccessToken()) + "\""
                + TalkManager.getLoginTypeParam() + "/>\n");
        out.flush();
        String line = in.readLine();
        XMPPNode reply = line == null ? null : StanzaReader.parse(line);
        // A closed stream, a different element, or any status other than ok all end the session as
        // a refused login.
        if (reply == null || !"login".equals(reply.getNodeName()) || !"ok".equals(reply.getAttribute("status"))) {
            throw new IOException("login refused: " + line);
        }
        // Set only after an ok reply, and before writer is published, so send works only on a
        // logged-in session.
        TalkManager.loginTypeFlag = true;
        writer = out;
        // Blank lines are skipped. A line that fails to parse or dispatch is logged and the
        // session carries on.
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0) {
                continue;
            }
            try {
                StanzaReader.dispatch(StanzaReader.parse(line));
            } catch (Exception e) {
                L.e("bad stanza %s: %s", line, e);
            }
        }
    }
}
