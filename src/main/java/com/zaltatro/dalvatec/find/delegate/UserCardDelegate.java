/*
 * Fills the user card under a find-page video with the avatar, the nickname and up to four label
 * chips. Each chip slot has one TextView that is created lazily and reused across bindData calls.
 * Every bind detaches all existing chips, then re-adds only those whose data is present, in slot
 * order 0 to 3. Tapping the avatar or the name calls setRefreshEnabled(true) on the HomeInterface
 * caller.
 */
package com.zaltatro.dalvatec.find.delegate;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.callback.CallbackManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.utils.UserFormatUtils;

/**
 * 视频详情Bottom代理，用于管理用户头像，昵称以及标签的ui展示
 **/
public class UserCardDelegate {

    //用户头像
    private SimpleDraweeView photoView;
    //用户昵称
    private TextView nameView;
    private LinearLayout labelLayout;
    /**
     * Slot 0 holds age, 1 body info, 2 distance and 3 constellation.
     */
    private TextView[] labelViews = new TextView[4];

    //点击头像或昵称时通知主页
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallbackManager.getManager().getCaller(HomeInterface.class).setRefreshEnabled(true);
        }
    };

    public UserCardDelegate(BasePageFragment fragment, View mView) {
        initViews(mView);
    }

    /**
     * 添加标签控件，label 下标 i = 0 ~ 3
     * @param i 下标
     * @param bgRes 背景
     * @param text  显示文本
     * @param iconRes 文本左边小图标
     */
    private void addLabel(int i,int bgRes, String text,int iconRes) {
        // Size, color, padding and single-line mode are set only when a slot's view is first
        // created, while background, icon and text are reapplied on every call. The view is
        // detached from any previous parent, because a View can have only one. It is then appended
        // to labelLayout, so the call order sets the display order.
        float density = DalvaTecApplication.getInstance().getResources().getDisplayMetrics().density;
        //初始化label item
        TextView tv = labelViews[i];
        if (tv == null) {
            tv = new TextView(labelLayout.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11F);
            tv.setTextColor(0xFFFFFFFF);
            tv.setCompoundDrawablePadding((int) (2 * density));
            tv.setSingleLine();
            labelViews[i] = tv;
        }
        if (tv.getParent() != null) {
            ((ViewGroup) tv.getParent()).removeView(tv);
        }
        //应用布局
        tv.setBackgroundResource(bgRes);
        tv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        tv.setText(text);

        //添加到父控件
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves an 8 dp gap after each chip, which is 24 px at density 3.
        lp.rightMargin = (int) (8 * density);
        labelLayout.addView(tv, lp);
    }

    private void initViews(View view) {
        photoView = view.findViewById(R.id.babu_user_photo);
        nameView = view.findViewById(R.id.babu_user_name);
        labelLayout = view.findViewById(R.id.babu_user_label);
        photoView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
    }

    /**
     * Drops both listeners so the card's views no longer hold the click handler.
     */
    public void release() {
        photoView.setOnClickListener(null);
        nameView.setOnClickListener(null);
        clickListener = null;
    }

    /**
     * 绑定数据
     */
    public void bindData(FindVideoInfo data) {
        photoView.setImageURI(data.logo_image_addr);
        nameView.setText(data.nickname);
        // Detaching every chip first makes slots with no data this time disappear.
        for (TextView label : labelViews) {
            if (label != null && label.getParent() != null) {
                ((ViewGroup) label.getParent()).removeView(label);
            }
        }
        final int age = data.age;
        if (age > 0) {
            // Any gender other than "m", including null, gets the female background and icon.
            if ("m".equals(data.gender)) {
                addLabel(0, R.drawable.babu_video_label_sex_m_bg, UserFormatUtils.formatAge(age),
                        R.drawable.babu_listpage_datercard_icon_male);
            } else {
                addLabel(0, R.drawable.babu_video_label_sex_f_bg, UserFormatUtils.formatAge(age),
                        R.drawable.babu_listpage_datercard_icon_female);
            }
        }

        final String weightHeight = UserFormatUtils.formatBodyInfo(data.weight, data.height);
        // An empty string from formatBodyInfo means no body label.
        if (weightHeight.length() > 0) {
            addLabel(1, R.drawable.babu_video_label_bg, weightHeight, 0);
        }

        // The cast truncates toward zero, so 0.9 and -0.5 both become 0 and are shown, while -1.0
        // becomes -1 and is skipped.
        final int distance = (int) data.distance;
        if (distance >= 0) {
            addLabel(2,R.drawable.babu_video_label_bg, UserFormatUtils.formatDistance(distance), R.drawable.babu_listpage_datercard_icon_location);
        }

        final String constellation = data.constellation;
        if (!TextUtils.isEmpty(constellation)) {
            addLabel(3,R.drawable.babu_video_label_bg, constellation, 0);
        }
    }
}
