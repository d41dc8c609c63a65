/*
 * Shows the current user's block list as a paged, pull-to-refresh list and lets the user unblock
 * someone. BaseTemplate is given HomeModel and this fragment's blackList and builds a linear list
 * with refresh, load-more and an empty state, page size 20. Tapping a row asks for confirmation,
 * then removes the entry locally, sets the account's user type to 0 in MessageInfoProvider and
 * calls IMModel.deleteBlackList. The list reloads when it is built, on empty-page taps while a
 * session exists, and on an IM blacklist-removed callback while the page is visible.
 */
package com.zaltatro.dalvatec.setting.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.ItemCallback;
import android.support.v4.content.ContextCompat;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.message.model.IMCallBackImpl;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.setting.entity.BlackList;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置 --> 黑名单
 */
public class BlackListFragment extends BaseDalvatecPageFragment {

    private DalvaTecRecyclerView recyclerView;
    /**
     * Handed to BaseTemplate as its data list, so removing an item here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<BlackList> blackList = new ArrayList<>();

    @Override
    public void initViewOnAnimEnd(View v) {
        setupList(v);
    }


    private void setupList(View v) {
        TitleBarHelper.with(this);
        recyclerView = new BaseTemplate<BlackList>(this, getModel(HomeModel.class))
                .dataList(blackList)
                .dataCallback(new ItemCallback<BlackList>(R.layout.fragment_black_list_item) {

                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder holder, final BlackList data, int position) {
                        SimpleDraweeView userIcon = (SimpleDraweeView) holder.itemView.findViewById(R.id.user_icon);
                        TextView userName = (TextView) holder.itemView.findViewById(R.id.user_name);

                        userIcon.setImageURI(data.logo_image_addr);
                        // A non-empty remark name wins over the nickname; String.valueOf turns a
                        // null nickname into the text "null".
                        if (!TextUtils.isEmpty(data.remark_name)) {
                            userName.setText(String.valueOf(data.remark_name));
                        } else {
                            userName.setText(String.valueOf(data.nickname));
                        }
                        // The bound item is stored as the row's tag so that onItemClick, which
                        // only receives the holder, can read it back.
                        holder.itemView.setTag(data);
                    }

                    @Override
                    public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                        StatisticsUtils.onEvent(R.string.V120_settings_privacy_blaklist_remove_click);
                        final BlackList blackItem = (BlackList) holder.itemView.getTag();
                        // Nothing changes unless the positive button is pressed; cancel does
                        // nothing.
                        DialogFactory
                                .createMessageDialog().setPositiveButton("是的").setNegativeButton("不是")
                                .setSubtitle("是否要取消对该用户的拉黑呢？")
                                .setTracker(new EventTracker() {
                                    @Override
                                    public void onConfirm() {
                                        // The row is removed and the adapter notified before
                                        // deleteBlackList is called, so the row disappears without
                                        // waiting for that call's outcome.
                                        blackList.remove(blackItem);
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                        MessageInfoProvider.setUserType(blackItem.account_id, 0);
                                        getModel(IMModel.class).deleteBlackList(blackItem.account_id);

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).create(getActivity()).show();
                    }
                })
                .tag(BlackListFragment.class.hashCode())
                .pageSize(20)
                .createLinearList()
                .setShowLoadMore(true)
                .setShowRefresh(true)
                .setShowEmpty(true)
                .build();
        // Loads the first page as soon as the list is built.
        recyclerView.refresh();

    }

    /**
     * Refreshes only with a logged-in session and only after setupList has created the recycler
     * view; otherwise it does nothing.
     */
    public void reloadBlackList() {
        if (UserSession.hasSession() && recyclerView != null) {
            recyclerView.refresh();
        }
    }

    @Override
    protected EmptyStateConfig getNoDataPromptInfo() {
        return new EmptyStateConfig() {
            @Override
            public Drawable getDrawable() {
                return ContextCompat.getDrawable(getContext(), R.drawable.friendspage_img_address);
            }

            @Override
            public String getMessage() {
                return "";
            }

            @Override
            public String getActionText() {
                return "没有人被拉到黑名单";
            }
        };
    }

    @Override
    public void onClickNoDataPage() {
        if (!UserSession.hasSession()) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        } else {
            reloadBlackList();
        }
    }

    @Override
    public void dispatchNoDataClick() {
        if (!UserSession.hasSession()) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        } else {
            reloadBlackList();
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_black_list, null);
    }


    /**
     * Refreshes when someone leaves the blacklist, only while the page is visible and after the
     * list exists.
     */
    IMCallBackImpl imCallback = new IMCallBackImpl(this){
        @Override
        public void onBlackListRemoved() {
            if (isVisible() && recyclerView != null)
                recyclerView.refresh();
        }
    };
}
