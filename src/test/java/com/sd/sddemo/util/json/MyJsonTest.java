/*
 * Checks that MyJson fills a bean from JSON object text by key and throws JSONException for text
 * that is not an object or does not fit the bean.
 */
package com.sd.sddemo.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sd.sddemo.bean.DeviceInfor;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyJsonTest {

	@Test
	public void objectTextFillsTheBeanByKey() throws JSONException {
		DeviceInfor device = new MyJson("{\"mac\":\"b4:43:0d:38:a1:07\",\"name\":\"客厅\",\"lock\":\"1\",\"extra\":true}")
				.fromJsonObj(DeviceInfor.class);
		assertEquals("b4:43:0d:38:a1:07", device.getMac());
		assertEquals("客厅", device.getName());
		// The string "1" becomes the int lock, the unknown key extra is ignored, and the absent
		// key stays null.
		assertEquals(1, device.getLock());
		assertNull(device.getKey());
	}

	@Test
	public void textThatIsNoObjectOrDoesNotFitThrowsJSONException() {
		// An array, text that is not JSON at all, and a lock value that cannot become an int must
		// each throw.
		for (String text : new String[] { "[]", "服务器错误", "{\"lock\":\"locked\"}" }) {
			try {
				new MyJson(text).fromJsonObj(DeviceInfor.class);
				fail(text);
			} catch (JSONException expected) {
			}
		}
	}
}
