/*
 * Stand-in for the download server that VersionUpgrade and ApkUtil reach (outside the app's backend):
 * under apk/ it answers plain bodies, no envelope. GET apk/version.json?appId=N gives the version row
 * of table version as a plain JSON object (versionCode, versionName, forced, desc, url; a url with no
 * scheme is taken as a path on this server); POST apk/NAME stores the raw body as the file NAME
 * (table apkFile) and answers {name, size}; GET apk/NAME gives that file's bytes, else the file kept
 * beside the seed file (stubs/server/apk/GardenService.apk, a small stand-in package), 404 if none.
 */
package com.galrezo.gardenservice.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class Packages {

	static void register(StandInServer s) {
		Data d = s.data;
		s.raw("apk/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/apk/".length());
			byte[] body = StandInServer.readAll(ex.getRequestBody());
			byte[] answer = null;
			String type = "application/json; charset=UTF-8";
			synchronized (d) {
				if (name.equals("version.json")) {
					Map<String, Object> v = d.find("version", "appId", query(ex, "appId"));
					if (v != null) {
						Map<String, Object> out = Data.pick(v, "versionCode", "versionName", "forced", "desc", "url");
						String url = String.valueOf(v.get("url"));
						if (!url.contains("://")) {
							out.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + url);
						}
						answer = json(out);
					}
				} else if (ex.getRequestMethod().equals("POST")) {
					Map<String, Object> file = d.find("apkFile", "name", name);
					if (file == null) {
						file = d.insert("apkFile", null, Data.row("name", name));
					}
					file.put("bytes", body);
					answer = json(Data.row("name", name, "size", body.length));
				} else {
					Map<String, Object> file = d.find("apkFile", "name", name);
					answer = file != null ? (byte[]) file.get("bytes") : s.file("apk/" + name);
					type = "application/vnd.android.package-archive";
				}
			}
			StandInServer.send(ex, type, answer);
		});
	}

	private static String query(HttpExchange ex, String key) {
		String q = ex.getRequestURI().getQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return null;
	}

	private static byte[] json(Object o) {
		return new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
	}
}
