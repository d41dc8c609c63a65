/*
 * Connects a MineSpaceFragment to the widgets in its inflated layout, then disconnects them. The
 * constructor looks up each required view by resource id, casts it, and stores it in a field of
 * the fragment. It also attaches debounced click listeners that forward taps to the fragment's
 * handler methods, and it keeps each clickable view in a field of its own. unbind() reverses this:
 * it clears the fragment's view fields, removes every listener it attached and drops its own
 * references. After that, the fragment must not touch its bound views.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.widget.ObservableScroll;
import com.zaltatro.dalvatec.view.HeadItemTitle;

/**
 * Created once per bound fragment instance; one binding supports exactly one successful unbind()
 * call.
 */
public class MineSpaceFragment_ViewBinding implements Unbinder {
	/**
	 * Holds the bound fragment until unbind() sets it to null, so it also records whether the
	 * bindings are still live.
	 */
	private MineSpaceFragment target;

	/**
	 * Each of the twelve View fields below keeps the raw view that got a click listener, so
	 * unbind() can detach that same listener later. Some of these views also have no field in the
	 * fragment.
	 */
	private View viewBack;

	private View viewToVideoList;

	private View viewPerfectTitle1;

	private View viewPerfectMessage;

	private View viewPerfectAdd;

	private View viewPerfectLike;

	private View viewToShare;

	private View viewPerfectTitle2;

	private View viewToEditMineLayout;

	private View viewFootLike;

	private View viewFootMessage;

	private View viewToEditMine;

