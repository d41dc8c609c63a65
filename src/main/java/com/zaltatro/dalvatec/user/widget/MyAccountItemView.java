/*
 * Shows one linked-account row: an icon and type label chosen by setAccountType, and a trailing
 * text that is either a bind prompt or the account name, chosen by setDisplayType. A tap on the
 * row goes to the listener as a bind or an unbind request, depending on the stored display type.
 * Order matters: setAccountType and setAccountName must run before setDisplayType, because the
 * display methods read those fields once. setOpenId must run before the tap, since the unbind
 * callback sends the stored value.
 */
package com.zaltatro.dalvatec.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaltatro.dalvatec.R;

public class MyAccountItemView extends FrameLayout {

    @BindView(R.id.account_type)
    TextView mAccountTypeView;

    @BindView(R.id.account_icon)
    ImageView mAccountIcon;

    @BindView(R.id.bind)
    TextView mBind;
    
    /**
     * 101 shows the bind prompt and taps call onBindClick; 102 shows the name and taps call
     * onUnbindClick; 100 shows the name but taps do nothing. Any other value is stored but leaves
     * the views unchanged.
     */
    private int displayType;
    private int accountType;
    private String accountName;
    private String openId;
    private OnAccountClickListener clickListener;

    /**
     * Keyed by account type code; a code without an entry, such as 6, returns null from get, so
     * the type label ends up empty.
     */
    private SparseArray<String> accountTypeNames = new SparseArray<>(5);


    public String getOpenId() {
        return openId;
    }

    public interface OnAccountClickListener {
        void onBindClick(int type);

        void onUnbindClick(int type, String openId);
    }

    public void setClickListener(OnAccountClickListener l) {
        this.clickListener = l;
    }

    public MyAccountItemView(Context context) {
        this(context, null);
    }

    public MyAccountItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must be inflated into this view before ButterKnife.bind, which looks the
        // three child views up by id.
        inflate(getContext(), R.layout.view_my_account_item, this);
        ButterKnife.bind(this);

        // Filled during construction so the labels exist before any setAccountType call can look
        // them up.
        fillTypeNames();

        // 点击按钮
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap is ignored, and display type 100 matches neither
                // branch, so it is ignored too.
                if (clickListener != null) {
                    // 解绑
                    if (displayType == 102) {
                        clickListener.onUnbindClick(accountType, openId);

                    } else if (displayType == 101) {
                        clickListener.onBindClick(accountType);
                    }
                }
            }
        });
    }

    /**
     * Reads accountType, so it depends on setAccountType having run first; type 8 gets its own
     * prompt text and every other type gets the plain bind label.
     */
    private void showBindPrompt() {
        mBind.setVisibility(View.VISIBLE);
        if (accountType == 8) {
            mBind.setText("点击进行微信授权");
        } else {
            mBind.setText("绑定");
        }
        mBind.setTextColor(getResources().getColor(R.color.bg_color_primary));
        // 显示小箭头
        mBind.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minepage_list_arrow, 0);
    }

    /**
     * Copies accountName at the moment of the call; a later setAccountName does not refresh the
     * text until setDisplayType runs again. Passing 0 for every drawable removes the arrow the
     * bind prompt adds.
     */
    private void showAccountName() {
        mBind.setVisibility(View.VISIBLE);
        mBind.setText(accountName);
        mBind.setTextColor(getResources().getColor(R.color.textColor_hint));
        mBind.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void fillTypeNames() {
        accountTypeNames.put(1, "邮箱");
        accountTypeNames.put(2, "手机号码");
        accountTypeNames.put(3, "QQ");
        accountTypeNames.put(4, "新浪微博");
        accountTypeNames.put(5, "微信");
        accountTypeNames.put(7, "酷狗账号");
        accountTypeNames.put(8, "找回原账号");
    }

    /**
     * Types 1, 2 and any unlisted code fall to the default phone icon; types 5 and 8 share an
     * icon.
     */
    public void setAccountType(int type) {
        int accountIconId = 0;
        this.accountType = type;
        switch (type) {
            case 3:
                accountIconId = R.drawable.accountpage_icon_qq;
                break;
            case 5:
            case 8:
                accountIconId = R.drawable.accountpage_icon_wechat;
                break;
            case 4:
                accountIconId = R.drawable.accountpage_icon_wechat;
                break;
            case 7:
                accountIconId = R.drawable.accountpage_icon_kugou;
                break;
            default:
                accountIconId = R.drawable.accountpage_icon_phone;
                break;
        }
        mAccountIcon.setImageResource(accountIconId);
        mAccountTypeView.setText(accountTypeNames.get(type));
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * The field is stored before the switch, so the click handler follows the new value even when
     * no case matches.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
        switch (displayType) {
            case 101:
                mAccountTypeView.setVisibility(VISIBLE);
                mBind.setVisibility(VISIBLE);
                showBindPrompt();
                break;

            case 102:
            case 100:
                mAccountTypeView.setVisibility(VISIBLE);
                mBind.setVisibility(VISIBLE);
                showAccountName();
                break;
        }
    }
}
