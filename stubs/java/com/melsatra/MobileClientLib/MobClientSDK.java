package com.melsatra.MobileClientLib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * STAND-IN for the intercom SDK's native entry class (its native library is not in the tree) and,
 * behind it, for the intercom core and its cloud, played plainly in memory: accounts, the devices
 * added to each account and the accounts authorised on them, the devices a LAN scan finds, door
 * unlocks and device settings. The Robolectric shadows of IMobUser and LibUIInterface
 * (stubs/shadows) and the stand-in handles IMobListCache, IMobView, IMobSetup and IMobRegister
 * call into it; answers go back through the handles' sinks. MobClientSDKInit starts the core
 * afresh on the seed data below, as a new process would.
 */
public class MobClientSDK
{
    /** IMobUserSink.OnUserError codes, numbered in the order MobClientSink lists them. */
    public static final int ConnectServerError = 5;
    public static final int AuthenticateError = 9;
    /** IMobViewSink.OnViewError: connecting to the device failed. */
    public static final int ConnectP2PError = 9;
    /** IMobRegisterSink.OnRegisterError: no cloud connection. */
    public static final int RegisterConnectServerError = 1;
    /** Group type the device list gives a device that another account authorised to this one. */
    public static final int GroupType_Authorized = 23;

    static class Account {
        int id;
        String alias, userNo, password;
    }

    static class Device {
        int id;
        String name, serial;
        boolean online, lan;
        Account owner;
        ArrayList<Account> users = new ArrayList<Account>();
        int unlocks, views, brightness = 50, quality = 1;
        short spkVolume = 5, micVolume = 5;
    }

    static class Session {
        IMobUser user;
        Account account;
        ArrayList<InfoDevice> cache = new ArrayList<InfoDevice>();
    }

    private static boolean loaded = false;
    private static String server = null;
    private static int platform = 0;
    private static String auxiliary = "";
    private static LibUIInterface ui = null;
    private static int nextHandle = 1;
    private static final HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();
    private static final ArrayList<Account> accounts = new ArrayList<Account>();
    private static final ArrayList<Device> devices = new ArrayList<Device>();

    public static void initSo() {
        loaded = true;
    }

    public static boolean MobClientSDKInit(String serverAddress, int version) {
        if (!loaded)
            return false;
        sessions.clear();
        accounts.clear();
        devices.clear();
        seed();
        server = serverAddress;
        if (ui != null)
            ui.javaUIInterfaceInit();
        return true;
    }

    public static void MobClientSDKSetPlatform(int nPlatform) {
        platform = nPlatform;
    }

    public static void MobClientSDKFinish() {
        if (ui != null)
            ui.javaUIInterfaceFinish();
        sessions.clear();
        server = null;
    }

    public static void MobClientSDK_SetAuxiliaryParam(String param) {
        auxiliary = param;
    }

    /** The cloud address the core was started with, null while it is not started. */
    public static String server() {
        return server;
    }

    /**
     * Seed: two accounts, the backend stand-in's users (login name / password 13800000001 / 123456,
     * 13800000002 / 654321), three devices, two of them on the LAN.
     */
    private static void seed() {
        Account a = account("13800000001", "dd13800000001", "123456");
        account("13800000002", "dd13800000002", "654321");
        device("门口机", "DD20150001", true, true, a);
        device("单元门口机", "DD20150002", true, true, null);
        device("车库摄像机", "DD20150003", false, false, a);
    }

