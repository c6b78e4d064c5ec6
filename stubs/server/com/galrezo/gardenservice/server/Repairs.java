/*
 * Stand-in backend, part: uploaded attachments (table attachment, the file's bytes kept with the row
 * and served at its fileUrl, upload/ID/NAME)
 * and the consultations, repair requests and complaints sent to the property (table serviceFeedback),
 * each with the list of its pictures' fileUrls.
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Repairs {

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("attachment/upload.json", r -> {
			Map<String, Object> user = r.user();
			byte[] bytes = r.files.get("file");
			if (bytes == null || bytes.length == 0) {
				throw new Fail(-501, "参数错误: file");
			}
			Map<String, Object> a = d.insert("attachment", "attachmentId", Data.row("uid", user.get("uid"), "fileName",
					r.get("file"), "fileSize", (long) bytes.length, "bytes", bytes));
			a.put("fileUrl", "upload/" + a.get("attachmentId") + "/" + r.get("file"));
			return Data.pick(a, "attachmentId", "fileUrl", "fileName", "fileSize");
		});
		s.raw("upload/", ex -> {
			Map<String, Object> a;
			synchronized (d) {
				a = d.find("attachment", "attachmentId", ex.getRequestURI().getPath().split("/")[2]);
			}
			StandInServer.send(ex, "application/octet-stream", a == null ? null : (byte[]) a.get("bytes"));
		});
		feedback(s, "consult", "1");
		feedback(s, "repair", "1", "2");
		feedback(s, "complain", "1", "2");
	}

	/** feedback/kind/add.json: content, type (one of types) and picList, the user's own uploads. */
	private static void feedback(StandInServer s, String kind, String... types) {
		Data d = s.data;
		s.on("feedback/" + kind + "/add.json", r -> {
			Map<String, Object> user = r.user();
			String content = r.need("content");
			if (!Arrays.asList(types).contains(r.need("type"))) {
				throw new Fail(-501, "参数错误: type");
			}
			List<String> pictures = new ArrayList<>();
			if (r.get("picList") != null) {
				Map<?, ?>[] list;
				try {
					list = new Gson().fromJson(r.get("picList"), Map[].class);
				} catch (JsonParseException e) {
					throw new Fail(-501, "参数错误: picList");
				}
				for (Map<?, ?> picture : list == null ? new Map<?, ?>[0] : list) {
					Map<String, Object> a = d.find("attachment", "fileUrl", picture.get("fileUrl"));
					if (a == null || !Data.same(a.get("uid"), user.get("uid"))) {
						throw new Fail(-501, "附件不存在: " + picture.get("fileUrl"));
					}
					pictures.add((String) a.get("fileUrl"));
				}
			}
			d.insert("serviceFeedback", "feedbackId", Data.row("uid", user.get("uid"), "kind", kind, "type",
					Data.value(r.get("type")), "content", content, "picList", pictures, "postTime", Chats.now()));
			return null;
		});
	}
}
