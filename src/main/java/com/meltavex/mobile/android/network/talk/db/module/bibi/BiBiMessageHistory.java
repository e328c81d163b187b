/*
 * Maps one chat_message row and converts between it and the XMPP Message node. Incoming nodes pass
 * through getModulesFromNode, which builds a template from the node header and clones it once per
 * rich body child; getMessageNode goes the other way for sending. Save hooks tie rows to sessions:
 * before save an unsent outgoing message borrows the session's highest local key, and after save
 * the owning BiBiSession summary is refreshed.
 */
package com.meltavex.mobile.android.network.talk.db.module.bibi;

import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Column;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Table;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Img;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;
import com.meltavex.mobile.android.network.talk.xmpp.node.RichBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table("chat_message")
public final class BiBiMessageHistory extends Model {

	@Column(value = "time_stamp", notNull = true)
	public long timeStamp = System.currentTimeMillis();
	/**
	 * Default is a nanoTime string; postProcessMessage replaces it with the rich body's localId
	 * when the node carries one.
	 */
	@Column("local_id")
	public String localId = String.valueOf(System.nanoTime());
	@Column("data0")
	public String data0;
	@Column("playtime")
	public Integer playTime=0;
	/**
	 * Stays -1 until a key is set; onBeginSave fills it for outgoing messages that have none.
	 */
	@Column("msg_key")
	public long msgKey = -1;

	@Column("data1")
	public String data1;
	@Column("data2")
	public String data2;
	@Column("data3")
	public String data3;
	@Column("data4")
	public String data4;
	@Column("data5")
	public String data5;
	@Column("data6")
	public String data6;
	@Column(value = "sid", notNull = true)
	public String sessionId = null;
	@Column("num0")
	public int num0;
	@Column("num1")
	public int num1;
	@Column("last_msg_key")
	public long lastMsgKey = 0;
	@Column("stype")
	public Integer stype;
	@Column("legal")
	public Integer legal;

	@Column(value = "type", notNull = true)
	public MessageType type;
	@Column(value = "direction", notNull = true)
	public MessageDirection direction;
	@Column("status")
	public MessageStatus status;

	public BiBiMessageHistory() {
	}

	/**
	 * Yields one row per rich body child, sorted first; with no children a single row takes the
	 * plain body text, or an unsupported notice as INFO when that text is empty. A child that
	 * parseRichBody rejects still yields a row, filled the same way.
	 */
	public static List getModulesFromNode(Message message) {
		List list = new ArrayList();
		BiBiMessageHistory msg = getTemplateFromNode(message);
		if (msg == null) {
			return list;
		}
		List childs = message.richBody.mChilds;
		if (childs == null || childs.isEmpty()) {
			BiBiMessageHistory msgTmp = msg.clone();
			list.add(msgTmp);
			msgTmp.postProcessMessage(message, msg);
			msgTmp.setUnknownMessage(message);
			return list;
		} else {
			message.richBody.sortChilds();
			Iterator iterator = childs.iterator();
			while (iterator.hasNext()) {
				BiBiMessageHistory msgTmp = msg.clone();
				list.add(msgTmp);
				msgTmp.postProcessMessage(message, msg);
				XMPPNode x = (XMPPNode) iterator.next();
				if (!parseRichBody(msgTmp, x, message)) {
					msgTmp.setUnknownMessage(message);
				}
			}
			return list;
		}
	}

	private void postProcessMessage(Message node,
			BiBiMessageHistory originalMessage) {
		this.localId = (node.richBody.localId == null) ? localId
				: node.richBody.localId;
		// Long.parseLong throws NumberFormatException if either key string is null or not a
		// number, so a node without keys fails the whole conversion.
		this.lastMsgKey=Long.parseLong(node.lastMsgkey);
		this.msgKey=Long.parseLong(node.msgkey);
		
	}

	public static BiBiMessageHistory getTemplateFromNode(Message node) {
		BiBiMessageHistory msg = new BiBiMessageHistory();
		String sessionId = node.sid;
		// An empty time falls back to now; identity 1 marks our own message, anything else is
		// received.
		long timeStamp = (TextUtils.isEmpty(node.time)) ? System
				.currentTimeMillis() : Long.parseLong(node.time);
		// Integer.valueOf throws on a missing or non-numeric stype, identity or legal.
		int stype = Integer.valueOf(node.stype);
		int identity = Integer.valueOf(node.identity);
		int legal = Integer.valueOf(node.legal);

		MessageDirection direction = (identity == 1) ? MessageDirection.SEND_TO_SERVER
				: MessageDirection.RECV_FROM_SERVER;

		msg.sessionId = sessionId;
		msg.direction = direction;
		msg.status = MessageStatus.SEND_SUCCESS;
		msg.timeStamp = timeStamp;
		msg.stype = stype;
		msg.legal = legal;
		return msg;
	}

