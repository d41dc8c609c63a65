/*
 * Lists chat conversations with strangers, excluding system senders and entries whose not_fan and
 * not_noticed flags are both zero. Loading runs as two chained model tasks: a background task
 * reads and filters the chat list into fetchedList, then a main-thread task copies it into
 * displayList, which the adapter shares by reference. The first load happens after the enter
 * animation, and later loads happen on resume. Each row opens the chat on tap and offers deletion
 * on long press. Deleting removes the conversation and user records, and for ordinary senders also
 * asks the home model to refresh.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.utils.DateUtils2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.message.entity.MessageInfo;
import com.zaltatro.dalvatec.message.entity.chat.ChatConstant;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class StrangerListFragment extends BaseDalvatecPageFragment {

	private StrangerAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * The same list object is given to StrangerAdapter, so clearing and refilling it here is what
	 * the adapter displays.
	 */
	private List<MessageInfo> displayList = new ArrayList<>();
	/**
	 * Replaced as a whole by the background task rather than edited, and read only when copied
	 * into displayList.
	 */
	private List<MessageInfo> fetchedList = new ArrayList<>();

	/**
	 * Stays true until the first load in initViewOnAnimEnd, so onResume does not start a second
	 * load before the views exist.
	 */
	private boolean firstLoad = true; // 标记第一次加载

	/**
	 * Gets the home model's caller through ModelManager and asks it to reload its data, so other
	 * screens reflect a deletion.
	 */
	private void requestHomeRefresh() {
		HomeInterface homeInterface = (HomeInterface) ModelManager.getManager()
				.getModel(ContextHolder.getAppContext(), HomeModel.class).getCaller();
		homeInterface.refreshData();
	}

	@Override
	protected EmptyStateConfig getNoDataPromptInfo() {
		// Empty-state prompt with a message and an empty action text.
		return new EmptyStateConfig() {
			@Override
			public String getMessage() {
				return "没有陌生人消息了哦";
			}

			@Override
			public String getActionText() {
				return "";
			}
		};
	}

	private void reloadMessages() {
		// Does nothing while the fragment is not visible, so no tasks are queued in that case.
		if (isVisible()) {
			getModelHandler().post(new ModelTask.PostTask() {
				@HandlerMode(threadMode = HandlerThreadMode.BACKGROUND)
				@Override
				public void run() {
					Log.e("jdoe", "uid:" + UserSession.peekUserId());
					List<MessageInfo> messageInfos = MessageInfoProvider.getChatList();
					List<MessageInfo> removeInfos = new ArrayList<>();
					for (MessageInfo info : messageInfos) {
						Log.e("ss", " user:" + info.userName + " info.not_fan:" + info.not_fan + " info.not_noticed:" + info.not_noticed);
						// Drops system senders and users with both flags zero; e.g. not_fan=1,
						// not_noticed=0 is kept, while not_fan=0, not_noticed=0 is removed.
						if (ChatConstant.isSystemMessage(info.userId) || info.not_fan == 0 && info.not_noticed == 0) {
							removeInfos.add(info);
				}
			}

					// Removal happens after the loop because removing from a list while iterating
					// it with for-each throws ConcurrentModificationException.
					messageInfos.removeAll(removeInfos);

					fetchedList = messageInfos;
		}}).post(new ModelTask.PostTask(-7721) {
				@HandlerMode(threadMode = HandlerThreadMode.MAIN)
				@Override
				public void run() {
					updateList();
				}});
		}
	}

	private void updateList() {
		// Skips the refresh when the RecyclerView has not been set up yet.
		if (recyclerView != null) {
			getModelHandler().getForegroundHandler().post(new Runnable() { // 前台线程刷新Adapter
				public void run() {
					displayList.clear();
					// Copies rather than reassigning, because the adapter keeps a reference to
					// displayList itself.
					displayList.addAll(fetchedList);
					// An empty result shows the no-data page over the list; otherwise any earlier
					// prompt is removed.
					if (displayList.size() == 0) {
						showNoDataPage(R.id.stranger_list_recyclerView);
					} else {
						// 加载成功
						getPageHelper().removeTips();
					}
					adapter.notifyDataSetChanged();
				}

			});
		}
	}

	@Override
	public void initViewOnAnimEnd(View root) {
		TitleBarHelper.with(this);
		// The adapter receives displayList itself, so later edits to that list reach the adapter
		// directly.
		adapter = new StrangerAdapter(getContext(), displayList);
		recyclerView = (RecyclerView) findViewById(R.id.stranger_list_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		reloadMessages();
		// Cleared after the first load has been started, so only later resumes trigger reloads.
		firstLoad = false;
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.fragment_stranger_list, null, false);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 只有在第二次进入的时候每次都刷新
		if (isVisible() && !firstLoad) {
			reloadMessages();
		}
	}

	/**
	 * Binds MessageInfo rows to StrangerViewHolder, using the shared displayList as its data.
	 */
	private class StrangerAdapter extends RecyclerView.Adapter<StrangerViewHolder> {

		private Context context;
		private List<MessageInfo> messages;

		public StrangerAdapter(Context context, List<MessageInfo> messages) {
			this.context = context;
			this.messages = messages;
		}

		/**
		 * Deletes the conversation and the stored user, removes the row from the shared list, and
		 * shows the empty page once the last row is gone.
		 */
		private void removeItem(final int position, final int userId) {
			MessageChatProviderUtils.deleteConversation(userId);
			MessageInfoProvider.deleteUser(userId);
			messages.remove(position);
			recyclerView.getAdapter().notifyDataSetChanged();
			if (messages.size() == 0) {
				showNoDataPage(R.id.stranger_list_recyclerView);
		}}

		@Override
		public StrangerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stranger_list, parent, false);
			return new StrangerViewHolder(root);
		}

		@Override
		public void onBindViewHolder(StrangerViewHolder holder, final int position) {
			final MessageInfo info = messages.get(position);
			holder.avatar.setImageURI(info.userAvatar);
			// Falls back to the launcher icon only for system senders that have no avatar URL.
			if (TextUtils.isEmpty(info.userAvatar) && ChatConstant.isSystemMessage(info.userId)) {
				holder.avatar.setImageURI(EditTextUtils.resourceUri(R.drawable.ic_launcher));
			}

			final String chatName;
			// A non-empty remark name takes precedence over the user name, both on screen and in
			// the chat opened on click.
			if (!TextUtils.isEmpty(info.userRemarkName)) {
				chatName = info.userRemarkName;
			} else {
				chatName = info.userName;
			}

			holder.userName.setText(String.valueOf(chatName));
			holder.message.setText(String.valueOf(info.message));

			// 性别年龄
			holder.genderAge.setText(info.age + "岁");
			if (info.gender != null) {
				Drawable drawable = getContext().getResources().getDrawable(UserFormatUtils.getGenderIcon(info.gender));
				// setCompoundDrawables draws nothing unless bounds are set, so they are sized to
				// the drawable's minimum dimensions.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.genderAge.setCompoundDrawables(drawable, null, null, null);
			} else {
				// Clears the icon so a recycled row does not keep the previous user's gender icon.
				holder.genderAge.setCompoundDrawables(null, null, null, null);
			}

			// 距离
			if (info.distance > 0) {
				String distance = UserFormatUtils.formatDistance(info.distance);
				holder.distance.setText(distance);
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setVisibility(View.GONE);
			}

			// 星座
			if (!TextUtils.isEmpty(info.constellation)) {
				holder.constellation.setText(info.constellation);
			} else {
				// Sets empty text so a recycled row does not show the previous row's
				// constellation.
				holder.constellation.setText("");
			}

			// 打招呼按钮
			if (info.not_fan == 0) {
				holder.greetButton.setVisibility(View.VISIBLE);
			} else {
				holder.greetButton.setVisibility(View.INVISIBLE);
			}

			holder.date.setText(DateUtils2.formatDateShort(info.created_at));
			if (info.unreadNum > 0) {
				holder.unreadBadge.setVisibility(View.VISIBLE);
				holder.unreadBadge.setText(String.valueOf(info.unreadNum));
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
				// shift.
				holder.unreadBadge.setVisibility(View.INVISIBLE);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.showChatPage((BaseActivity) getActivity(), info.userId
							, chatName, info.userAvatar, info.userSipName);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Ordinary senders whose type is not 4098 also trigger a home refresh after
					// deletion; the other branch only removes the row.
					if (!ChatConstant.isSystemMessage(info.userId) && info.type != 4098) {
						// 长按弹出删除消息记录功能
						DialogFactory.createListDialog()
								.setItems(new String[]{"删除记录"}).setTracker(new EventTracker() {
							@Override
							public void onItemSelected(String title, int menuId) {
								switch (menuId) {
									case 0:
										DialogFactory.createMessageDialog().setPositiveButton("确定").setNegativeButton("取消").setSubtitle("确定删除消息记录？").setTracker(
												new EventTracker() {
													@Override
													public void onConfirm() {
														removeItem(position, info.userId);
														requestHomeRefresh();
													}

													@Override
													public void onCancel() {

													}
												}
										)
												.create(getActivity())
												.show();
										// Recorded when the confirmation dialog is shown, whether
										// the user then confirms or cancels.
										StatisticsUtils.onEvent(R.string.V100_message_page_delete_message_click);
										break;
									default:
										break;
								}
							}

						}).create(getContext()).show();
					} else {
						// 长按删除系统消息
						DialogFactory.createListDialog()
								.setItems(new String[]{"删除记录"}).setTracker(new EventTracker() {
							@Override
							public void onItemSelected(String title, int menuId) {
								switch (menuId) {
									case 0:
										DialogFactory.createMessageDialog().setPositiveButton("确定").setNegativeButton("取消").setSubtitle("确定删除消息记录？").setTracker(
												new EventTracker() {
													@Override
													public void onConfirm() {
														removeItem(position, info.userId);
													}

													@Override
													public void onCancel() {

													}
												}
										)
												.create(getActivity())
												.show();
										StatisticsUtils.onEvent(R.string.V100_message_page_delete_message_click);
										break;
									default:
										break;
								}
							}
						}).create(getContext()).show();
					}
					// Returns true, so the long press is reported as handled.
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returns the message type as view type, but onCreateViewHolder ignores it, so every
			// row inflates the same layout.
			return messages.get(position).type;
		}
	}

	/**
	 * Looks up all row views once per holder so binding does not repeat findViewById.
	 */
	public class StrangerViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView avatar;
		private TextView userName;
		private TextView message;
		private TextView date;
		private TextView unreadBadge;
		private TextView distance;
		private TextView constellation;
		private View greetButton;
		private TextView genderAge;

		public StrangerViewHolder(View itemView) {
			super(itemView);
			avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_icon);
			userName = (TextView) itemView.findViewById(R.id.user_name);
			message = (TextView) itemView.findViewById(R.id.stranger_message);
			date = (TextView) itemView.findViewById(R.id.stranger_message_date);
			unreadBadge = (TextView) itemView.findViewById(R.id.stranger_message_unread);
			distance = (TextView) itemView.findViewById(R.id.distance);
			constellation = (TextView) itemView.findViewById(R.id.constellation);
			greetButton = itemView.findViewById(R.id.greet);
			genderAge = (TextView) itemView.findViewById(R.id.gender_age);
		}
	}

	/**
	 * When a friend is removed, the list reloads and the home data is refreshed.
	 */
	public HomeInterface.HomeCallBack homeCallBack = new HomeInterface.HomeCallBack(this) {
		@Override
		public void onFriendRemoved(int accountId) {
			reloadMessages();
			requestHomeRefresh();
	}};


}
