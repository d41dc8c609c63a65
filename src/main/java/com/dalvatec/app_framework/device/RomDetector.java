/*
 * Classifies the device's ROM once per process. It compares Build.MANUFACTURER, then Build.BRAND,
 * then Build.MODEL against the RomType names, ignoring case. If none of these match, it reads
 * EMUI, MIUI and ColorOS system properties through the getprop command and, for EMUI and MIUI,
 * parses a major version number. The static getRomType creates a single shared instance on first
 * use and returns its type.
 */
package com.dalvatec.app_framework.device;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomDetector {

	public RomType romType;

	/**
	 * The version stays 0 unless an EMUI or MIUI version number was parsed.
	 */
	public int version;

	public RomDetector() {
		String MANUFACTURER = Build.MANUFACTURER;
		Log.d("RomDetector", "MANUFACTURER : "+ MANUFACTURER);
		romType = RomType.UnKnow;
		if (MANUFACTURER.equalsIgnoreCase(RomType.SanXing.name()) || MANUFACTURER.equalsIgnoreCase("samsung")) {
			romType = RomType.SanXing;
		} else if (MANUFACTURER.equalsIgnoreCase(RomType.Nubia.name())) {
			romType = RomType.Nubia;
		} else if (MANUFACTURER.equalsIgnoreCase(RomType.ZhongXing.name())) {
			romType = RomType.ZhongXing;
		} else if (MANUFACTURER.equalsIgnoreCase(RomType.Meizu.name())) {
			romType = RomType.Meizu;
		} else if (MANUFACTURER.equalsIgnoreCase(RomType.SonyEricsson.name())) {
			romType = RomType.SonyEricsson;
		} else if(MANUFACTURER.equalsIgnoreCase(RomType.LENOVO.name())){
			romType = RomType.LENOVO;
		}else if (Build.BRAND.equalsIgnoreCase(RomType.VIVO.name())) {
			romType = RomType.VIVO;
		} else if (Build.BRAND.equalsIgnoreCase(RomType.ZTE.name())) {
			romType = RomType.ZTE;
		} else if (Build.MODEL.equalsIgnoreCase(RomType.Coolpad.name())) {
			romType = RomType.Coolpad;
		} else {
			String emui= getSystemProperty("ro.build.version.emui");
			if (emui != null && emui.length() > 0) {
				romType = RomType.EmotionUI;
				// For a property value like "EmotionUI_9.1", the pattern matches "EmotionUI_9" and
				// yields 9.
				Pattern pattern = Pattern.compile("EmotionUI_[0-9]*");
				Matcher m = pattern.matcher(emui);
				if (m.find()) {
					String s = m.group();
					s = s.substring("EmotionUI_".length());
					version = Integer.valueOf(s);
				}else {
					// For a value like "EmotionUI 8", stripping the prefix and trimming leaves
					// "8", giving 8. If there is no leading digit, the match is empty and the
					// resulting NumberFormatException is caught, so the version stays 0.
					emui = emui.substring("EmotionUI".length()).trim();
					pattern = Pattern.compile("[0-9]*");
					m = pattern.matcher(emui);
					if (m.find()) {
						String s = m.group();
						try {
							version = Integer.valueOf(s);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				String miui= getSystemProperty("ro.miui.ui.version.name");
				if (miui != null && miui.length() > 0) {
					romType = RomType.MIUI;
					// For a MIUI value like "V12", the version becomes 12.
					Matcher m = Pattern.compile("V[0-9]*").matcher(miui);
					if (m.find()) {
						String s = m.group();
						s = s.substring("V".length());
						version = Integer.valueOf(s);
						Log.d("RomDetector", "this system version "+ version);
					}
				} else {
					String colorOs = getSystemProperty("ro.rom.different.version");
					if (colorOs != null && colorOs.contains("ColorOS")) {
						romType = RomType.ColorOS;
					}
				}
			}
		}
	}

	private static RomDetector instance;

	/**
	 * Detection, including the getprop calls, runs only on the first call, and later calls reuse
	 * the stored instance.
	 */
	public static RomType getRomType() {
		if (instance == null) {
			synchronized (RomDetector.class) {
				if (instance == null) {
					instance = new RomDetector();
				}
			}
		}
		return instance.romType;
	}

	/**
	 * The method runs "getprop <name>" as a shell command and returns only the first output line.
	 * It returns null if the command cannot be started or prints nothing. The reader is closed and
	 * the process destroyed in every case.
	 */
	public static String getSystemProperty(String name) {
		String line = null;
		BufferedReader input = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop " + name);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
		} catch (IOException ex) {

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (p != null) {
				p.destroy();
			}
		}

		return line;
	}

	public enum RomType {
		UnKnow,
		SanXing,
		Nubia,
		ZhongXing,
		Meizu,
		ZTE,
		VIVO,
		Coolpad,
		SonyEricsson,
		EmotionUI,MIUI,
		LENOVO,
		ColorOS;

	}

}
