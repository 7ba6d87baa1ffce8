/*
 * Gathers device identifiers and hardware details through system services reached via AppUtils'
 * context, so AppUtils.init must have run first. The IMEI, Wi-Fi MAC and interface MAC lookups
 * swallow their exceptions. The last of these logs the exception before falling back.
 */
package com.dalvibex.international.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device details reported at init. Each returns "" when the device does not give it.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMei() {
        try {
            // A missing telephony service gives "" through the null check, and a refused
            // permission gives "" through the catch.
            TelephonyManager tm = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String iMei = tm == null ? null : tm.getDeviceId();
            return iMei == null ? "" : iMei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint("HardwareIds")
    public static String getMac() {
        try {
            // getConnectionInfo is called without a null check, so a failure there is caught and
            // also yields "".
            WifiManager wifi = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The hardware address of the interface that holds a non-loopback address.
     */
    public static String getMacAddressFromIp() {
        try {
            // Interfaces and their addresses are walked in enumeration order. The first address
            // that is not loopback, on an interface with a non-empty hardware address, decides the
            // result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (!address.isLoopbackAddress() && mac != null && mac.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            // Each byte becomes two lowercase hex digits, joined by colons; e.g.
                            // bytes 0x0A and 0xFF give "0a:ff", since %x formats a negative byte
                            // as its unsigned value.
                            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("mac error: " + e.getMessage());
        }
        return "";
    }

    public static String getRandomId() {
        // Gives a fresh random UUID on every call, so the value is not stable across calls.
        return UUID.randomUUID().toString();
    }
}
