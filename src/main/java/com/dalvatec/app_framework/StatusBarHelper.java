/*
 * Colors the status bar of a page fragment's activity on KitKat and later, and keeps the fragment
 * container's top padding in step with it. Two modes share the fields: color mode stores the
 * blended color, while overlay mode clears it and keeps the alpha and overlayView, and
 * refreshStatusBar replays whichever was set last. Lollipop and later use
 * window.setStatusBarColor; KitKat sets the translucent flag and tints a view appended to the
 * decor view. Light colors ask MIUI for dark icons by reflection and are darkened when that fails.
 * Full-screen windows and fragments without an activity are left untouched.
 */
package com.dalvatec.app_framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvatec.app_framework.device.RomDetector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

	/**
	 * StatusBarView
	 */
	private final class StatusBarView extends View {
		public StatusBarView(Context context, int color) {
			super(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
			setLayoutParams(layoutParams);
			setBackgroundColor(color);
		}
	}

	private final BasePageFragment fragment;
	/**
	 * Read once in the constructor; -1 when the system dimension is not found.
	 */
	private final int statusBarHeight;
	private Integer statusBarColor;// 状态栏颜色
	private boolean overlayMode;// 是否启用覆盖模式
	private View overlayView;
	private int overlayAlpha;

	StatusBarHelper(BasePageFragment fragment) {
		this.fragment = fragment;
		statusBarHeight = getStatusBarHeight();
	}

	/**
	 * Mixes the color toward black, where alpha is the amount of black: 0 keeps the color, 255
	 * gives black. The input's own alpha byte is ignored and the result is always opaque. Example:
	 * 0xFF8040 with alpha 0x80 gives a weight of about 0.498 and 0xFF7F4020.
	 */
	private int blendColor(int color, int alpha) {
		float weight = 1f - alpha / 255f;
		int r = (int) ((color >> 16 & 0xff) * weight + 0.5);
		int g = (int) ((color >> 8 & 0xff) * weight + 0.5);
		int b = (int) ((color & 0xff) * weight + 0.5);
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	private void tintStatusBarView(int statusBarColor) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
			int count = decorViewGroup.getChildCount();
			// Reuses the bar view only if it is the decor view's last child; otherwise it appends
			// a new one.
			if (count > 0 && decorViewGroup.getChildAt(count - 1) instanceof StatusBarView) {
				decorViewGroup.getChildAt(count - 1).setBackgroundColor(statusBarColor);
			} else {
				StatusBarView statusBarView = new StatusBarView(activity, statusBarColor);
				decorViewGroup.addView(statusBarView);
			}
		}
	}

	private long luminance(int color) {
		// Weighted sum of red 0.299, green 0.587 and blue 0.114, in the range 0..255; white gives
		// 255 and pure red 76.
		return Math.round(0.587 * ((color >> 8) & 0xFF) + 0.299 * ((color >> 16) & 0xFF) + 0.114 * (color & 0xFF));
	}

	private boolean setMiuiDarkMode(boolean darkmode) {
		FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			return false;
		}
		Class<? extends Window> clazz = activity.getWindow().getClass();
		try {
			int darkModeFlag;
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
			// setExtraFlags takes a value and a mask, and masking with darkModeFlag changes only
			// that bit: set for darkmode, cleared otherwise. Any reflection failure returns false.
			setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void adjustPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			FrameLayout contentView = fragment.getContainer();
			if (isTranslucentStatusBar() && !overlayMode) {
				// Adds padding only when the top is 0 and removes it only when it equals
				// statusBarHeight, so another top padding is left alone; setPadding also zeroes
				// left, right and bottom.
				if (contentView.getPaddingTop() == 0) {
					contentView.setPadding(0, statusBarHeight, 0, 0);
				}
			} else {
				if (contentView.getPaddingTop() == statusBarHeight) {
					contentView.setPadding(0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * 通过系统资源获取状态栏高度，获取不到时返回-1
	 */

	public final int getStatusBarHeight() {
		int result = -1;
		Resources res = fragment.getContext().getResources();
		int resId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			result = res.getDimensionPixelSize(resId);
		}
		return result;
	}


	public void setStatusBarColor(int color) {
		setStatusBarColorAlpha(color, 0);
	}


	public void setStatusBarColorAlpha(int color, int alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isFullScreen()) {
			// Leaves overlay mode; when the call is skipped for full screen or pre-KitKat, no
			// field changes.
			overlayMode = false;
			overlayView = null;
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				//自动转换透明度
				statusBarColor = blendColor(color, alpha);
				boolean miuiMode = false;
				//自动处理字体颜色
				if (luminance(statusBarColor) >= 0xC0) {
					miuiMode = applyMiuiDarkMode(true);
					if (!miuiMode) {
						statusBarColor = blendColor(statusBarColor, 0x70);
					}
				} else {
					miuiMode = applyMiuiDarkMode(false);
				}
				Window window = activity.getWindow();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(statusBarColor);
					// The layout flags let content extend under the bar, and adjustPadding then
					// pushes the container down, since isTranslucentStatusBar now sees
					// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					tintStatusBarView(statusBarColor);
				}
				adjustPadding();
			}
		}
	}


	public void setStatusBarOverlay(int overlayAlpha, View overlayView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isFullScreen()) {
			overlayMode = true;
			this.overlayView = overlayView;
			this.overlayAlpha = overlayAlpha;
			// Null tells refreshStatusBar to replay overlay mode.
			statusBarColor = null;
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				Window window = activity.getWindow();
				// Translucent black at the given alpha; 0 gives a fully transparent bar.
				int statusBarColor = Color.argb(overlayAlpha, 0, 0, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(statusBarColor);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					tintStatusBarView(statusBarColor);
				}
				if (this.overlayView != null) {
					// Moves overlayView below the bar with a top margin and zero for the other
					// margins; its layout params must be MarginLayoutParams.
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) overlayView.getLayoutParams();
					lp.setMargins(0, statusBarHeight, 0, 0);
				}
				// With overlayMode set, this removes the container's top padding so content runs
				// under the bar.
				adjustPadding();
			}
		}
	}

	public void setStatusBarOverlayView(View overlayView) {
		setStatusBarOverlay(0, overlayView);
	}


	public boolean applyMiuiDarkMode(boolean darkmode) {

		// Only a ROM detected as MIUI is tried; elsewhere false is returned and the caller darkens
		// light colors instead.
		if (RomDetector.getRomType() == RomDetector.RomType.MIUI) {
			return setMiuiDarkMode(darkmode);
		}
		return false;
	}

	public final void refreshStatusBar() {
		// Replays the last mode only when the window is already translucent. The stored color goes
		// back with alpha 0, which blendColor leaves unchanged apart from making it opaque;
		// otherwise only the padding is synced.
		if (isTranslucentStatusBar()) {
			if (statusBarColor != null) {
				setStatusBarColor(statusBarColor);
			} else if (overlayMode) {
				setStatusBarOverlay(overlayAlpha, overlayView);
			} else {
				adjustPadding();
			}
		} else {
			adjustPadding();
		}
	}


	public void setContentFitsSystemWindows(boolean fits) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			FrameLayout frameLayout = fragment.getContainer();
			if (frameLayout != null)
				frameLayout.setFitsSystemWindows(fits);
		}
	}

	/**
	 * @return 状态栏是否透明
	 */
	public final boolean isTranslucentStatusBar() {
		boolean result = false;
		FragmentActivity activity = fragment.getActivity();
		if (activity != null && !isFullScreen()) {
			WindowManager.LayoutParams winParams = activity.getWindow()
					.getAttributes();
			// Lollipop and later check the flag that both setters add, and KitKat checks the
			// translucent flag. The result is false for full screen, no activity or older
			// versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if ((winParams.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) {
					result = true;
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 判断Activity是否全屏
	 */
	public final boolean isFullScreen() {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			WindowManager.LayoutParams winParams = activity.getWindow()
					.getAttributes();
			if ((winParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				return true;
			}
		}
		return false;
	}

}
