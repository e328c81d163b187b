/*
 * Flattens a BiBiSession into the fields the session list shows, sorts by them and carries them
 * through a Parcel. fromSession copies every field, keeping the enum defaults when the session's
 * value is null. writeToParcel and CREATOR must use the same field order. compareTo puts unread or
 * game-flagged sessions first, then newer ones.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;

public class SessionModel implements Parcelable, Comparable {

	public String name;// 聊天的名称
	public String sessionId;
	public String toHead; // 对方的头像
	public String toName; // 对方名字
	public int type; // 会话类型
	public String lastMsgText;
	public int unReadCount;
	/**
	 * These defaults stay when the session's value is null, and writeToParcel calls name() on
	 * them.
	 */
	public MessageDirection lastMsgDirection = MessageDirection.RECV_FROM_SERVER;
	public MessageStatus lastMsgStatus = MessageStatus.SEND_ING;
	public MessageType lastMsgType = MessageType.TEXT;
	public long lastMsgTime;

	// 草稿和草稿时间
	public String draft;
	public long draftTime;

	// 纸飞机的图片url
	public String paperPlaneImg;

	// 聊天游戏时的通知信息 0：未开启聊天游戏 1：存在聊天游戏
	public int chatGameNotify;

	public String feedJson;

	/**
	 * Reuses input when it is given, so the instance the adapter holds is updated in place;
	 * session must not be null.
	 */
	public static SessionModel fromSession(SessionModel input,
			BiBiSession session) {
		SessionModel model = input == null ? new SessionModel() : input;
		model.name = session.name;
		model.sessionId = session.sid;
		model.toHead = session.toHead;
		model.toName = session.toName;
		model.type = session.type;
		model.lastMsgText = session.lastMsgText;
		model.unReadCount = session.unReadCount;
		if (session.lastMsgDirection != null) {// 为null时保留默认值
			model.lastMsgDirection = session.lastMsgDirection;
		}
		if (session.lastMsgStatus != null) {
			model.lastMsgStatus = session.lastMsgStatus;
		}
		if (session.lastMsgType != null) {
			model.lastMsgType = session.lastMsgType;
		}
		model.lastMsgTime = session.lastMsgTime;
		model.draft = session.draft;
		model.draftTime = session.draftTime;
		model.paperPlaneImg = session.paperPlaneImg;
		model.feedJson = session.feedJson;
		// The boolean is stored as 0 or 1, the form compareTo and the parcel use.
		model.chatGameNotify = session.isChatGameNotify ? 1 : 0;
		return model;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(sessionId);
		dest.writeString(toHead);
		dest.writeString(toName);
		dest.writeInt(type);
		dest.writeString(lastMsgText);
		dest.writeInt(unReadCount);
		// Enums are written by name and read back with valueOf, so renaming a constant breaks
		// parcels already written.
		dest.writeString(lastMsgDirection.name());
		dest.writeString(lastMsgStatus.name());
		dest.writeString(lastMsgType.name());
		dest.writeLong(lastMsgTime);
		dest.writeString(draft);
		dest.writeLong(draftTime);
		// feedJson comes before paperPlaneImg here and in CREATOR; the two orders must stay the
		// same.
		dest.writeString(feedJson);
		// A null or empty URL is written as "", so it is read back as "" rather than null.
		dest.writeString(TextUtils.isEmpty(paperPlaneImg) ? "" : paperPlaneImg);// 不可能为null
		dest.writeInt(chatGameNotify);
	}

	/**
	 * 根据有无未读，有无聊天游戏通知，时间顺序排序
	 */
	@Override
	public int compareTo(Object arg0) {
		// 1.未读会话提前
		// 2.游戏提示提前
		// 3.按时间由新到旧
		SessionModel s = (SessionModel) arg0;
		// Example: this has two unread and time 100, s has none and time 500, so scale1=1,
		// scale2=0 and the result is -1, and this sorts first despite being older. With equal
		// scales, times 500 vs 100 compare as 100 to 500, giving a negative result, so newer comes
		// first.
		int scale1 = this.unReadCount > 0 || this.chatGameNotify == 1 ? 1 : 0;
		int scale2 = s.unReadCount > 0 || s.chatGameNotify == 1 ? 1 : 0;
		if (scale1 == scale2) {
			return Long.valueOf(s.lastMsgTime).compareTo(
					Long.valueOf(this.lastMsgTime));
		} else {
			return scale2 - scale1;
		}
	}

	/**
	 * A raw Creator; createFromParcel reads fields in exactly the order writeToParcel wrote them.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			SessionModel model = new SessionModel();
			model.name = source.readString();
			model.sessionId = source.readString();
			model.toHead = source.readString();
			model.toName = source.readString();
			model.type = source.readInt();
			model.lastMsgText = source.readString();
			model.unReadCount = source.readInt();
			model.lastMsgDirection = MessageDirection.valueOf(source
					.readString());
			model.lastMsgStatus = MessageStatus.valueOf(source.readString());
			model.lastMsgType = MessageType.valueOf(source.readString());
			model.lastMsgTime = source.readLong();
			model.draft = source.readString();
			model.draftTime = source.readLong();
			model.feedJson = source.readString();
			model.paperPlaneImg = source.readString();
			model.chatGameNotify = source.readInt();
			return model;
		}

		@Override
		public Object[] newArray(int size) {
			return new SessionModel[size];
		}
	};

}
