/*
 * Stand-in backend, part: group-buy orders (table order: orderId, uid, commodityId, quantity, amount,
 * paymentStatus and tradeStatus 0/1, delivery address) made from the commodity table and paid from the
 * wallet (Wallet: balance and pay password on the user row).
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Orders {

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("groupon/commodity/join.json", r -> {
			Map<String, Object> user = r.user();
			Map<String, Object> commodity = d.find("commodity", "commodityId", r.need("commodityId"));
			if (commodity == null) {
				throw new Fail(-1020, "该团购已下架或已过期");
			}
			int quantity = Integer.parseInt(r.need("amount"));
			Object limit = commodity.get("amountLimit");
			if (quantity <= 0 || limit != null && quantity > num(limit)) {
				throw new Fail(-501, "参数错误: amount");
			}
			Map<String, Object> address = d.find("address", "addressId", r.get("addressId"));
			Object detail = address != null && Data.same(address.get("uid"), user.get("uid")) ? address.get("addressDetail")
					: Accounts.view(d, user).get("publicAddress");
			double price = num(commodity.get("price"));
			Map<String, Object> order = d.insert("order", "orderId", Data.row("uid", user.get("uid"), "commodityId",
					commodity.get("commodityId"), "commodityTitle", commodity.get("commodityTitle"), "picUrl",
					commodity.get("titlePicUrl"), "shopId", commodity.get("shopId"), "quantity", quantity, "amount",
					Math.round(price * quantity * 100) / 100.0, "paymentStatus", 0L, "tradeStatus", 0L, "createedTime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "phoneNumber", r.get("phoneNumber"),
					"address", detail));
			// as text: the app sends back what it reads (a number would come back as "1.0")
			return String.valueOf(order.get("orderId"));
		});
		s.on("money/pay.json", r -> {
			Map<String, Object> user = r.user();
			Map<String, Object> order = d.find("order", "orderId", r.need("orderId"));
			if (order == null || !Data.same(order.get("uid"), user.get("uid")) || !Data.same(order.get("paymentStatus"), 0)) {
				throw new Fail(-1020, "未找到对应的订单");
			}
			Map<String, Object> wallet = Wallet.account(d, user);
			Wallet.checkPayPassword(wallet, r);
			double amount = num(order.get("amount"));
			Wallet.spend(d, wallet, amount, "团购:" + order.get("commodityTitle"));
			order.put("paymentStatus", 1L);
			Map<String, Object> commodity = d.find("commodity", "commodityId", order.get("commodityId"));
			double savings = 0;
			if (commodity != null && commodity.get("marketPrice") != null) {
				savings = num(commodity.get("marketPrice")) * num(order.get("quantity")) - amount;
			}
			return Data.row("balance", wallet.get("balance"), "savings", Math.round(savings * 100) / 100.0);
		});
		s.on("user/order/list.json", r -> orders(d, r.user(), 0));
		s.on("user/order/finished/list.json", r -> orders(d, r.user(), 1));
	}

	/** A seed value as a number (the seed keeps decimals as text). */
	static double num(Object value) {
		return Double.parseDouble(String.valueOf(value));
	}

	private static List<Map<String, Object>> orders(Data d, Map<String, Object> user, int tradeStatus) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : d.where("order", "uid", user.get("uid"))) {
			if (Data.same(o.get("tradeStatus"), tradeStatus)) {
				list.add(o);
			}
		}
		return list;
	}
}
