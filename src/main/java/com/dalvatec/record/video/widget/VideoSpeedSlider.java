/*
 * Horizontal speed picker. It builds a row of equal-width labels, one per speed, and overlays an
 * indicator label that moves by its left margin to the selected cell. A tap uses the tapped
 * label's id as the index, moves the indicator, and reports the index, label and speed to the
 * listener. setSelectPos moves the indicator without reporting. The dalvatec_fromRecord attribute
 * picks a three-speed set instead of the five-speed one.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatec.record.R;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.zaltatro.common.player.coolshotplayer.PlayController;

/**
 * 变速滑块选择
 */
public class VideoSpeedSlider extends FrameLayout {
	private SpeedChangeListener speedListener;
	//文字标签
	private final String[] speedLabels;
	//变速数值顺延 速度
	private final PlayController.VIDEO_SPEED[] speeds;
	//当前选中的速度索引
	private int selectedIndex;
	//选中的速度滑块
    private TextView indicatorView;
	//每个格子的宽度
    private int itemWidth = 40;
	//间距
    private int itemPadding = 10;

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
			// The id equals the cell index because each label got setId(i) when it was built.
			int targetIndex = v.getId();
            if (targetIndex != selectedIndex) {
                selectedIndex = targetIndex;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
                params.leftMargin = getItemOffset(selectedIndex);
                indicatorView.requestLayout();
                indicatorView.setText(speedLabels[selectedIndex]);
                setSpeedSliderBackground(targetIndex);
                if (speedListener != null) {
                    speedListener.onSpeedChanged(targetIndex, speedLabels[targetIndex], speeds[targetIndex]);
                }
            }
        }
    };

	public VideoSpeedSlider(Context context) {
		this(context, null);
	}

	public VideoSpeedSlider(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoSpeedSlider(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Without attrs, or without the dalvatec_fromRecord flag, the five-speed set is used.
		boolean isDubbing = false;
		if (attrs != null) {
			TypedArray mTyped = context.obtainStyledAttributes(attrs, R.styleable.VideoSpeedSlider_DalvaTec, defStyleAttr, 0);
			isDubbing = mTyped.getBoolean(R.styleable.VideoSpeedSlider_DalvaTec_dalvatec_fromRecord, false);
			mTyped.recycle();
		}
		float density = getResources().getDisplayMetrics().density;
		// The compound assignment truncates to int: 40 at density 2.625 gives 105 px.
		itemWidth*=density;
		// In the three-speed set, selectedIndex stays at its default of 0, the normal speed, and
		// the padding is a fixed 10 dp.
		if (isDubbing) {
			speedLabels = new String[]{"正常", "慢", "超慢"};
			speeds = new PlayController.VIDEO_SPEED[]{
					PlayController.VIDEO_SPEED.SPEED_NORMAL, PlayController.VIDEO_SPEED.SPEED_HALF,
					PlayController.VIDEO_SPEED.SPEED_ONE_SIXTH};
			itemPadding*=density;
		} else {
			speedLabels = new String[]{"超慢", "慢", "正常", "快", "超快" };
			speeds = new PlayController.VIDEO_SPEED[]{
					PlayController.VIDEO_SPEED.SPEED_QUARTER, PlayController.VIDEO_SPEED.SPEED_HALF,
					PlayController.VIDEO_SPEED.SPEED_NORMAL, PlayController.VIDEO_SPEED.SPEED_DOUBLE,
					PlayController.VIDEO_SPEED.SPEED_FOUR_TIMES};
			selectedIndex = 2;
			// Spreads the five cells over the screen. With a 1080 px screen, itemWidth 120 and
			// dpToPx(10) returning 30, (1080 + 30 - 720) / 5 / 2 gives 39, so each cell is 198 px
			// and the row is 990 px. Integer division drops any remainder.
			itemPadding = (DeviceUtils.getScreenWidth() + FormatUtils.dpToPx(10.0F) -
					(speedLabels.length + 1) * itemWidth) / speedLabels.length / 2;
		}

		//选择速度
		LinearLayout speed = new LinearLayout(getContext());
		speed.setOrientation(LinearLayout.HORIZONTAL);
		//滑块底部那层
		speed.setBackgroundResource(R.drawable.dalvatec_bg_video_speed);
		//布局
		for (int i = 0; i < speedLabels.length; i++) {
			TextView item = new TextView(getContext());
			item.setId(i);

			item.setOnClickListener(clickListener);

			item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			item.setTextColor(0xffffffff);
			item.setGravity(Gravity.CENTER);
			item.setLines(1);
			item.setText(speedLabels[i]);
			// Each cell is itemWidth plus padding on both sides. The indicator uses the same
			// width, so it covers exactly one cell.
			speed.addView(item, itemWidth + 2 * itemPadding, LayoutParams.MATCH_PARENT);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(44.0F));
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(speed, lp);

		lp = new FrameLayout.LayoutParams(itemWidth + 2 * itemPadding, LayoutParams.MATCH_PARENT);
		lp.leftMargin = getItemOffset(selectedIndex);
		lp.gravity = Gravity.CENTER_VERTICAL;
		indicatorView = new TextView(getContext());
		indicatorView.setLines(1);
		indicatorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		indicatorView.setTextColor(0xff181818);
		indicatorView.setGravity(Gravity.CENTER);
		indicatorView.setText(speedLabels[selectedIndex]);
		// The tag holds the current enabled state as a Boolean. setSpeedEnable compares against
		// it, so it must be set before that method is called.
		indicatorView.setTag(true);
		setSpeedSliderBackground(selectedIndex);
		addView(indicatorView, lp);
	}

    /**
     * 选中时的偏移
     */
	private int getItemOffset(int targetIndex) {
		// Cells sit edge to edge from the left, so cell i starts i cell widths in. For example, 80
		// px items with 20 px padding put index 2 at 240 px.
		return targetIndex * (itemWidth + 2 * itemPadding);
	}

	private void setSpeedSliderBackground(int targetIndex) {
		// The first and last cells get end-capped backgrounds and every other cell gets the middle
		// one.
		if (targetIndex == 0) {
			indicatorView.setBackgroundResource(R.drawable.dalvatec_bg_video_speed_bound_left);
		} else if (targetIndex == speedLabels.length - 1) {
			indicatorView.setBackgroundResource(R.drawable.dalvatec_bg_video_speed_bound_right);
		} else {
			indicatorView.setBackgroundResource(R.drawable.dalvatec_bg_video_speed_bound_middle);
		}
	}

    /**
     * 设置选中视频速度
     * @param type
     */
	public void setSelectPos(PlayController.VIDEO_SPEED type) {
		int targetIndex = -1;
		for (int i = 0; i < speeds.length; i++) {
			// Speeds compare by reference, which is exact for enum constants; the first match
			// wins.
			if (speeds[i] == type) {
				targetIndex = i;
				break;
			}
		}
        //索引正常
		if (targetIndex >= 0) {
			selectedIndex = targetIndex;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
			params.leftMargin = getItemOffset(selectedIndex);
			indicatorView.requestLayout();
			indicatorView.setText(speedLabels[selectedIndex]);
			setSpeedSliderBackground(targetIndex);
		}
	}

	public void setSpeedCheckListener(SpeedChangeListener listener) {
		this.speedListener = listener;
	}


	public interface SpeedChangeListener {
		void onSpeedChanged(int index, String label, PlayController.VIDEO_SPEED speed);
	}

	public void setSpeedEnable(boolean enabled) {
		// Does nothing when the state is unchanged; otherwise it switches the indicator's text
		// color and background.
		if (!indicatorView.getTag().equals(enabled)) {
			indicatorView.setTag(enabled);
			if (enabled) {
				indicatorView.setTextColor(0xff181818);
				indicatorView.setBackgroundResource(R.drawable.dalvatec_bg_video_speed_round_on);
			} else {
				indicatorView.setTextColor(0xff666666);
				indicatorView.setBackgroundResource(R.drawable.dalvatec_bg_video_speed_round_off);
			}
		}
	}
}
