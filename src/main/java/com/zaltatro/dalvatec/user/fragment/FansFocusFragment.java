/*
 * Shows a paged, pull-to-refresh list of users in one of two modes picked by the list_type_param
 * argument: 1 for users who like the given user, 0 for users that user likes. isArgumentsValid
 * stores the mode and user id and copies them into listParams, which setupList hands to a
 * TemplateListController backed by UserModel as the request extra. Each row binds avatar, name,
 * gender icon, age, distance, constellation, a new-item dot and a mutual-like badge. Tapping a row
 * opens that user's MineSpaceFragment and marks the fan as seen. Destroying the fragment asks
 * UserModel to refresh the new-fan count.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.RecordLauncher;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.DateUtils2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class FansFocusFragment extends BaseDalvatecPageFragment {

	private int listType = 0; // 是否是喜欢我的人还是我喜欢的人
	private PullRefreshLoadRecyclerViewFor5sing recyclerView;
	/**
	 * Holds {userId, listType} in that order; this same array instance is passed to setExtra, so
	 * the values the list sends are whatever isArgumentsValid last wrote here.
	 */
	private int[] listParams = new int[2];
	private int userId;

	/**
	 * Builds the list with 20 items per page, refresh, load-more and auto-refresh enabled, and a
	 * template id taken from this class's hash; it then sets the title by mode and puts the header
	 * into its loading state.
	 */
	private void setupList() {
		recyclerView = new TemplateListController<>(this,
				getModel(UserModel.class))
				.setAdapterFactory(
						new ItemCallback<SearchUser>(R.layout.fragment_home_user_item) {

							@Override
							public void onItemBound(
									UltimateRecyclerviewViewHolder holder,
									SearchUser item, int position) {
								SimpleDraweeView userIcon = (SimpleDraweeView) holder.itemView
										.findViewById(R.id.user_icon);
								TextView userName = (TextView) holder.itemView
										.findViewById(R.id.user_name);
								TextView userSummary = (TextView) holder.itemView
										.findViewById(R.id.user_summary);
								View point = holder.itemView
										.findViewById(R.id.point);
								userIcon.setImageURI(item.logo_image_addr);
								userName.setText(item.nickname);
								Drawable drawable = getContext()
										.getResources().getDrawable(
												UserFormatUtils.getGenderIcon(item.gender));
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								// The summary reads age, optional distance, then constellation,
								// joined by "  |  "; for example age 23, distance 0 and
								// constellation Leo gives "23  |  Leo", because the distance part
								// is added only when distance is above 0.
								String age = item.age + "  |  ";
								String distance = "";
								if (item.distance > 0) {
									distance = UserFormatUtils
											.formatDistance(item.distance)
											+ "  |  ";
								}

								// The new-item dot shows only in mode 1, and only for rows whose
								// is_new_add is non-zero.
								if (item.is_new_add == 0
										|| listType == 0) {
									point.setVisibility(View.INVISIBLE);
								} else {
									point.setVisibility(View.VISIBLE);
								}
								userSummary.setText(age + distance
										+ item.constellation);
								userSummary.setCompoundDrawables(
										drawable, null, null, null);
								((TextView) holder.itemView
										.findViewById(R.id.fan_create_time))
										.setText(DateUtils2.formatRelativeTime(item.add_time));

								ImageView mNoticedView = (ImageView) holder.itemView
										.findViewById(R.id.iv_fan_noticed);
								if ((item.is_noticed == 1 && listType == 1)
										|| (item.is_fan == 1 && listType == 0)) {
									mNoticedView.setVisibility(View.VISIBLE);
								} else {
									mNoticedView.setVisibility(View.GONE);
								}
								// onItemClick reads the bound SearchUser back from this tag
								// instead of looking it up by position.
								holder.itemView.setTag(item);
							}

							@Override
							public void onItemClick(UltimateRecyclerviewViewHolder holder) {
								int position = holder
										.getAdapterPosition();
								SearchUser info = (SearchUser) holder.itemView
										.getTag();
								if (info != null) {
									MineSpaceFragment userFragment = new MineSpaceFragment();
									FragmentArgsBuilder
											.of(userFragment)
											.withInt("id", info.account_id).build();
									getPageFragmentHelper()
											.pushPage(userFragment);

									// Hides the dot right away on the tapped row, without waiting
									// for a rebind, and then reports the fan as seen through
									// HomeModel.
									holder.itemView.findViewById(
											R.id.point).setVisibility(
											View.INVISIBLE);

									getModel(HomeModel.class)
											.hasSeenFan(
													info.account_id);
								}
								// The statistics event fires on every click, even when the tag
								// held no item.
								if (listType == 0) {
									StatisticsUtils
											.onEvent(R.string.V134_me_like_list_homepage_click);
								} else {
									StatisticsUtils
											.onEvent(R.string.V100_people_like_me_list_click);
								}
							}
						}).setTemplateId(FansFocusFragment.class.hashCode())
				.setPageSize(20).setExtra(listParams).buildAdapter()
				.setShowRefresh(true).setShowLoadMore(true).setAutoRefresh(true).build();
		// A listType other than 0 or 1 leaves the title unset.
		if (listType == 1) {
			TitleBarHelper.with(this).setTitle("喜欢我的人");
		} else if (listType == 0) {
			TitleBarHelper.with(this).setTitle("我喜欢的人");
		}
		// Shows the loading header at once, so the list looks busy while the auto-refresh request
		// runs.
		recyclerView.getRefreshView().setState(RefreshView.State.LOADING);

	}

	@Override
	protected EmptyStateConfig getNoDataPromptInfo() {
		return new EmptyStateConfig() {
			@Override
			public Drawable getDrawable() {
				return ContextCompat.getDrawable(getContext(),
						R.drawable.friendspage_img_address);
			}

			@Override
			public String getActionText() {
				// Returns an empty action text, so the empty-state prompt shows only the image and
				// the mode-specific two-line message.
				return "";
			}

			@Override
			public String getMessage() {
				return listType == 1 ? "还没有喜欢你的人\n上传优质视频才能收获喜欢喔"
						: "还没有我喜欢的人\n上传优质视频才能收获喜欢喔";
			}
		};
	}

	@Override
	public void onBaseViewCreate(View root, Bundle savedInstanceState) {
		super.onBaseViewCreate(root, savedInstanceState);
		getBarHelper().setStatusBarColor(Color.WHITE);
	}

	@Override
	protected boolean isArgumentsValid(Bundle params) {
		if (params != null) {
			// Keys missing from the bundle read as 0, which means mode 0 and user id 0; a null
			// bundle keeps the field defaults.
			listType = params.getInt("list_type_param");
			userId = params.getInt("user_id");
			listParams[0] = userId;
			listParams[1] = listType;
		}
		// Always accepts the arguments, whatever they contain.
		return true;
	}

	@Override
	public void initViewOnAnimEnd(View v) {
		// The list is built only after the enter animation finishes, not in onBaseCreateView.
		setupList();
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_user_fans_focus, null);
	}

	@Override
	public void onClickNoDataPage() {
		// Tapping the empty page starts song selection and recording for a signed-in user;
		// otherwise it opens login using the application context.
		if (UserSession.hasSession()) {
			RecordLauncher.chooseSongAndRecord(getActivity());
		} else {
			Navigator.startLoginActivity(ContextHolder.getAppContext());
		}
	}

	@Override
	public void onDestroy() {
		// Requests the current user's new-fan count before teardown, so other screens can update
		// their counters after this list closes.
		getModel(UserModel.class).getNewFansNum(UserSession.getUserId());
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
