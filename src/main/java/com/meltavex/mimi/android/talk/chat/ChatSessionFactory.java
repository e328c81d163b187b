package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionFactory {

	/**
	 * 创建Sessions
	 * @param array
	 * @return List<BiBiSession>
	 */
	public static List createSessions(JsonArray array) {
		List list = new ArrayList();
		if (array != null && array.size() > 0) {
			JsonObject[] jsArray = new JsonObject[array.size()];
			array.copyInto(jsArray);
			for (JsonObject js : jsArray) {
				BiBiSession cs = createSession(js);
				if (cs != null) {
					list.add(cs);
				}
			}
		}
		return list;
	}
	
	/**
	 * Null in gives null out. The five base keys are always read; optional keys are copied only
	 * when present, otherwise those fields keep their defaults.
	 */
	public static BiBiSession createSession(JsonObject obj){
		BiBiSession cs = null;
		if (obj != null) {
			cs = new BiBiSession();

			cs.sid = obj.getString("session_id");
			cs.name = obj.getString("session_name");
			cs.toHead = obj.getString("photo");
			cs.toName = obj.getString("nick_name");
			// The number is narrowed to int.
			cs.type = (int) obj.getNum("type");

			if (obj.containsKey("feed")) {
				JsonObject feedObject = obj.getJsonObject("feed");
				cs.feedJson = feedObject.toJsonString();
			}

			if (obj.containsKey("message")) {
				cs.firstMessage = obj.getString("message");
			}

			if (obj.containsKey("feedUrl")) {
				cs.paperPlaneImg = obj.getString("feedUrl");
			}

			if (obj.containsKey("message_key")) {
				cs.lastMsgKey = obj.getNum("message_key");
			}

			if (obj.containsKey("meta")) {
				cs.meta = obj.getString("meta");
			}
		}
		return cs;
	}
}
