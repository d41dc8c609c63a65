/*
 * Binds the completion page's buttons to PublicVideoCompleteFragment methods. The constructor
 * finds each of the five views by id in the inflated root, keeps a reference to it, and installs a
 * debouncing click listener that forwards to the matching method on the target. unbind undoes this
 * once, clearing the target, every listener and every view reference.
 */
package com.zaltatro.dalvatec.record.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaltatro.dalvatec.R;

public class PublicVideoCompleteFragment_ViewBinding implements Unbinder {
    public PublicVideoCompleteFragment_ViewBinding(final PublicVideoCompleteFragment target, View source) {
        this.target = target;

        //View findRequiredView(@NonNull View source, @IdRes int id, @NonNull String who)
        View view;//定义每一个view
        // findRequiredView throws with an error naming the given method if the id is missing, so
        // the layout must contain all five views.
        view = Utils.findRequiredView(source, R.id.btn_fragment_video_public_complete_checklook
                , "method 'checkLook'");//按钮“查看”
        // Each view is kept in a field so unbind can detach its listener later.
        checkLookView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
        // double tap runs the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkLook();//点击"查看"，执行，则调用PublicVideoCompleteFragment类中的checkLook() 方法
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_fragment_media_back, "method 'back'");//左上角的返回键

        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();//点击"返回键，执行，则调用PublicVideoCompleteFragment类中的back()方法
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_fragment_video_public_complete_weibo_share,
                "method 'shareWeibo'");//微博分享
        weiboShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWeibo();//点击"微博"，执行，则调用PublicVideoCompleteFragment类中的shareWeibo()方法
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_fragment_video_public_complete_weixin_share
                , "method 'shareWechat'");//微信分享
        weixinShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWechat();//点击"微信"，执行，则调用PublicVideoCompleteFragment类中的shareWechat()方法
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_fragment_video_public_complete_weixin_friends_share
                , "method 'shareWechatFriends'");//微信朋友圈分享
        weixinFriendsShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareWechatFriends();//点击"微信朋友圈"，执行，则调用PublicVideoCompleteFragment类中的shareWechatFriends()方法
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_fragment_video_public_complete_qq_share,
                "method 'shareQQ'");//qq 分享
        qqShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareQQ();//点击"qq"，执行，则调用PublicVideoCompleteFragment类中的shareQQ()方法
            }
        });
    }

    /**
     * The target doubles as the marker for whether unbind has already run.
     */
    private PublicVideoCompleteFragment target;
    private View checkLookView;
    private View backView;
    private View weiboShareView;
    private View weixinShareView;
    private View weixinFriendsShareView;
    private View qqShareView;
    @Override
    public void unbind() {
        // A second unbind throws, because target is already null after the first.
        if(target==null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        // Listeners are cleared along with the references, so these views can no longer call back
        // into the fragment after unbinding.
        checkLookView.setOnClickListener(null);
        checkLookView = null;
        backView.setOnClickListener(null);
        backView = null;
        weiboShareView.setOnClickListener(null);
        weiboShareView = null;
        weixinShareView.setOnClickListener(null);
        weixinShareView = null;
        weixinFriendsShareView.setOnClickListener(null);
        weixinFriendsShareView = null;
        qqShareView.setOnClickListener(null);
        qqShareView = null;
    }
}
