/*
 * Shows loading and tip overlays for a BasePageFragment and forwards soft-keyboard and
 * loading-dialog requests. One TipsPageLayout holds one overlay view at a time, cached per layout
 * id. It is attached either on top of the fragment's container or in place of one view given by
 * id, and removeTips undoes either case. Show calls may repeat: the overlay swaps its child when
 * the layout id changes, but stays where it was first attached until removeTips runs.
 */
package com.dalvatec.app_framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public final class PageHelper {
	public interface TipsPage {
		int onTipsPageLayoutId();

		void onCreateTipsPage(View view);
	}

	/**
	 * When it takes a view's place, it paints a snapshot of that view beneath its own children and
	 * takes over the view's id. It answers findViewById for that id with the detached view, so
	 * lookups by the original id keep working while the overlay is shown.
	 */
	private final class TipsPageLayout extends FrameLayout {
		private View mOverView;
		private Bitmap mOverBitmap;
		private Paint mPaint;

		public TipsPageLayout(Context context) {
			super(context);
		}

		@SuppressWarnings("deprecation")
		private Bitmap getOverBitmap(final View view) {
			Bitmap bitmap = null;
			try {
				final boolean enable = view.isDrawingCacheEnabled();
				if (enable == false) {
					view.setDrawingCacheEnabled(true);
				}
				final Bitmap drawingCache = view.getDrawingCache();
				if (drawingCache != null) {
					bitmap = drawingCache.copy(Bitmap.Config.ARGB_4444, false);
					view.destroyDrawingCache();
				}

				if (enable == false) {
					view.setDrawingCacheEnabled(false);
				}
			} catch (final OutOfMemoryError e) {
			}
			return bitmap;
		}

		public void clearOverView() {
			mOverView = null;
			if (mOverBitmap != null) {
				mOverBitmap.recycle();
				mOverBitmap = null;
			}
			// Resetting the id stops findViewTraversal from answering for the old view's id.
			this.setId(View.NO_ID);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mOverBitmap != null) {
				if (mPaint == null) {
					mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				}
				canvas.drawBitmap(mOverBitmap, 0, 0, mPaint);
			}
			super.dispatchDraw(canvas);
		}

		@Override
		public boolean dispatchTouchEvent(final MotionEvent event) {
			// Always reports touches as handled so they never fall through to views under the
			// overlay.
			super.dispatchTouchEvent(event);
			return true;
		}

		@Override
		protected View findViewTraversal(final int id) {
			// Ids other than its own are searched only in the children; its own id returns the
			// replaced view, or null when there is none.
			if (id != getId()) {
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View v;
					if ((v = getChildAt(i).findViewById(id)) != null) {
						return v;
					}
				}
				return null;
			}
			return mOverView;
		}

		public View getOverView() {
			return mOverView;
		}

		public void setOverView(final View overView) {
			clearOverView();
			if (overView != null) {
				mOverView = overView;
				mOverBitmap = getOverBitmap(mOverView);
				setId(overView.getId());
			}
		}

	}

	private final BasePageFragment fragment;
	private final TipsPageLayout tipsLayout;

	public PageHelper(BasePageFragment fragment) {
		this.fragment = fragment;
		tipsLayout = new TipsPageLayout(fragment.getContext());
	}


	private void inflateTipsPage(int layoutId, TipsPage tips) {
		// Inflated views are cached as tags keyed by layout id, so each layout is inflated and
		// passed to onCreateTipsPage once. A missing entry gives indexOfChild -1 and is inflated.
		// A cached view already shown leaves the layout unchanged; otherwise all children are
		// removed and the cached view is added.
		View child = (View) tipsLayout.getTag(layoutId);
		if (tipsLayout.indexOfChild(child) == -1) {
			tipsLayout.removeAllViewsInLayout();
			if (child == null) {
				child = LayoutInflater.from(fragment.getContext()).inflate(layoutId, null);
				tipsLayout.setTag(layoutId, child);
				if (tips != null) {
					tips.onCreateTipsPage(child);
				}
			}
			tipsLayout.addView(child);
		}
	}

	private void attachTipsLayout(int overViewId) {
		// Does nothing when the overlay is already attached, so a different overViewId is ignored
		// until removeTips.
		if (tipsLayout.getParent() == null) {
			if (overViewId == View.NO_ID) {
				tipsLayout.clearOverView();
				// Added last so the FrameLayout container draws it over the page content.
				fragment.getContainer().addView(tipsLayout);
			} else {
				View view = fragment.findViewById(overViewId);
				if (view != null) {
					ViewGroup group = (ViewGroup) view.getParent();
					if (group != null) {
						tipsLayout.setOverView(view);
						ViewGroup.LayoutParams lp = view.getLayoutParams();

						// Reuses the view's index and LayoutParams so the overlay fills exactly
						// its slot; nothing is attached if the view is not found or has no parent.
						int index = group.indexOfChild(view);
						group.removeView(view);
						group.addView(tipsLayout, index, lp);
					}
				}
			}
		}
	}

	public void showTips() {
		showTipsOverView(View.NO_ID);
	}

	public void showTipsOverView(int overViewId) {
		// Uses the fragment's loading layout with no TipsPage, so no onCreateTipsPage callback
		// runs for it.
		inflateTipsPage(fragment.getLoadingLayoutId(), null);
		attachTipsLayout(overViewId);
	}

	/**
	 * hideSoftInput
	 *
	 * @param mEditText 绑定的EditText
	 */
	public void hideSoftInput(View mEditText) {
		if (mEditText != null) {
			mEditText.clearFocus();
			InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示提示框
	 */
	public void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			// Requires the host activity to be a BaseActivity; skipped when the fragment has no
			// activity.
			BaseActivity bActivity = (BaseActivity) activity;
			bActivity.showLoadingDialog(cancelable, canceledOnTouchOutside);
		}
	}

	public void removeTips() {
		if (tipsLayout != null) {
			ViewGroup parent = (ViewGroup) tipsLayout.getParent();
			if (parent != null) {
				ViewGroup.LayoutParams lp = tipsLayout.getLayoutParams();

				int index = parent.indexOfChild(tipsLayout);
				parent.removeView(tipsLayout);

				View overView = tipsLayout.getOverView();
				if (overView != null) {
					// The original view goes back at the overlay's index with the overlay's
					// LayoutParams, which were taken from that same view when it was replaced.
					parent.addView(overView, index, lp);
					tipsLayout.clearOverView();
				}
			}
		}
	}

	public void showTipsPage(int overViewId) {
		// createTipsPage must return a page, since its layout id is read at once.
		TipsPage page = fragment.createTipsPage();
		inflateTipsPage(page.onTipsPageLayoutId(), page);
		attachTipsLayout(overViewId);
	}

	/**
	 * showSoftInput.
	 *
	 * @param edit 绑定的EditText
	 */
	public void showSoftInput(View edit) {
		InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (edit != null) {
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 移除提示框
	 */
	public void hideLoadingDialog() {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			BaseActivity bActivity = (BaseActivity) activity;
			bActivity.hideLoadingDialog();
		}
	}

	public void hideLoading() {
		hideLoadingDialog();
	}
}