	private void setUnknownMessage(Message node) {
		if (node == null || node.body == null || node.body.text == null
				|| TextUtils.isEmpty(node.body.text.getValue())) {
			this.data0 = TalkManager.getString(R.string.chat_msg_unsupported);
			this.type = MessageType.INFO;
		} else {
			this.data0 = node.body.text.getValue();
			this.type = MessageType.OTHER;
		}
	}

	/**
	 * Returns false for anything but dialog font text or dialog images, leaving msg untouched so
	 * the caller can mark it unknown.
	 */
	public static boolean parseRichBody(BiBiMessageHistory msg,
			XMPPNode richBody, Message message) {
		boolean ret = true;
		String name = richBody.getNodeName();
		String type = message.richBody.type;

		Img img;
		// stype为2的dialog文字作为提示信息
		if (msg.stype == 2 && "font".equals(name) && "dialog".equals(type)) {
			msg.type = MessageType.INFO;
			msg.data0 = richBody.getValue();
			// 普通文字消息 type:dialog
		} else if ("font".equals(name) && "dialog".equals(type)) {
			msg.type = MessageType.TEXT;
			msg.data0 = richBody.getValue();
		} else if ("img".equals(name)) {
			img = (Img) richBody;
			if ("dialog".equals(type)) {
				msg.type = MessageType.IMAGE;
				msg.data0 = img.headSrc;
				msg.data1 = img.originalSrc;
				// Dimensions are kept only when both are non-empty digit strings: width "640" with
				// height "" stores 0 by 0.
				if (TextUtils.isEmpty(img.width)|| TextUtils.isEmpty(img.height) || !TextUtils.isDigitsOnly(img.width)
						|| !TextUtils.isDigitsOnly(img.height)) {
					msg.num0 = msg.num1 = 0;
				} else {
					msg.num0 = Integer.parseInt(img.width);
					msg.num1 = Integer.parseInt(img.height);
				}
				msg.data6=img.imageType;
			} else {
				ret = false;
			}

		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Unlike clone, clears the id so the copy is not linked to this row's id.
	 */
	public final BiBiMessageHistory copy() {
		BiBiMessageHistory retCopy = null;
		try {
			retCopy = (BiBiMessageHistory) super.clone();
			retCopy.setId(null);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return retCopy;
	}

	@Override
	public final BiBiMessageHistory clone() {
		BiBiMessageHistory retCopy = null;
		try {
			retCopy = (BiBiMessageHistory) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return retCopy;
	}

	public final Message getMessageNode() {
		return getMessageNode(false);
	}

	public final Message getMessageNode(boolean needRetry) {
		Message node = new Message();
		node.from =  String.format("%d@%s",
				TalkManager.INSTANCE.getUserId(),
				"im.example");
		node.to ="";
		node.sid = this.sessionId;
		node.type = "chat";
		node.fname = "";
		node.stype = "1";
		node.identity = "1";
		if (needRetry) {
			node.retry = "1";
		}
		node.richBody = new RichBody();
		node.richBody.localId = this.localId;
		Img img;
		XMPPNode font;
		// IMAGE becomes an img child with its size as strings; every other type is sent as a font
		// child holding data0.
		switch (this.type) {
		case IMAGE:
			img = new Img();
			img.headSrc = this.data0;
			img.originalSrc = this.data1;
			img.width = String.valueOf(this.num0);
			img.height = String.valueOf(this.num1);
			node.richBody.imgs.add(img);
			break;
		default:
			font = new XMPPNode("font");
			font.setValue(this.data0);
			node.richBody.fonts.add(font);
		}
		node.richBody.type = this.type.getRichbodyType();
		return node;
	}

	@Override
	public final void onAfterSave(boolean isNew) {
		super.onAfterSave(isNew);
		// Runs after every save of this message, so the session preview follows each insert or
		// update.
		BiBiSession.updateSession(this);
	}

	@Override
	public final void onBeginSave(boolean isNew) {
		super.onBeginSave(isNew);
		// Only outgoing messages without a server key that are sending or failed get the session's
		// current maximum msg_key, so they sort after the messages already stored; other statuses
		// keep their key.
		if (direction == MessageDirection.SEND_TO_SERVER
				&& msgKey <= 0) {
			switch (status) {
			case SEND_ING:
			case SEND_FAILED:
				msgKey = BiBiTalkDAO.getLocalMaxMsgId(sessionId) ;
				lastMsgKey = msgKey;
				break;

			}
		}
	}

}
