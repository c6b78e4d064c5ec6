/*
 * Returns a device identifier taken from the MAC address of the wlan0 interface, read by running
 * cat on its sysfs file and keeping the first line of output, trimmed.
 */
package com.galrezo.gardenservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceUtil {


    /**
     * 获取设备唯一身份ID（读取wlan0的MAC地址）
     */
    public static String deviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String str = "";
        String macSerial = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            // An IOException from starting or reading the process is only printed, leaving
            // macSerial as the empty string.
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // Stops at the first line read, or at end of output; with no output macSerial stays
            // empty.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Destroying the process after the reader is closed frees it even when reading failed
            // midway.
            if (pp != null) {
                pp.destroy();
            }
        }
        if (macSerial == null) {
            macSerial = tm.getDeviceId();
        }
        return macSerial;
    }

}
