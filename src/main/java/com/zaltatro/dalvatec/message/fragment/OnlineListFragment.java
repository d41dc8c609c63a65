/*
 * Shows a paged, pull-to-refresh list of online users, fetched through IMModel by a
 * TemplateListController. The "list_type" argument is passed as an extra, and pages hold 20 rows.
 * Each row shows the avatar, the remark name or else the nickname, age, gender icon, distance,
 * constellation and a fan marker, plus an optional say-hi button that opens a chat. Tapping a row
 * opens that user's space. When the list is empty, the empty-state config supplies the picture and
 * prompt.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import android.support.v4.content.ContextCompat;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.message.entity.Friend;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class OnlineListFragment extends BaseDalvatecPageFragment {

    private PullRefreshLoadRecyclerViewFor5sing listView;
    /**
     * Raw list handed to the controller as its data list; rows read from it are cast to Friend in
     * the item callback.
     */
    private ArrayList items = new ArrayList();

    @Override
    public void initViewOnAnimEnd(View contentView) {
        // Defaults to 0 when absent and is forwarded unchanged through setExtra.
        int type = getArguments().getInt("list_type", 0);
        // The template id is this class's hashCode. Auto refresh, load-more, pull refresh and the
        // empty view are all on.
        listView = new TemplateListController(this, getModel(IMModel.class))
                .setDataList(items)
                .setAdapterFactory(new ItemCallback<Friend>(R.layout.item_online_list) {
                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder holder, final Friend friend, int position) {
                        SimpleDraweeView userIcon = (SimpleDraweeView) holder.itemView.findViewById(R.id.user_icon);
                        TextView userName = (TextView) holder.itemView.findViewById(R.id.user_name);
                        userIcon.setImageURI(friend.logo_image_addr);
                        // The remark name, when set, wins over the nickname; onItemClick uses the
                        // same rule for the name passed to the space page.
                        if (!(TextUtils.isEmpty(friend.remark_name))) {
                            userName.setText(String.valueOf(friend.remark_name));
                        } else {
                            userName.setText(String.valueOf(friend.nickname));
                        }
                        // Stored so onItemClick can recover the bound Friend from the clicked row.
                        holder.itemView.setTag(friend);
                        TextView genderAgeView = (TextView) holder.itemView.findViewById(R.id.gender_age);
                        genderAgeView.setText(friend.age + "岁");
                        // setCompoundDrawables draws nothing unless bounds are set, so the bounds
                        // are given from the drawable's minimum size.
                        Drawable drawable = getContext().getResources().getDrawable(UserFormatUtils.getGenderIcon(friend.gender));
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        genderAgeView.setCompoundDrawables(drawable, null, null, null);
                        TextView distance = (TextView) holder.itemView.findViewById(R.id.distance);
                        // Distance shows only for positive values. Zero or less hides it with
                        // GONE, so it takes no space.
                        if (friend.distance > 0) {
                            distance.setText(UserFormatUtils.formatDistance(friend.distance));
                            distance.setVisibility(View.VISIBLE);
                        } else {
                            distance.setVisibility(View.GONE);
                        }
                        TextView constellation = (TextView) holder.itemView.findViewById(R.id.constellation);
                        constellation.setText(friend.constellation);
                        View greet = holder.itemView.findViewById(R.id.greet);
                        // The fan marker uses INVISIBLE rather than GONE, so it keeps its space
                        // and the row layout doesn't shift.
                        if (friend.is_fan == 1) {
                            greet.setVisibility(View.VISIBLE);
                        } else {
                            greet.setVisibility(View.INVISIBLE);
                        }
                        TextView sayHi = (TextView) holder.itemView.findViewById(R.id.say_hi);
                        // The say-hi button appears only when private_chat is 1. Its listener is
                        // set on each bind, so it always refers to the Friend bound to this row.
                        if (friend.private_chat == 1) {
                            sayHi.setVisibility(View.VISIBLE);
                            sayHi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sayHi(friend);
                                    // Rebinds every row after the chat page is opened.
                                    listView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        } else {
                            sayHi.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                        // Reads the Friend tagged in onItemBound rather than indexing the list by
                        // position.
                        Friend friend = (Friend) holder.itemView.getTag();
                        String name;
                        if (!TextUtils.isEmpty(friend.remark_name)) {
                            name = friend.remark_name;
                        } else {
                            name = friend.nickname;
                        }
                        Navigator.startMineSpace(getActivity(), friend.account_id, name);
                        StatisticsUtils.onEvent(R.string.V136_stranger_chat_list_click);
                    }

                    // Logs the hi click, then opens the chat page. The two calls differ only in
                    // the boolean, which is false when MessageInfoProvider reports an earlier hi
                    // to this account and true otherwise.
                    private void sayHi(Friend friend) {
                        StatisticsUtils.onEvent(R.string.V136_stranger_list_hi_click);
                        if (MessageInfoProvider.hasSaidHi(friend.account_id)) {
                            Navigator.showChatPage((BaseActivity) getActivity(),
                                    friend.account_id,
                                    friend.nickname,
                                    friend.logo_image_addr,
                                    friend.sip_username,
                                    false,
                                    friend.is_fan,
                                    friend.is_noticed);
                        } else {
                            Navigator.showChatPage((BaseActivity) getActivity(),
                                    friend.account_id,
                                    friend.nickname,
                                    friend.logo_image_addr,
                                    friend.sip_username,
                                    true,
                                    friend.is_fan,
                                    friend.is_noticed);
                        }
                    }

                })
                .setTemplateId(OnlineListFragment.class.hashCode())
                .setExtra(type)
                .setPageSize(20)
                .buildAdapter()
                .setAutoRefresh(true)
                .setShowLoadMore(true)
                .setShowRefresh(true)
                .setShowEmpty(true)
                .build();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflated with a null parent and attachToRoot false; the base fragment places the view.
        return inflater.inflate(R.layout.fragment_online_list, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected PageHelper.TipsPage createServiceErrorTips() {
        return super.createServiceErrorTips();
    }

    /**
     * Builds the empty-list prompt: the friends-page picture, an empty message, and the
     * no-online-users notice supplied as the action text.
     */
    @Override
    protected EmptyStateConfig getNoDataPromptInfo() {
        EmptyStateConfig emptyStateConfig = new EmptyStateConfig() {
            @Override
            public Drawable getDrawable() {
                return ContextCompat.getDrawable(getContext(), R.drawable.friendspage_img_address);
            }

            @Override
            public String getMessage() {
                // Left empty, so the notice returned by getActionText is the only text.
                return "";
            }

            @Override
            public String getActionText() {
                return "当前没有在线用户哦～";
            }
        };
        return emptyStateConfig;
    }
}
