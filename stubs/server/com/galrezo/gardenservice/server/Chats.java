/*
 * Stand-in backend, part: messages between accounts (table message: who wrote to whom, when) and the
 * "call me" requests (table callRequest) that the real backend turns into a phone call; the stand-in
 * only records them.
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Chats {

	static void register(StandInServer s) {
		Data d = s.data;
		// the newest message from each account that wrote to the user, newest first
		s.on("message/latest.json", r -> {
			Object me = r.user().get("uid");
			List<Map<String, Object>> latest = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			List<Map<String, Object>> all = d.table("message");
			for (int i = all.size() - 1; i >= 0; i--) {
				Map<String, Object> m = all.get(i);
				if (Data.same(m.get("toUid"), me) && seen.add(String.valueOf(m.get("fromUid")))) {
					latest.add(view(d, m));
				}
			}
			return latest;
		});
		// the conversation with toUid, newest first, a page of pagesize; past the end the result is ""
		s.on("message/list2.json", r -> {
			Object me = r.user().get("uid");
			Long other = number(r, "toUid");
			int page = number(r, "curPage").intValue();
			int size = number(r, "pagesize").intValue();
			if (page < 1 || size < 1) {
				throw new Fail(-501, "参数错误: curPage");
			}
			List<Map<String, Object>> talk = new ArrayList<>();
			List<Map<String, Object>> all = d.table("message");
			for (int i = all.size() - 1; i >= 0; i--) {
				Map<String, Object> m = all.get(i);
				if (Data.same(m.get("fromUid"), me) && Data.same(m.get("toUid"), other)
						|| Data.same(m.get("fromUid"), other) && Data.same(m.get("toUid"), me)) {
					talk.add(view(d, m));
				}
			}
			int from = (page - 1) * size;
			return from >= talk.size() ? "" : talk.subList(from, Math.min(talk.size(), from + size));
		});
		s.on("message/send.json", r -> {
			Map<String, Object> user = r.user();
			Map<String, Object> m = d.insert("message", "messageId", Data.row("fromUid", user.get("uid"), "toUid",
					number(r, "toUid"), "content", r.need("content"), "postTime", now()));
			return view(d, m);
		});
		// shopId is the page's account: a shop, a site, a consultant or a neighbour. The app logs the
		// result before it looks at the code, so a refusal carries its message as the result too.
		s.on("message/call/send.json", r -> {
			try {
				Map<String, Object> user = r.user();
				return d.insert("callRequest", "callId", Data.row("uid", user.get("uid"), "phoneNumber",
						user.get("phoneNumber"), "shopId", number(r, "shopId"), "time", now()));
			} catch (Fail f) {
				f.result = f.getMessage();
				throw f;
			}
		});
	}

	/** What the app reads of a message (model Content), the sender's name and avatar from its account. */
	private static Map<String, Object> view(Data d, Map<String, Object> m) {
		Map<String, Object> v = Data.pick(m, "fromUid", "toUid", "content", "postTime");
		Map<String, Object> from = d.find("user", "uid", m.get("fromUid"));
		if (from != null) {
			v.put("fromUsername", from.get("nickname") != null ? from.get("nickname") : from.get("phoneNumber"));
			v.put("fromUserAvatar", from.get("profileImage"));
		}
		return v;
	}

	private static Long number(StandInServer.Request r, String name) throws Fail {
		try {
			return Long.valueOf(r.need(name));
		} catch (NumberFormatException e) {
			throw new Fail(-501, "参数错误: " + name);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
