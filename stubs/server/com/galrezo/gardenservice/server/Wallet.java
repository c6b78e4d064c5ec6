/*
 * Stand-in backend, part: the wallet (balance on the user row under "balance"; a user row without it has
 * no wallet: code 1018, as the app checks it), the payment password (user row "payPassword", stored plain as it is set, compared
 * with the MD5 the app sends when paying; who may use a house's wallet is Personal's houseOwner and member: a member
 * the owner allowed uses the owner's row, see account),
 * parking and property fees (tables carFee by uid, propertyFee by houseId; status 0 unpaid,
 * 1 paid) paid from the wallet, and the records (tables charge and trade by uid).
 * Also the merchant order server that hands out UnionPay transaction numbers (UPMP/Purchase/CreateOrder,
 * table upmpOrder; each order stays unpaid).
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;
import com.galrezo.gardenservice.server.StandInServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Wallet {

	static void register(StandInServer s) {
		Data d = s.data;
		for (Map<String, Object> w : d.table("wallet")) {
			d.find("user", "uid", w.get("uid")).putAll(w);
		}
		s.on("user/account/balance.json", r -> balance(account(d, r.user())));
		s.on("user/account/charge/list.json", r -> d.where("charge", "uid", account(d, r.user()).get("uid")));
		s.on("user/account/trade/list.json", r -> d.where("trade", "uid", account(d, r.user()).get("uid")));
		s.on("user/account/password/init.json", r -> {
			Map<String, Object> user = r.user();
			if (user.get("payPassword") != null) {
				throw new Fail(-1023, "支付密码已设置");
			}
			user.put("payPassword", sixOrMore(r.need("password")));
			return null;
		});
		s.on("user/account/password.json", r -> {
			Map<String, Object> user = r.user();
			if (user.get("payPassword") == null || !user.get("payPassword").equals(r.get("password"))) {
				throw new Fail(-1022, "支付密码错误");
			}
			user.put("payPassword", sixOrMore(r.need("newPassword")));
			return null;
		});
		s.on("user/account/password2.json", r -> {
			Map<String, Object> user = r.user();
			Map<String, Object> sms = d.find("smsCode", "phoneNumber", user.get("phoneNumber"));
			if (sms == null || !sms.get("authcode").equals(r.get("authcode"))) {
				throw new Fail(-1015, "验证码错误");
			}
			user.put("payPassword", sixOrMore(r.need("password")));
			d.table("smsCode").remove(sms);
			return null;
		});
		s.on("fee/car/list.json", r -> d.where("carFee", "uid", r.user().get("uid")));
		s.on("fee/property/list.json", r -> d.where("propertyFee", "houseId", r.user().get("houseId")));
		s.on("fee/car/pay.json", r -> {
			Map<String, Object> user = r.user();
			payFees(d, r, account(d, user), d.where("carFee", "uid", user.get("uid")), "carFeeId", "停车费");
			return null;
		});
		s.on("fee/property/pay.json", r -> {
			Map<String, Object> user = r.user();
			payFees(d, r, account(d, user), d.where("propertyFee", "houseId", user.get("houseId")), "propertyFeeId", "物业费");
			return null;
		});
		s.rawOn("UPMP/Purchase/CreateOrder", r -> {
			long amount;
			try {
				amount = Long.parseLong(r.need("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount <= 0) {
				throw new Fail(-501, "参数错误: amount");
			}
			String tn = UUID.randomUUID().toString().replace("-", "").substring(0, 21);
			d.insert("upmpOrder", null, Data.row("tn", tn, "amount", amount, "des", r.get("des"), "userid",
					r.get("userid"), "paid", false));
			return Data.row("tn", tn);
		});
	}

	/** The row holding the user's wallet: for a member the owner allowed, the owner's of the user's current house. */
	static Map<String, Object> account(Data d, Map<String, Object> user) {
		Map<String, Object> m = Personal.member(d, user.get("houseId"), user.get("uid"));
		Map<String, Object> owner = d.find("houseOwner", "houseId", user.get("houseId"));
		return m != null && Boolean.TRUE.equals(m.get("isAccepted")) && Boolean.TRUE.equals(m.get("isPaymentAllowed"))
				&& owner != null ? d.find("user", "uid", owner.get("uid")) : user;
	}

	private static Object balance(Map<String, Object> user) throws Fail {
		if (user.get("balance") == null) {
			throw new Fail(1018, "家庭钱包尚未创建");
		}
		return user.get("balance");
	}

	private static String sixOrMore(String password) throws Fail {
		if (password.length() < 6) {
			throw new Fail(-501, "参数错误: password");
		}
		return password;
	}

	/** Checks the MD5 of the pay password, pays the listed unpaid fees from the balance, records the trade. */
	static void checkPayPassword(Map<String, Object> user, Request r) throws Fail {
		Object pw = user.get("payPassword");
		if (pw == null || !Accounts.md5((String) pw).equalsIgnoreCase(r.need("password"))) {
			throw new Fail(-1022, "支付密码错误");
		}
	}

	private static void payFees(Data d, Request r, Map<String, Object> user, List<Map<String, Object>> own,
			String idKey, String note) throws Fail {
		checkPayPassword(user, r);
		List<Map<String, Object>> fees = new ArrayList<>();
		double sum = 0;
		for (String id : r.need(idKey).split(",")) {
			Map<String, Object> fee = null;
			for (Map<String, Object> f : own) {
				fee = Data.same(f.get(idKey), id.trim()) ? f : fee;
			}
			if (fee == null || !Data.same(fee.get("status"), 0)) {
				throw new Fail(-1020, "未找到待缴费用");
			}
			fees.add(fee);
			sum += Orders.num(fee.get("amount"));
		}
		spend(d, user, sum, note);
		for (Map<String, Object> fee : fees) {
			fee.put("status", 1L);
		}
	}

	/** Lowers the balance by amount (else -1021) and records the trade. */
	static void spend(Data d, Map<String, Object> user, double amount, String note) throws Fail {
		double balance = Orders.num(balance(user));
		if (balance < amount) {
			throw new Fail(-1021, "余额不足");
		}
		user.put("balance", Math.round((balance - amount) * 100) / 100.0);
		d.insert("trade", null, Data.row("uid", user.get("uid"), "note", note, "tradeTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "amount", amount));
	}
}