    private static Account account(String alias, String userNo, String password) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.alias = alias;
        a.userNo = userNo;
        a.password = password;
        accounts.add(a);
        return a;
    }

    private static void device(String name, String serial, boolean online, boolean lan, Account owner) {
        Device d = new Device();
        d.id = 1000 + devices.size() + 1;
        d.name = name;
        d.serial = serial;
        d.online = online;
        d.lan = lan;
        d.owner = owner;
        devices.add(d);
    }

    /** An account by its login name or its user number. */
    private static Account findAccount(String name) {
        for (Account a : accounts)
            if (a.alias.equals(name) || a.userNo.equals(name))
                return a;
        return null;
    }

    private static Device findDevice(int id) {
        for (Device d : devices)
            if (d.id == id)
                return d;
        return null;
    }

    private static InfoDevice info(Device d, int groupType) {
        return new InfoDevice(d.id, 0, 0, d.online, d.name, d.serial, new byte[0], "", groupType, 0, (short) 0,
                (short) 2, 1, d.online ? "online" : "offline");
    }

    private static InfoUser info(Account a) {
        return new InfoUser(a.id, a.alias, new byte[0], a.userNo);
    }

    private static Session logged(int handle) {
        Session s = sessions.get(handle);
        return s == null || s.account == null ? null : s;
    }

    /** How often the door of the device with this serial has been opened. */
    public static int unlocks(String serial) {
        for (Device d : devices)
            if (d.serial.equals(serial))
                return d.unlocks;
        return 0;
    }

    /** How many views are connected to the device with this serial now. */
    public static int views(String serial) {
        for (Device d : devices)
            if (d.serial.equals(serial))
                return d.views;
        return 0;
    }

    // ---- IMobUser's native side (called by its shadow) ----

    public static int createUser(IMobUser user) {
        Session s = new Session();
        s.user = user;
        int handle = nextHandle++;
        sessions.put(handle, s);
        return handle;
    }

    public static int destroyUser(int handle) {
        return sessions.remove(handle) == null ? -1 : 0;
    }

    public static int login(int handle, String alias, String password) {
        Session s = sessions.get(handle);
        if (s == null)
            return -1;
        if (server == null) {
            s.user.OnUserError(s.user, ConnectServerError);
            return 0;
        }
        s.user.OnConnect(s.user);
        Account a = findAccount(alias);
        if (a == null || !a.password.equals(password)) {
            s.account = null;
            s.user.OnUserError(s.user, AuthenticateError);
        } else {
            s.account = a;
            s.user.OnAuthenticate(s.user, info(a));
        }
        return 0;
    }

    public static int setPushInfo(int handle) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        s.user.OnSetPushInfo(s.user);
        return 0;
    }

    /** Devices the account owns, then those authorised to it; answered with OnDeviceList and OnNewListInfo. */
    public static int getList(int handle) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        s.cache.clear();
        for (Device d : devices)
            if (d.owner == s.account)
                s.cache.add(info(d, 0));
        for (Device d : devices)
            if (d.users.contains(s.account))
                s.cache.add(info(d, GroupType_Authorized));
        s.user.OnDeviceList(s.user, new ArrayList<InfoDevice>(s.cache));
        s.user.OnNewListInfo(s.user);
        return 0;
    }

    /** The LAN scan finds the online devices on the phone's LAN; answered with OnNewListInfo. */
    public static int lanExploreStart(int handle) {
        Session s = sessions.get(handle);
        if (s == null)
            return -1;
        s.cache.clear();
        for (Device d : devices)
            if (d.lan && d.online)
                s.cache.add(info(d, 0));
        s.user.OnNewListInfo(s.user);
        return 0;
    }

    public static int lanExploreStop(int handle) {
        return sessions.containsKey(handle) ? 0 : -1;
    }

    /** The last list the session received (device list or LAN scan). */
    static ArrayList<InfoDevice> listCache(int handle, boolean onlineOnly) {
        ArrayList<InfoDevice> list = new ArrayList<InfoDevice>();
        Session s = sessions.get(handle);
        if (s != null)
            for (InfoDevice d : s.cache)
                if (!onlineOnly || d.IsOnline)
                    list.add(d);
        return list;
    }

    /**
     * OnAddDevice reason: 0 added, 1 no such serial, 2 already on this account, 3 on another
     * account (its login name comes with it). The serial may come wrapped as &lt;sn&gt;..&lt;/sn&gt;
     * or &lt;dd&gt;..&lt;/dd&gt;.
     */
    public static int addDevice(int handle, String name, String sn) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        String serial = sn.replaceAll("</?(sn|dd)>", "").trim();
        Device found = null;
        for (Device d : devices)
            if (d.serial.equalsIgnoreCase(serial))
                found = d;
        if (found == null) {
            s.user.OnAddDevice(s.user, 1, name);
        } else if (found.owner == s.account) {
            s.user.OnAddDevice(s.user, 2, found.name);
        } else if (found.owner != null) {
            s.user.OnAddDevice(s.user, 3, found.owner.alias);
        } else {
            found.owner = s.account;
            found.name = name;
            s.user.OnAddDevice(s.user, 0, name);
        }
        return 0;
    }

    /** Only the owner renames a device. */
    public static int setDeviceName(int handle, int deviceId, String name) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        Device d = findDevice(deviceId);
        boolean ok = d != null && d.owner == s.account && name != null && name.trim().length() > 0;
        if (ok)
            d.name = name;
        s.user.OnSetDeviceName(s.user, ok ? 0 : 1);
        return 0;
    }

    /** The accounts the owner authorised on the device. */
    public static int getDeviceUserInfo(int handle, int deviceId) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        ArrayList<InfoUser> list = new ArrayList<InfoUser>();
        Device d = findDevice(deviceId);
        if (d != null && d.owner == s.account)
            for (Account a : d.users)
                list.add(info(a));
        s.user.OnGetDeviceUserInfo(s.user, list);
        return 0;
    }

    /** The owner authorises an existing account (login name or user number) on the device. */
    public static int addDeviceUser(int handle, String userNo, int deviceId) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        Device d = findDevice(deviceId);
        Account a = findAccount(userNo);
        if (d == null || d.owner != s.account || a == null || a == s.account || d.users.contains(a)) {
            s.user.OnAddDeviceUser(s.user, 1, 0);
        } else {
            d.users.add(a);
            s.user.OnAddDeviceUser(s.user, 0, a.id);
        }
        return 0;
    }

    /**
     * Removes account userId from the device: the owner removing itself frees the device, an
     * authorised account may remove itself, the owner may remove an authorised account.
     */
    public static int delDevice(int handle, int userId, int deviceId) {
        Session s = logged(handle);
        if (s == null)
            return -1;
        Device d = findDevice(deviceId);
        int reason = 1;
        if (d != null && d.owner == s.account && userId == s.account.id) {
            d.owner = null;
            d.users.clear();
            reason = 0;
        } else if (d != null && (d.owner == s.account || userId == s.account.id)) {
            for (int i = 0; i < d.users.size(); i++)
                if (d.users.get(i).id == userId) {
                    d.users.remove(i);
                    reason = 0;
                    break;
                }
        }
        s.user.OnDelDevice(s.user, reason);
        return 0;
    }

    // ---- LibUIInterface's native side ----

    public static void initUIInterface(LibUIInterface uiInterface) {
        ui = uiInterface;
    }

    // ---- the handles ----

    /** The device a logged-in user may view: online, and owned by or authorised to its account. */
    static Device connect(int handle, int deviceId) {
        Session s = logged(handle);
        Device d = findDevice(deviceId);
        if (s == null || d == null || !d.online || (d.owner != s.account && !d.users.contains(s.account)))
            return null;
        d.views++;
        return d;
    }

    /** Sets the password of an account, registering it if it is new. */
    static int setSecret(String userNo, String password, String alias) {
        if (server == null)
            return -1;
        Account a = findAccount(userNo);
        if (a == null)
            a = findAccount(alias);
        if (a == null)
            a = account(alias, userNo, password);
        a.password = password;
        return 0;
    }
}
