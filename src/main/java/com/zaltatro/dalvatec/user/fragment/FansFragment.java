/*
 * Plays fans' videos full screen in a ViewPager, kept in sync with a horizontal strip of fan
 * avatars underneath. UserModel.getFansList loads fans 20 per page; userCallback either replaces
 * the first page or appends later ones, keeping the fans list and the player adapter's videos
 * index-aligned. Selecting a page calls selectVideo, which scrolls and highlights the strip,
 * updates the title and chat button, and asks HomeModel for a play address that homeCallback then
 * applies to the current player. The first load restores startPosition, which comes from the
 * arguments and is overwritten in onPause. The chat button either opens a chat or first sends a
 * like back.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.ShareMoreDialog;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.home.entity.PostAttention;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.adpter.PlayerPagerAdapter;
import com.zaltatro.dalvatec.user.entity.FansFocusInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.dalvatec.utils.EditTextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FansFragment extends BasePageFragment {
    private com.zaltatro.dalvatec.user.adpter.SearchUserAdapter fanAdapter;

    private PlayerPagerAdapter playerAdapter;

    @BindView(R.id.fan_list)
    RecyclerView mFanList;
    @BindView(R.id.photo_pager)
    ViewPager mPhotoPager;
    @BindView(R.id.to_chat)
    TextView mToChatTv;
    @BindView(R.id.title)
    TextView mTitleTv;

    /**
     * Set to true by the first selectVideo call, after which later page loads no longer jump the
     * pager back to startPosition.
     */
    private boolean positionRestored;
    private int startPosition;

    private UserInterface.UserCallback userCallback;
    private HomeInterface.HomeCallBack homeCallback;
	private LinearLayoutManager layoutManager;
	private List<SearchUser> fans;
	private VideoInfo currentVideo;
	/**
	 * Index of the next page to request; it starts at 0 and goes up only after a successful load,
	 * so a failed page is asked for again.
	 */
	private int pageIndex;
	/**
	 * Set while a page request is in flight; the load callback clears it whether the request
	 * succeeded or failed.
	 */
	private boolean loadingPage;

    @Override
    public void onBaseViewCreate(View root, Bundle savedInstanceState) {
        super.onBaseViewCreate(root, savedInstanceState);
        //change top bar style
        getBarHelper().setStatusBarOverlayView(findViewById(R.id.title_rl));
        // Stops any video still playing from an earlier screen before this one shows its own.
        PlayerManager.releaseAllVideos();
    }

    @Override
    protected boolean isArgumentsValid(Bundle params) {
        startPosition = params.getInt("position", 0);
        return true;
    }

    @OnClick(R.id.back)
    public void back() {
        popPageOrFinish();
    }

    /**
     * Clamps position into the fans range, pauses playback and scrolls the strip; the highlight,
     * play-address request and header update happen only if the strip's last visible item has a
     * view.
     */
    public void selectVideo(int position) {
    	if(position < 0){
    		position = 0;
    	}else if(position >= fans.size()){
    		position = fans.size() - 1;
    	}
        positionRestored = true;
        PlayerManager.onPause();

        int lastPosition = layoutManager.findLastVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(lastPosition);
        if (firstView != null) {
            int w = firstView.getWidth();
            // Assumes every avatar has width w, so lastPosition * w - left is the strip's current
            // scroll, and the scroll below puts the chosen avatar's left edge 150dp from the
            // strip's start; for example w=200, lastPosition=3, left=500 and 150dp=450px give
            // offset 550, and position 5 scrolls by 1000-550=450.
            int offset = lastPosition * w - firstView.getLeft() + FormatUtils.dpToPx(150.0F);
            Log.e("z", offset + "");
            mFanList.smoothScrollBy(position * w - offset, 0);
            fanAdapter.setSelectedPosition(position);


            currentVideo = fans.get(position).video;
            // The request is keyed by homeCallback's hash. onPlayAddressResult accepts only that
            // key together with the same currentVideo instance.
            getModel(HomeModel.class).achievePlayAddress(homeCallback.hashCode(), currentVideo);

            SearchUser user = fans.get(position);
            mTitleTv.setText(user.nickname);
            // is_noticed 1 means the user already liked this fan back, so the button offers
            // messaging; otherwise it asks for a like first and shows the like icon.
            if (user.is_noticed == 1) {
                mToChatTv.setCompoundDrawables(null, null, null, null);
                mToChatTv.setText("发送消息");
            } else {
                mToChatTv.setText("喜欢ta即可发送消息");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.likepage_icon_like);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mToChatTv.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    @Override
    public void initViewOnAnimEnd(View v) {
        // Views are bound only once the enter animation ends, so every view field stays null
        // before initViewOnAnimEnd runs.
        ButterKnife.bind(this, v);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFanList.setLayoutManager(layoutManager);
        fanAdapter = new com.zaltatro.dalvatec.user.adpter.SearchUserAdapter(new ArrayList<SearchUser>());
        // Tapping an avatar only moves the pager; the pager's own listener then calls selectVideo
        // for that position.
        fanAdapter.setOnUserSelectedListener(new com.zaltatro.dalvatec.user.adpter.SearchUserAdapter.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int position) {
                mPhotoPager.setCurrentItem(position);
            }
        });
        mFanList.setAdapter(fanAdapter);

        playerAdapter = new PlayerPagerAdapter(new ArrayList<VideoInfo>());
        mPhotoPager.setAdapter(playerAdapter);
        mPhotoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            	StatisticsUtils.onEvent(R.string.V100_people_like_me_video_swipe);
                selectVideo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The callbacks must exist before the first getFansList call below, because selectVideo
        // keys its request on homeCallback's hash.
        initCallbacks();
        
        // A second pager listener that runs alongside the first one on every page selection and
        // handles paging only.
        mPhotoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Loads the next page near the end. With pageIndex 1, position 19 triggers it
				// because 19 > 18. While a request is in flight no further request is made. After
				// a failed load, the next selection past the threshold requests the same pageIndex.
				if(!loadingPage && position > pageIndex * 20 - 2){
					loadingPage = true;
					getModel(UserModel.class).getFansList(pageIndex, 20);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

        getModel(UserModel.class).getFansList(pageIndex, 20);
    }

    private void initCallbacks() {
        userCallback = new UserInterface.UserCallback(this) {
            @Override
            public void onFansFocusLoaded(OkHttpData<FansFocusInfo> result) {
                loadingPage = false;
                if (result.isSuccessful()) {
                    List<VideoInfo> videos = playerAdapter.getVideos();
                    // Page 0 replaces fans with the response list and rebuilds videos from it;
                    // later pages append to both, so index i in the pager always matches
                    // fans.get(i).
                    if(pageIndex == 0){
                    	fans = result.getBody().data.list;
                    	videos.clear();
                    	for (SearchUser fan : fans) {
                    		videos.add(fan.video);
                    	}
                    }else{
                    	fans.addAll(result.getBody().data.list);
                    	for (SearchUser fan : result.getBody().data.list) {
                    		videos.add(fan.video);
                    	}
                    }
                    pageIndex++;
                    playerAdapter.setVideos(videos);
                    fanAdapter.setUsers(fans);
                    //restore the photo list
                    if (!positionRestored) {
						try {
							// Writes the ViewPager's private current-item field directly, so the
							// pager opens on startPosition without firing onPageSelected; any
							// failure is printed and ignored.
							Field selectField = mPhotoPager.getClass().getDeclaredField("mCurItem");
							selectField.setAccessible(true);
							selectField.setInt(mPhotoPager, startPosition);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        // Selects startPosition 100 ms later through the foreground handler,
                        // skipping it if the fragment is being removed by then.
                        getModelHandler().getForegroundHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isRemoving())
                                    selectVideo(startPosition);
                            }
                        }, 100l);
                    }
                }
            }
        };
        homeCallback = new HomeInterface.HomeCallBack(this) {
            @Override
            public void onFriendRemoved(int accountId) {
                // Ignored while the page is hidden or before the first page has loaded.
                if (isVisible() && fans != null) {
                    final SearchUser info = fans.get(mPhotoPager.getCurrentItem());
                    // If the current fan's account_id matches accountId, that fan reverts to the
                    // not-liked state and label.
                    if (info.account_id == accountId) {
                        info.is_noticed = 0;
                        mToChatTv.setText("喜欢ta即可发送消息");
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.likepage_icon_like);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mToChatTv.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            }

            @Override
            public void onVideoUnavailable(int hashCode, VideoInfo info) {
                // Uses the same request-key and identity check as onPlayAddressResult, then swaps
                // the current player to the deleted-video cover with no URL.
                if (hashCode == homeCallback.hashCode() && info == currentVideo) {
                    // The player view is found by the tag that matches the pager's current item
                    // index.
                    DalvaTecVideoPlayer player = (DalvaTecVideoPlayer) mPhotoPager.findViewWithTag(mPhotoPager.getCurrentItem());
                    player.setUrl(null);
                    player.setCoverUrl(EditTextUtils.resourceUri(R.drawable.img_video_deleted));
                }
            }

            @Override
            public void onPlayAddressResult(int hashCode, VideoInfo info, String videoUrl, String coverUrl) {
                if (hashCode == homeCallback.hashCode() && info == currentVideo) {
                    if (videoUrl != null) {
                        DalvaTecVideoPlayer player = (DalvaTecVideoPlayer) mPhotoPager.findViewWithTag(mPhotoPager.getCurrentItem());
                        player.setUrl(videoUrl);
                        // When the fragment is not resumed the URL is only stored, and onResume
                        // later starts playback on this same player.
                        if (isResumed())
                            player.startPlayOrPrompt();
                    }
                }
            }
        };
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_fans, null, false);
    }

    @Override
    public void onDestroy() {
        // The callbacks are null if the fragment is destroyed before initViewOnAnimEnd runs.
        if (userCallback != null) {
            userCallback.unregister();
        }
        if (homeCallback != null) {
            homeCallback.unregister();
        }
        getModel(UserModel.class).getNewFansNum(UserSession.getUserId());
        PlayerManager.releaseAllVideos();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerManager.onPause();
        if (mPhotoPager != null) {
            // Stores the current page, so a later first load restores this page instead of the one
            // from the arguments.
            startPosition = mPhotoPager.getCurrentItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPhotoPager != null) {
            DalvaTecVideoPlayer player = (DalvaTecVideoPlayer) mPhotoPager.findViewWithTag(mPhotoPager.getCurrentItem());
            if (player != null) {
                // Resumes the player that was already active, or starts or prompts playback on a
                // player that isn't.
                if (player.isCurrentPlayer()) {
                    player.onVideoResume();
                } else {
                    player.startPlayOrPrompt();
                }
            }
        }
    }

    @OnClick(R.id.more)
    public void showVisitorDialog(){
        final int position = mPhotoPager.getCurrentItem();
        if(fans!= null && position >= 0 && position < fans.size()){
        	VideoInfo info = fans.get(position).video;
        	// Copies the fan's nickname onto the shared VideoInfo before the dialog uses it.
        	info.nickname = fans.get(position).nickname;
			ShareMoreDialog.showDetail(getContext(), info);
        }
    }
    
    @OnClick(R.id.to_chat)
    public void toChat() {
    	if(fans != null){
    		int index = mPhotoPager.getCurrentItem();
    		if(index >= 0 && index < fans.size()){
    			final SearchUser info = fans.get(index);
    			if (info.is_noticed == 1) {
    				StatisticsUtils.onEvent(R.string.V100_people_like_me_video_send_message_click);
    				Navigator.showChatPage((BaseActivity) getActivity(), info.account_id, info.nickname, info.logo_image_addr, info.sip_username);
    			} else {
    				StatisticsUtils.onEvent(R.string.V100_people_like_me_video_like_back_click);
    				// Sends a like from the current user to this fan, tied to the displayed video;
    				// on success the fan is marked as liked back and the chat opens at once.
    				final PostAttention attention = new PostAttention();
    				attention.from_account_id = UserSession.getUserId();
    				attention.to_account_id = info.account_id;
    				attention.video_id = info.video.video_id;
    				attention.bulidToken();
    				getModel(HomeModel.class).getHomeServer().attentionAdd(attention).enqueue(new OkHttpCallback<ResultJson<AttentionResult>>() {
    					@Override
    					protected void onResponseResult(OkHttpData<ResultJson<AttentionResult>> result) {
    						BaseActivity activity = (BaseActivity) getActivity();
    						// A response that arrives after the fragment has left its activity is
    						// dropped, with no toast and no state change.
    						if (activity != null) {
    							if (result.isSuccessful()) {
    								info.is_noticed = 1;
    								mToChatTv.setCompoundDrawables(null,null,null,null);
    								mToChatTv.setText("发送消息");
    								Navigator.showChatPage(activity, info.account_id, info.nickname, info.logo_image_addr, info.sip_username);
    							} else {
    								ToastHelper.showText(result.getErrorText());
    							}
    						}
    					}
    				});
    			}
    		}
    	}
    }

    @OnClick(R.id.to_home)
    public void toHome(){
    	if(fans != null){
			int index = mPhotoPager.getCurrentItem();
			if(index < fans.size()){
				StatisticsUtils.onEvent(R.string.V100_people_like_me_video_homepage);
				MineSpaceFragment userFragment = new MineSpaceFragment();
				SearchUser user = fans.get(index);
				FragmentArgsBuilder.of(userFragment).withInt("id", user.account_id).build();
				getPageFragmentHelper().pushPage(userFragment);
			}
    	}
    }
}
