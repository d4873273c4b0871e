/*
 * Collects device, app and network details for the SDK: IMEI, Android ID, MAC address, carrier,
 * IPv4 and IPv6 addresses, network class, screen size, and app name and version. Most getters read
 * system services through the Context held by ActionManager.getInstance(), while the version,
 * app-name, screen and IPv4 getters take a Context argument. Most getters catch their own failures
 * and return a fallback of null, 0 or an empty string instead of throwing, so callers must handle
 * those values. The IMEI is the only cached value. Private helpers wrap WifiManager,
 * NetworkInterface, TelephonyManager and ConnectivityManager for the MAC, carrier and network
 * getters.
 */
package com.baidu.mobads.action.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import com.baidu.mobads.action.ActionManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unused")
public class DeviceInfo
{
    /**
     * Holds the IMEI once getImei has read a non-empty value. Until then it stays null, so a
     * failed or empty read is tried again on the next call.
     */
    private static String imei = null;

    /**
     * Operator ids keyed by subscriber-ID prefix. getCarrier returns the value of the first key,
     * in this map's iteration order, that the subscriber ID starts with.
     */
    private static final Map<String, Integer> operatorMap = new CarrierMap();
    /**
     * 获取设备IMEI号，需要android.permission.READ_PHONE_STATE权限.
     */
    public static String getImei()
    {
        if (!TextUtil.isEmpty(imei)) {
            return imei;
        }
        try {
            // Any failure here, such as a SecurityException when READ_PHONE_STATE is not granted,
            // is logged, and the unchanged cached value is returned.
            TelephonyManager tm = (TelephonyManager) ActionManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();

        } catch (Exception e) {
            String msg = "Get imei encounter error: " + e.getMessage();
            LogUtil.debug(msg);
        }
        return imei;
    }

    private static String intToIp(int i)
    {
        // WifiInfo packs the lowest byte as the first octet, so 0x0100A8C0 gives 192.168.0.1. The
        // final & 0xFF removes the sign bits that >> copies in from a negative int.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Returns null when the package lookup fails for any reason.
     */
    public static String getVersionName(Context context)
    {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable ignored) {
        }
        return versionName;

    }

