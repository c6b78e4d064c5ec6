/*
 * Stand-in backend, part: accounts (SMS codes, registration, login tokens, passwords), profiles and
 * version info. SMS codes are printed instead of sent and kept in the table smsCode.
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;
import com.galrezo.gardenservice.server.StandInServer.Request;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Accounts {
	private static final Random RANDOM = new Random();

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("user/reg/getcode.json", r -> {
			String phone = r.need("phoneNumber");
			if (!phone.matches("\\d{11}")) {
				throw new Fail(-501, "手机号码格式错误");
			}
			if ("1".equals(r.get("actionType")) && d.find("user", "phoneNumber", phone) != null) {
				throw new Fail(-1016, "手机号码已经被注册");
			}
			Map<String, Object> sms = d.find("smsCode", "phoneNumber", phone);
			if (sms == null) {
				sms = d.insert("smsCode", null, Data.row("phoneNumber", phone));
			}
			sms.put("authcode", String.format("%06d", RANDOM.nextInt(1000000)));
			System.out.println("SMS to " + phone + ": 验证码 " + sms.get("authcode"));
			return null;
		});
		s.on("user/authcode/verrify.json", r -> {
			checkCode(d, r, false);
			return null;
		});
		s.on("user/reg/setpsw.json", r -> {
			String phone = checkCode(d, r, false);
			String password = r.need("password");
			if (d.find("user", "phoneNumber", phone) != null) {
				throw new Fail(-501, "手机号码已注册");
			}
			checkCode(d, r, true);
			Map<String, Object> user = d.insert("user", "uid", Data.row("phoneNumber", phone, "password", password));
			user.put("token", UUID.randomUUID().toString());
			return view(d, user);
		});
		s.on("user/login.json", r -> {
			Map<String, Object> user = d.find("user", "phoneNumber", r.need("phoneNumber"));
			if (user == null) {
				throw new Fail(-1002, "用户不存在");
			}
			if (!user.get("password").equals(r.get("password"))) {
				throw new Fail(-1011, "登录密码错误");
			}
			// a new token: a session elsewhere now answers -403
			user.put("token", UUID.randomUUID().toString());
			user.put("deviceId", r.get("deviceId"));
			return view(d, user);
		});
		s.on("user/password/change/verrify.json", r -> {
			String phone = checkCode(d, r, false);
			Map<String, Object> user = d.find("user", "phoneNumber", phone);
			if (user == null) {
				throw new Fail(-1002, "用户不存在");
			}
			user.put("password", r.need("password"));
			checkCode(d, r, true);
			return null;
		});
		s.on("user/password/change.json", r -> {
			Map<String, Object> user = d.find("user", "uid", r.need("uid"));
			if (user == null) {
				throw new Fail(-1002, "用户不存在");
			}
			if (!md5((String) user.get("password")).equalsIgnoreCase(r.need("password"))) {
				throw new Fail(-1017, "旧密码错误");
			}
			user.put("password", r.need("newPassword"));
			return null;
		});
		s.on("user/profile/view.json", r -> view(d, r.user()));
		s.on("user/profile/set.json", r -> {
			Map<String, Object> user = r.user();
			if (r.get("houseId") != null) {
				Houses.bind(d, user, r.get("houseId"), true);
			}
			if (r.get("nickname") != null) {
				user.put("nickname", r.get("nickname"));
			}
			if (r.get("gender") != null) {
				user.put("gender", Data.value(r.get("gender")));
			}
			return null;
		});
		s.on("user/profile/phone/verrify.json", r -> {
			Map<String, Object> user = r.user();
			String phone = checkCode(d, r, false);
			Map<String, Object> other = d.find("user", "phoneNumber", phone);
			if (other != null && other != user) {
				throw new Fail(-1016, "手机号码已经被注册");
			}
			user.put("phoneNumber", phone);
			checkCode(d, r, true);
			return null;
		});
		s.on("update/version.json", r -> {
			Map<String, Object> v = d.find("version", "appId", r.need("appId"));
			if (v == null) {
				throw new Fail(-501, "参数错误: appId");
			}
			return Data.pick(v, "versionCode", "forced", "desc", "url");
		});
	}

	/** The phone number whose last SMS code is authcode, else -1015; consume drops the code. */
	private static String checkCode(Data d, Request r, boolean consume) throws Fail {
		String phone = r.need("phoneNumber");
		Map<String, Object> sms = d.find("smsCode", "phoneNumber", phone);
		if (sms == null || !sms.get("authcode").equals(r.get("authcode"))) {
			throw new Fail(-1015, "验证码错误");
		}
		if (consume) {
			d.table("smsCode").remove(sms);
		}
		return phone;
	}

	/** What the app reads of a user (model User), its address made from its current house. */
	static Map<String, Object> view(Data d, Map<String, Object> user) {
		Map<String, Object> v = Data.pick(user, "uid", "token", "houseId", "nickname", "gender", "phoneNumber",
				"profileImage");
		Map<String, Object> house = Houses.describe(d, user.get("houseId"));
		if (house != null) {
			v.put("publicAddress", ((Map<?, ?>) house.get("community")).get("communityName") + "" + house.get("houseTitle"));
		}
		return v;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