	/**
	 * The binding is all-or-nothing: if any required id is absent or has the wrong class, Butter
	 * Knife's Utils throws an IllegalStateException and the constructor stops. The text argument
	 * names the field or method, so that error message points at the binding that failed.
	 */
	public MineSpaceFragment_ViewBinding(final MineSpaceFragment target, View source) {
		this.target = target;

		// Scratch reference that is reused for every clickable view: it is looked up, cast, saved
		// and then given a listener, before the next lookup replaces it.
		View view;
		// findRequiredViewAsType finds the id inside the source view and casts it to the given
		// class, so a layout that changes the widget type fails here, not later in the fragment.
		target.mScroller = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScroller'", ObservableScroll.class);
		target.mUserPhotoView = Utils.findRequiredViewAsType(source, R.id.iv_user_photo, "field 'mUserPhotoView'", SimpleDraweeView.class);
		target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserNameView'", TextView.class);
		target.mUserGenderAgeView = Utils.findRequiredViewAsType(source, R.id.gender_age, "field 'mUserGenderAgeView'", TextView.class);
		target.mUserDistanceView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'mUserDistanceView'", TextView.class);
		target.mUserDescribeView = Utils.findRequiredViewAsType(source, R.id.tv_describe, "field 'mUserDescribeView'", TextView.class);
		target.mUserListHeadTitleView = Utils.findRequiredViewAsType(source, R.id.mine_space_head_title, "field 'mUserListHeadTitleView'", HeadItemTitle.class);
		target.mUserLayoutVideoListView = Utils.findRequiredViewAsType(source, R.id.ll_video_list, "field 'mUserLayoutVideoListView'", LinearLayout.class);
		target.mUserVideoListView = Utils.findRequiredViewAsType(source, R.id.video_list, "field 'mUserVideoListView'", RecyclerView.class);
		target.mUserVideoListEmptyView = Utils.findRequiredViewAsType(source, R.id.tv_video_list_empty, "field 'mUserVideoListEmptyView'", TextView.class);
		// Views that need both a field and a click handler are found once as plain Views, then
		// cast with castView. The raw reference goes to a binding field so the listener can be
		// removed at unbind time.
		view = Utils.findRequiredView(source, R.id.iv_to_video_list, "field 'mUserToVideoListView' and method 'toVideoList'");
		target.mUserToVideoListView = Utils.castView(view, R.id.iv_to_video_list, "field 'mUserToVideoListView'", ImageView.class);
		viewToVideoList = view;
		// DebouncingOnClickListener drops a second tap that comes before its shared enabled flag
		// is reset on the main thread, so a fast double tap calls the handler only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toVideoList();
			}
		});
		target.mUserLayoutPhotoListView = Utils.findRequiredViewAsType(source, R.id.ll_photo_list, "field 'mUserLayoutPhotoListView'", LinearLayout.class);
		target.mUserPhotoListView = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'mUserPhotoListView'", RecyclerView.class);
		target.mUserPhotoListEmptyView = Utils.findRequiredViewAsType(source, R.id.tv_photo_list_empty, "field 'mUserPhotoListEmptyView'", TextView.class);
		target.mRlHeadTitleView = Utils.findRequiredViewAsType(source, R.id.rl_head_title, "field 'mRlHeadTitleView'", RelativeLayout.class);
		target.mRlVideoPhotoView = Utils.findRequiredViewAsType(source, R.id.rl_video_photo_list, "field 'mRlVideoPhotoView'", RelativeLayout.class);
		// Plain findRequiredView with no cast is used for divider-style entries, so the fragment
		// field only needs View.
		target.mVideoPhotoListLineView = Utils.findRequiredView(source, R.id.video_photo_list_line, "field 'mVideoPhotoListLineView'");
		target.mUserLayoutInformationView = Utils.findRequiredViewAsType(source, R.id.ll_user_information, "field 'mUserLayoutInformationView'", LinearLayout.class);
		target.mUserLayoutInformationItemView = Utils.findRequiredViewAsType(source, R.id.ll_user_information_item, "field 'mUserLayoutInformationItemView'", LinearLayout.class);
		target.mUserInformationLableView = Utils.findRequiredViewAsType(source, R.id.tv_information_lable, "field 'mUserInformationLableView'", TextView.class);
		target.mUserInformationLableLineView = Utils.findRequiredView(source, R.id.information_lable_line, "field 'mUserInformationLableLineView'");
		target.mUserLayoutPerfectInformationView = Utils.findRequiredViewAsType(source, R.id.ll_user_perfect_information, "field 'mUserLayoutPerfectInformationView'", RelativeLayout.class);
		target.mTagLable = Utils.findRequiredViewAsType(source, R.id.tv_tag_lable, "field 'mTagLable'", TextView.class);
		target.mTagList = Utils.findRequiredViewAsType(source, R.id.tag_list, "field 'mTagList'", LinearLayout.class);
		target.mTagLableLine = Utils.findRequiredView(source, R.id.tag_lable_line, "field 'mTagLableLine'");
		target.mUserRelationshipView = Utils.findRequiredViewAsType(source, R.id.tv_relationship, "field 'mUserRelationshipView'", TextView.class);
		// toEdit is reached from five views: this add text, the edit arrow image, the edit-mine
		// layout and both perfect-title texts. Changing its behaviour affects all five.
		view = Utils.findRequiredView(source, R.id.tv_perfect_add, "field 'mUserToPerfectAddView' and method 'toEdit'");
		target.mUserToPerfectAddView = Utils.castView(view, R.id.tv_perfect_add, "field 'mUserToPerfectAddView'", TextView.class);
		viewPerfectAdd = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toEdit();
			}
		});
		// like() is shared by this view and the footer like view further down, so both paths run
		// the same handler.
		view = Utils.findRequiredView(source, R.id.tv_like, "field 'mUserPerfectLikeView' and method 'like'");
		target.mUserPerfectLikeView = Utils.castView(view, R.id.tv_like, "field 'mUserPerfectLikeView'", TextView.class);
		viewPerfectLike = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.like();
			}
		});
		target.mUserPerfectLikedView = Utils.findRequiredViewAsType(source, R.id.tv_liked, "field 'mUserPerfectLikedView'", TextView.class);
		// The arrow image is stored in mUserToPerfectArrorView, but its saved view field is named
		// viewToEditMine. unbind() uses that name to detach it.
		view = Utils.findRequiredView(source, R.id.iv_to_edit_mine, "field 'mUserToPerfectArrorView' and method 'toEdit'");
		target.mUserToPerfectArrorView = Utils.castView(view, R.id.iv_to_edit_mine, "field 'mUserToPerfectArrorView'", ImageView.class);
		viewToEditMine = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toEdit();
			}
		});
		// Both the title bar and the footer containers are bound as plain Views, so the fragment
		// can change their visibility or position without knowing their concrete layout class.
		target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
		view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'back'");
		target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageView.class);
		viewBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.back();
			}
		});
		view = Utils.findRequiredView(source, R.id.to_share, "field 'mToShare' and method 'toShare'");
		target.mToShare = Utils.castView(view, R.id.to_share, "field 'mToShare'", ImageView.class);
		viewToShare = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toShare();
			}
		});
		target.mFootLayout = Utils.findRequiredView(source, R.id.foot, "field 'mFootLayout'");
		target.mFootMineLayoutView = Utils.findRequiredView(source, R.id.foot_mine, "field 'mFootMineLayoutView'");
		target.mFootMinePerfectProgressView = Utils.findRequiredViewAsType(source, R.id.tv_perfect_progress, "field 'mFootMinePerfectProgressView'", TextView.class);
		target.mFootGuestLayoutView = Utils.findRequiredView(source, R.id.foot_guest, "field 'mFootGuestLayoutView'");
		// Footer copy of the like action; it calls the same like() as the tv_like view, so both
		// buttons share one handler.
		view = Utils.findRequiredView(source, R.id.like, "field 'mFootLikeView' and method 'like'");
		target.mFootLikeView = Utils.castView(view, R.id.like, "field 'mFootLikeView'", TextView.class);
		viewFootLike = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.like();
			}
		});
		target.mFootLikedView = Utils.findRequiredViewAsType(source, R.id.liked, "field 'mFootLikedView'", TextView.class);
		// toMessage is bound twice, from tv_message here and from the footer message view below.
		view = Utils.findRequiredView(source, R.id.tv_message, "field 'mUserPerfectMessageView' and method 'toMessage'");
		target.mUserPerfectMessageView = Utils.castView(view, R.id.tv_message, "field 'mUserPerfectMessageView'", TextView.class);
		viewPerfectMessage = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toMessage();
			}
		});
		// The field name mFootMessageViewd is spelled this way in the fragment, and the lookup
		// must match it exactly.
		view = Utils.findRequiredView(source, R.id.message, "field 'mFootMessageViewd' and method 'toMessage'");
		target.mFootMessageViewd = Utils.castView(view, R.id.message, "field 'mFootMessageViewd'", TextView.class);
		viewFootMessage = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toMessage();
			}
		});
		// The last three views are bound for clicks only: the fragment gets no field for them, and
		// only the binding keeps a reference until unbind().
		view = Utils.findRequiredView(source, R.id.ll_to_edit_mine, "method 'toEdit'");
		viewToEditMineLayout = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toEdit();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_perfect_title1, "method 'toEdit'");
		viewPerfectTitle1 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toEdit();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_perfect_title2, "method 'toEdit'");
		viewPerfectTitle2 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.toEdit();
			}
		});
	}

	@Override
	public void unbind() {
		// Copies target to a local and clears the field before any cleanup, so that an exception
		// partway through still leaves the binding marked as cleared.
		MineSpaceFragment target = this.target;
		// A repeat call fails fast instead of silently nulling fields of a fragment that may since
		// have been bound again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulls every view field the constructor assigned, so the fragment keeps no references to
		// the destroyed view hierarchy. Any later use of these fields in the fragment will throw a
		// NullPointerException.
		target.mScroller = null;
		target.mUserPhotoView = null;
		target.mUserNameView = null;
		target.mUserGenderAgeView = null;
		target.mUserDistanceView = null;
		target.mUserDescribeView = null;
		target.mUserListHeadTitleView = null;
		target.mUserLayoutVideoListView = null;
		target.mUserVideoListView = null;
		target.mUserVideoListEmptyView = null;
		target.mUserToVideoListView = null;
		target.mUserLayoutPhotoListView = null;
		target.mUserPhotoListView = null;
		target.mUserPhotoListEmptyView = null;
		target.mRlHeadTitleView = null;
		target.mRlVideoPhotoView = null;
		target.mVideoPhotoListLineView = null;
		target.mUserLayoutInformationView = null;
		target.mUserLayoutInformationItemView = null;
		target.mUserInformationLableView = null;
		target.mUserInformationLableLineView = null;
		target.mUserLayoutPerfectInformationView = null;
		target.mTagLable = null;
		target.mTagList = null;
		target.mTagLableLine = null;
		target.mUserRelationshipView = null;
		target.mUserToPerfectAddView = null;
		target.mUserPerfectLikeView = null;
		target.mUserPerfectLikedView = null;
		target.mUserToPerfectArrorView = null;
		target.mTitleBar = null;
		target.mBack = null;
		target.mToShare = null;
		target.mFootLayout = null;
		target.mFootMineLayoutView = null;
		target.mFootMinePerfectProgressView = null;
		target.mFootGuestLayoutView = null;
		target.mFootLikeView = null;
		target.mFootLikedView = null;
		target.mUserPerfectMessageView = null;
		target.mFootMessageViewd = null;

		// Each clickable view loses its listener before the reference is dropped. Otherwise the
		// view would keep holding the anonymous listener, and through it the fragment, after
		// unbind.
		viewToVideoList.setOnClickListener(null);
		viewToVideoList = null;
		viewPerfectAdd.setOnClickListener(null);
		viewPerfectAdd = null;
		viewPerfectLike.setOnClickListener(null);
		viewPerfectLike = null;
		viewToEditMine.setOnClickListener(null);
		viewToEditMine = null;
		viewBack.setOnClickListener(null);
		viewBack = null;
		viewToShare.setOnClickListener(null);
		viewToShare = null;
		viewFootLike.setOnClickListener(null);
		viewFootLike = null;
		viewPerfectMessage.setOnClickListener(null);
		viewPerfectMessage = null;
		viewFootMessage.setOnClickListener(null);
		viewFootMessage = null;
		// The three click-only views are detached too, because their listeners also capture the
		// fragment even though it has no field for them.
		viewToEditMineLayout.setOnClickListener(null);
		viewToEditMineLayout = null;
		viewPerfectTitle1.setOnClickListener(null);
		viewPerfectTitle1 = null;
		viewPerfectTitle2.setOnClickListener(null);
		viewPerfectTitle2 = null;
	}
}