    /**
     * Returns 0 when the lookup fails, so a real version code of 0 cannot be told apart from a
     * failed read.
     */
    public static int getVersionCode(Context context)
    {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable ignored) {
        }
        return versionCode;

    }

    /**
     * 获取应用包名.
     */
    public static String getPackageName()
    {
        String packageName = null;
        try {
            packageName = ActionManager.getInstance().getContext().getPackageName();
        } catch (Throwable throwable) {
            String msg = "Get package name encountered exception: " + throwable.getMessage();
            LogUtil.debug(msg);
        }
        return packageName;
    }

    /**
     * 获取Android ID.
     */
    public static String getAndroidId()
    {
        // Returns null on failure, after logging at debug level.
        String android_id = null;
        try {
            android_id = Settings.System.getString(ActionManager.getInstance().getContext().getApplicationContext().getContentResolver(),
                    "android_id");

        } catch (Throwable throwable) {
            String msg = "Get Android id encounter exception: " + throwable.getMessage();
            LogUtil.debug(msg);
        }

        return android_id;
    }

    public static String getAppName(Context context)
    {
        String appName = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // A label that is not a String makes the cast throw. That failure, like any other, is
            // swallowed and gives null.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Throwable throwable) {
        }
        return appName;
    }

    public static Pair<Integer, Integer> getScreenSize(Context context)
    {
        // If the window service is missing, these metrics are never filled and their int fields
        // stay 0, so the result is the pair (0, 0).
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // From API 17, getRealMetrics reports the whole display, including areas such as the
            // navigation bar. Older releases use getMetrics, which can leave those areas out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }
        }
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 获取设备MAC地址.
     */
    public static String getMacAddress()
    {
        // wlan0 is read only when the Wi-Fi manager gives an empty address or the fixed value
        // 02:00:00:00:00:00, which is treated as unusable. On an exception, whatever address was
        // set so far, possibly null, is returned.
        String address = null;
        try {
            // 首先从Wifi连接信息获取MacAddress
            address = getWifiMacAddress();
            // 获取不到有效的MacAddress
            if (TextUtil.isEmpty(address) || "02:00:00:00:00:00".equals(address)) {
                // 从wlan0获取
                address = getWlanMacAddress();
            }
        } catch (Throwable t) {
            String msg = "Get Android id encounter exception: " + t.getMessage();
            LogUtil.debug(msg);
        }
        return address;
    }

    /**
     * 获取运营商信息.
     */
    public static Integer getCarrier()
    {
        // Stays 0 when there is no subscriber ID, when no prefix matches, or when reading fails.
        Integer operatorId = 0;
        try {
            String subscriberId = getSubscriberId();
            if (!TextUtil.isEmpty(subscriberId)) {
                Iterator<Map.Entry<String, Integer>> iterator = operatorMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    // The break keeps the first matching entry, so when keys overlap the map's
                    // iteration order decides the result.
                    if (subscriberId.startsWith(entry.getKey())) {
                        operatorId = entry.getValue();
                        break;
                    }
                }
            }

        } catch (Throwable t) {
            String msg = "Get carrier encounter exception: " + t.getMessage();
            LogUtil.debug(msg);
        }
        return operatorId;
    }

    /**
     * Returns an empty string when there is no active network. On Wi-Fi it converts the address
     * from WifiInfo. On any other network it scans every interface for a non-loopback IPv4
     * address.
     */
    public static String getIpv4Address(Context context)
    {
        String ipAddress = "";
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        if (activeNetwork == null) {
            return ipAddress;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipIntAddress = wifiInfo.getIpAddress();
            ipAddress = intToIp(ipIntAddress);
        } else {
            try {
                for (Enumeration<NetworkInterface> interfaces = NetworkInterface
                        .getNetworkInterfaces(); interfaces.hasMoreElements();) {
                    NetworkInterface networkinterface = interfaces.nextElement();
                    for (Enumeration<InetAddress> ipAddrs = networkinterface
                            .getInetAddresses(); ipAddrs.hasMoreElements();) {
                        InetAddress inetAddress = ipAddrs.nextElement();
                        // The previous value is kept unless this address is non-loopback IPv4. So
                        // the last such address on an interface wins, and a later interface can
                        // overwrite an earlier one.
                        ipAddress = ((!inetAddress.isLoopbackAddress())
                                && (inetAddress instanceof Inet4Address)) ? inetAddress
                                .getHostAddress() : ipAddress;
                    }
                    if (!TextUtil.isEmpty(ipAddress)) {
                        // Stops at the wlan interface once an address is known.
                        if (networkinterface.getName().contains("wlan")) {
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
            } catch (Exception ex) {
                LogUtil.error("get IP error: " + ex.getMessage());
            }
        }
        return ipAddress;
    }

    /**
     * Codes returned by getNetworkType. Wi-Fi and Ethernet use 100 and 101, set apart from the
     * cellular generations 2 to 4.
     */
    private static final int NETWORK_TYPE_UNKNOWN = 0x00;
    private static final int NETWORK_TYPE_OTHER = 0x01;
    private static final int NETWORK_TYPE_2G = 0x02;
    private static final int NETWORK_TYPE_3G = 0x03;
    private static final int NETWORK_TYPE_4G = 0x04;
    private static final int NETWORK_TYPE_WIFI = 0x64;
    private static final int NETWORK_TYPE_NULL = 0x03;
    private static final int NETWORK_TYPE_ETHERNET = 0x65;

    @SuppressWarnings("deprecation")
    public static int getNetworkType()
    {
        int netType = NETWORK_TYPE_NULL;
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // An active network that reports itself unavailable counts as unknown, the same as having
        // no network.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            netType = NETWORK_TYPE_UNKNOWN;
        } else {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // Maps the TelephonyManager subtype to a generation. LTE and IWLAN count as 4G.
                switch (subType) {

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        netType = NETWORK_TYPE_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        netType = NETWORK_TYPE_3G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        netType = NETWORK_TYPE_4G;
                        break;

                    default:
                        // For subtypes not listed above, the subtype name decides. TD-SCDMA, WCDMA
                        // or CDMA2000 still count as 3G, and any other name counts as other.
                        String subTypeName = networkInfo.getSubtypeName();
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = NETWORK_TYPE_3G;
                        } else {
                            netType = NETWORK_TYPE_OTHER;
                        }
                        break;
                }
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                netType = NETWORK_TYPE_ETHERNET;
            } else {
                netType = NETWORK_TYPE_OTHER;
            }
        }
        return netType;
    }

    /**
     * Runs the same interface scan as the non-Wi-Fi path of getIpv4Address, but for non-loopback
     * IPv6 addresses and on every network type. The active network is only a gate: without one,
     * the result is empty.
     */
    public static String getIpv6Address()
    {
        String ipAddress = "";
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null) {
            return ipAddress;
        }
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface networkinterface = interfaces.nextElement();
                for (Enumeration<InetAddress> ipAddrs = networkinterface
                        .getInetAddresses(); ipAddrs.hasMoreElements();) {
                    InetAddress inetAddress = ipAddrs.nextElement();
                    // For link-local addresses, getHostAddress can add a %interface scope suffix
                    // to the result.
                    ipAddress = ((!inetAddress.isLoopbackAddress())
                            && (inetAddress instanceof Inet6Address)) ? inetAddress
                            .getHostAddress() : ipAddress;
                }
                if (!TextUtil.isEmpty(ipAddress)) {
                    if (networkinterface.getName().contains("wlan")) {
                        break;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception ex) {
            LogUtil.error("get IPV6 error: " + ex.getMessage());
        }
        return ipAddress;
    }

    private static String getWifiMacAddress()
    {
        String address = null;
        // Exceptions here, for example from a missing Wi-Fi service, propagate to getMacAddress,
        // which catches them.
        WifiManager wifiManager = (WifiManager) ActionManager.getInstance().getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            address = wifiInfo.getMacAddress();
        }
        return address;
    }

    /**
     * Finds the interface named wlan0, ignoring case, and formats its hardware address as
     * colon-separated uppercase hex pairs. Returns null if there is no such interface, if it has
     * no hardware address, or if any error occurs.
     */
    private static String getWlanMacAddress()
    {
        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces(); nis.hasMoreElements();) {
                NetworkInterface ni = nis.nextElement();
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder addrString = new StringBuilder();
                    for (byte b : macBytes) {
                        // %X treats a byte as unsigned, so bytes 0x0A and 0xFF build 0A:FF: before
                        // the trailing colon is removed.
                        addrString.append(String.format("%02X:", b));
                    }
                    // This guard lets an empty hardware address return an empty string instead of
                    // failing in deleteCharAt(-1).
                    if (addrString.length() > 0) {
                        addrString.deleteCharAt(addrString.length() - 1);
                    }
                    return addrString.toString();
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    private static String getSubscriberId()
    {
        String subscriberId = null;
        try {
            TelephonyManager tm = (TelephonyManager) ActionManager.getInstance().getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Failures such as a SecurityException when READ_PHONE_STATE is not granted are
            // logged, and null is returned.
            subscriberId = tm.getSubscriberId();
        } catch (Throwable t) {
            String msg = "Get operator encounter exception: " + t.getMessage();
            LogUtil.debug(msg);
        }
        return subscriberId;
    }

    /**
     * Shared by the network getters. Any failure gives null without logging, which the callers
     * treat like having no network.
     */
    private static NetworkInfo getActiveNetworkInfo()
    {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) ActionManager.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Throwable throwable) {
        }
        return networkInfo;
    }
}
