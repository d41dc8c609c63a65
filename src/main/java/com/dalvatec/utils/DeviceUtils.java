/*
 * Reads device facts: model name checks, screen size, display unit conversion and the Wi-Fi MAC
 * address, all through the application context from ApiProvider. getMacAddress tries three sources
 * in turn. Each source starts from the placeholder address and returns it on failure, so the
 * placeholder is the signal to try the next one.
 */
package com.dalvatec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import com.dalvatec.draft.ApiProvider;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    /**
     * unit is a TypedValue complex unit such as dip or sp; the result is in pixels for the current
     * display metrics.
     */
    public static float toPixels(int unit, float size) {
        Context c = ApiProvider.getContext();
        return TypedValue.applyDimension(unit, size, c.getResources().getDisplayMetrics());
    }

    /** fetch the WiFi's MAC address */
    public static String getMacAddress() {
        String macAddress = getWifiMac();
        if ("02:00:00:00:00:00".equals(macAddress)) {
            macAddress = getWlanMac();
            if ("02:00:00:00:00:00".equals(macAddress)) {
                macAddress = getMacFromShell();
                if ("02:00:00:00:00:00".equals(macAddress)) {
                    // When every source returns the placeholder, the caller receives this text
                    // instead of an address.
                    macAddress = "please open wifi";
                }
            }
        }
        return macAddress;
    }

    /**
     * 该设备的model中是否包含了目标中的任意一个特征
     */
    public static boolean modelContainsAny(String... aims){
        // Returns true on the first aim found as a substring of the model. A null array or null
        // model gives false, and matching is case-sensitive.
        boolean answer=false;
        String model=getModel();
        if(aims==null || model==null){
            return answer;
        }

        int index=-1;
        for (String aim:aims){
            index=model.indexOf(aim);
            if(index!=-1){
                answer=true;
                break;
            }
        }

        return answer;
    }

    public static boolean isS820eModel(){
        return getModel().contains("S820e");
    }

    public static String getModel() {
        return StringUtils.safeString(Build.MODEL);
    }

    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isZteDevice(){
        final String str="ZTE";
        final String str2=str.toLowerCase();

        // Case-insensitive substring test of the model against the fixed marker.
        return getModel().toLowerCase().indexOf(str2)!=-1;
    }

    public static int getScreenWidth() {
        WindowManager windowManager = ((WindowManager) ApiProvider.getContext().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        WindowManager windowManager = ((WindowManager) ApiProvider.getContext().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getDefaultDisplay().getHeight();
    }

    @SuppressLint("HardwareIds")
	private static String getWifiMac() {
        // The placeholder is kept when the service or the connection info is missing; an exception
        // is logged and also leaves it.
        String answer = "02:00:00:00:00:00";
        try {
            WifiManager wifiManager = (WifiManager) ApiProvider.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    answer = wifiInfo.getMacAddress();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return answer;
    }

    private static String getWlanMac() {
        String answer = "02:00:00:00:00:00";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                String name = networkInterface.getName();
                // Only the interface named wlan0, in any letter case, is read.
                if (name.equalsIgnoreCase("wlan0")) {
                    byte[] macByte = networkInterface.getHardwareAddress();
                    if (macByte != null && macByte.length > 0) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macByte) {
                            // %02x on a byte prints its unsigned value as two lowercase hex
                            // digits, followed by a colon. The trailing colon is then removed, so
                            // six bytes give 17 characters.
                            res1.append(String.format("%02x:", b));
                        }
                        return res1.deleteCharAt(res1.length() - 1).toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answer;
    }

    private static String getMacFromShell() {
        String macAddress = "02:00:00:00:00:00";
        // First asks the system property for the Wi-Fi interface name, then reads that interface's
        // address file. A nonzero exit code at either step keeps the placeholder.
        ShellUtils.ShellResult interfaceResult = ShellUtils.execute("getprop wifi.interface", false);
        if (interfaceResult.exitCode == 0) {
            String moduleName = interfaceResult.output;
            if (moduleName != null) {
                ShellUtils.ShellResult macResult = ShellUtils.execute("cat /sys/class/net/" + moduleName + "/address", false);
                if (macResult.exitCode == 0 && macResult.output != null) {
                    macAddress = macResult.output;
                }
            }
        }
        return macAddress;
    }
}
