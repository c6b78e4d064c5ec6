/*
 * Stand-in for the BroadLink device library (libBLNetwork.so behind the native method of
 * cn.com.broadlink.blnetwork.BLNetwork), as a Robolectric shadow. It plays one RM2 IR blaster on the
 * LAN and answers every command with an integer "code" (0 = done):
 * network_init; probe_list finds the RM2; device_add / device_update / device_delete for its MAC;
 * smart_config (needs an SSID and a password) and cancel_smart_config; rm2_refresh reports the room
 * temperature; rm2_study starts learning, the first rm2_code poll after it has nothing yet (code -1) and
 * the next one gives the learned IR code; rm2_send accepts a code for the RM2. Another MAC answers -1,
 * an unknown command -100.
 */
package shadows;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(BLNetwork.class)
public class ShadowBLNetwork {

	public static final String MAC = "b4:43:0d:38:a1:07";
	public static final int TEMPERATURE = 26;

	private static String name = "RM2";
	private static int lock;
	/** polls left before the code being learned is ready; -1 when not learning */
	private static int studyPolls = -1;
	private static int learned;
	/** the IR code last sent through rm2_send */
	public static String lastSent;

	@Resetter
	public static synchronized void reset() {
		name = "RM2";
		lock = 0;
		studyPolls = -1;
		learned = 0;
		lastSent = null;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected String broadlink_request_dispatch(String message) {
		return dispatch(new JsonParser().parse(message).getAsJsonObject()).toString();
	}

	private static synchronized JsonObject dispatch(JsonObject in) {
		JsonObject out = new JsonObject();
		String command = in.has("command") ? in.get("command").getAsString() : "";
		boolean forRm2 = in.has("mac") && MAC.equals(in.get("mac").getAsString());
		int code = 0;
		if (command.equals("network_init") || command.equals("cancel_smart_config")) {
			code = 0;
		} else if (command.equals("probe_list")) {
			JsonObject device = new JsonObject();
			device.addProperty("mac", MAC);
			device.addProperty("type", "RM2");
			device.addProperty("name", name);
			device.addProperty("lock", lock);
			device.addProperty("password", "0");
			device.addProperty("id", 1);
			device.addProperty("subdevice", 0);
			device.addProperty("key", "9a7d42c1e05b36f8");
			JsonArray list = new JsonArray();
			list.add(device);
			out.add("list", list);
		} else if (command.equals("device_add") || command.equals("device_delete")) {
			code = forRm2 ? 0 : -1;
		} else if (command.equals("device_update")) {
			code = forRm2 ? 0 : -1;
			if (forRm2 && in.has("name")) {
				name = in.get("name").getAsString();
			}
			if (forRm2 && in.has("lock")) {
				lock = in.get("lock").getAsInt();
			}
		} else if (command.equals("smart_config")) {
			code = nonEmpty(in, "ssid") && nonEmpty(in, "password") ? 0 : -2;
		} else if (command.equals("rm2_refresh")) {
			code = forRm2 ? 0 : -1;
			if (forRm2) {
				out.addProperty("temperature", TEMPERATURE);
			}
		} else if (command.equals("rm2_study")) {
			code = forRm2 ? 0 : -1;
			if (forRm2) {
				studyPolls = 1;
			}
		} else if (command.equals("rm2_code")) {
			if (!forRm2 || studyPolls < 0) {
				code = -1;
			} else if (studyPolls > 0) {
				studyPolls--;
				code = -1;
			} else {
				studyPolls = -1;
				learned++;
				out.addProperty("data", String.format("2600%04x%08x0d05", learned, (MAC + learned).hashCode()));
			}
		} else if (command.equals("rm2_send")) {
			code = forRm2 && nonEmpty(in, "data") ? 0 : -1;
			if (code == 0) {
				lastSent = in.get("data").getAsString();
			}
		} else {
			code = -100;
		}
		out.addProperty("code", code);
		out.addProperty("msg", code == 0 ? "success" : "failed");
		return out;
	}

	private static boolean nonEmpty(JsonObject in, String key) {
		return in.has(key) && in.get(key).getAsString().length() > 0;
	}
}
