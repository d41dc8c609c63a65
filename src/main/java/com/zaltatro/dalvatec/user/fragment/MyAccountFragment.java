/*
 * Shows the user's account page: a main-account row plus a list of bound and bindable login
 * methods, rebuilt from the server each time the bind info loads. reloadAccountInfo asks UserModel
 * for bind info, and the result comes back to userCallback. userCallback resets the shared
 * unboundTypes set and the third-account layout, then lets showMainAccount, addThirdAccountViews
 * and addUnboundAccountItems each remove or render types, in that order. Binding a social platform
 * runs an authorization through the share SDK and posts the returned identity to UserModel. A
 * successful bind, unbind, boolean result or login triggers another reload.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvatec.app_framework.model.annotation.CallbackAnnotation;
import com.dalvatec.utils.NetworkUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.app.PlatformCredentials;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.fragment.BindFragmentV130;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.user.entity.BindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.MyAccountBindInfo;
import com.zaltatro.dalvatec.user.entity.MyAccountBindInfoV130;
import com.zaltatro.dalvatec.user.entity.PostBindThird;
import com.zaltatro.dalvatec.user.entity.UnbindThirdAccountInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.user.widget.MyAccountItemView;
import com.zaltatro.dalvatec.utils.ApiErrorHandler;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.ViewIdGenerator;
import com.zaltatro.dalvatec.view.TitleBarView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 账号管理页面
 */
public class MyAccountFragment extends BaseDalvatecPageFragment {
    @BindView(R.id.account_view)
    LinearLayout mAccountView;
    @BindView(R.id.titlebar)
    TitleBarView mTitleBarView;
    @BindView(R.id.main_account)
    MyAccountItemView mMainAccount;
    /**
     * Holds bound rows, unbound rows and the divider views between them; resetThirdAccountList
     * empties it on every rebuild.
     */
    @BindView(R.id.third_account_layout)
    LinearLayout mThirdAccountLayout;

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    /**
     * Delivered on the main thread as its annotation requests; a successful login reloads the bind
     * info and a failed one is ignored.
     */
    private LoginInterface loginCallback = new LoginInterface.LoginCallback(this) {
        @Override
        @CallbackAnnotation(threadMode = CallbackAnnotation.Mode.MAIN)
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
            if (result.isSuccessful()) {
                reloadAccountInfo();
            }
        }
    };

    private final UserInterface userCallback = new UserInterface.UserCallback(this) {

        /**
         * 获取绑定信息
         * @param result
         */
        @Override
        public void onAccountBindInfoLoaded(OkHttpData<MyAccountBindInfoV130> result) {// 获取绑定信息
            // Runs on both success and failure: the loading dialog is hidden and the container is
            // shown before the result is checked.
            getPageHelper().hideLoading();
            mAccountView.setVisibility(View.VISIBLE);
            // Clearing old rows and refilling the full type set here keeps a repeated load from
            // duplicating rows or carrying over removed types.
            resetThirdAccountList();//重置状态
            // On success the order matters: showMainAccount removes the main account's type from
            // unboundTypes before applyBindAccounts removes bound types and renders whatever
            // remains as bindable rows.
            if (result != null && result.isSuccessful()) {//成功，显示主账号及绑定信息
                showAccountView();//显示
                showMainAccount(result);//主账号
                applyBindAccounts(result);//绑定信息
            } else {
                // Hides the container again, although it was made visible a few lines above.
                showLoadError(result);//错误
                ApiErrorHandler.handleError(result, "请求失败");//错误处理
            }
        }

        @Override
        public void onThirdAccountBound(OkHttpData<BindThirdAccountInfo> result) {
            // A successful bind triggers a full reload so the new binding appears as a bound row.
            if (result.isSuccessful()) {
                reloadAccountInfo();
            } else {
                ApiErrorHandler.handleError(result, "绑定失败");
            }
        }

        @Override
        public void onThirdAccountUnbound(OkHttpData<UnbindThirdAccountInfo> result) {
            // A failed request shows its error text; a successful response counts as unbound only
            // when data.result is "success", and otherwise ApiErrorHandler reports it.
            if (!result.isSuccessful()) {
                ToastHelper.showText(result.getErrorText());
            } else {
                if ("success".equals(result.getBody().data.result)) {
                    ToastHelper.showText("解绑成功");
                    reloadAccountInfo();
                } else {
                    ApiErrorHandler.handleError(result, "解绑失败");
                }
            }
        }

        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
            // Reloads only when the body is Boolean.TRUE; a null or false body, or a failed
            // request, changes nothing.
            if (result.isSuccessful()) {
                final Boolean data = result.getBody();
                if (data != null && data) {
                    reloadAccountInfo();
                }
            }
        }
    };
    /**
     * Types still offered for binding: refilled by resetThirdAccountList and pruned as the main
     * and bound accounts are applied. HashSet iteration order, not insertion order, decides the
     * order of unbound rows.
     */
    private HashSet<Integer> unboundTypes = new HashSet<>(5);

    /**
     * Only starts the request; the loading dialog is hidden and the views rebuilt when
     * onAccountBindInfoLoaded receives the result.
     */
    private void reloadAccountInfo() {
        getPageHelper().showLoadingDialog(false, false);//显示加载
        getModel(UserModel.class).getMyAccountBindInfo();//获取绑定信息
    }

    private void resetThirdAccountList() {// 重置状态
        // Restores the full candidate set {1, 2, 3, 4, 5, 7, 8} before each rebuild; types outside
        // this set are never offered as unbound rows.
        unboundTypes.clear();//清空集合
        unboundTypes.add(1);
        unboundTypes.add(2);
        unboundTypes.add(3);
        unboundTypes.add(4);
        unboundTypes.add(5);
        unboundTypes.add(7);
        unboundTypes.add(8);
        mThirdAccountLayout.removeAllViews();
    }

    /**
     * Only types 2, 7 and 8 get a bindable row; 1, 3, 4 and 5 are skipped even if they are left in
     * the set. Example: a main account of type 3 with a phone removes 3, the phone row removes 2
     * and the ID row removes 7. That leaves {1, 4, 5, 8}, so only type 8 gets a row.
     */
    private void addUnboundAccountItems() {
        final float density = getResources().getDisplayMetrics().density;
        for (Integer type : unboundTypes) {//所有未绑定类型
            switch (type) {
                case 1:
                case 4:
                case 5:
                case 3:
                    break;
                default:
                    // A divider goes before a row only when the layout already has a child, so the
                    // first row has none. It is 1dp tall with a 10dp left margin, truncated by the
                    // int cast: at density 2.0 that is 2px and 20px, and at 1.5 it is 1px and
                    // 15px.
                    if (mThirdAccountLayout.getChildCount() > 0) {
                        final View line = new View(getContext());// 分割线
                        line.setBackgroundResource(R.color.line);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * density));
                        layoutParams.leftMargin = (int) (10 * density);//左边距10dp
                        mThirdAccountLayout.addView(line, layoutParams);
                    }
                    MyAccountItemView cardView = new MyAccountItemView(getContext());//显示未绑定item
                    cardView.setId(ViewIdGenerator.generateId());
                    cardView.setAccountType(type);//设置类型
                    // Unbound rows use display type 101, apart from 100 for the main account and
                    // 102 for bound rows.
                    cardView.setDisplayType(101);
                    cardView.setClickListener(new MyAccountItemView.OnAccountClickListener() {
                        @Override
                        public void onBindClick(int accountType) {
                            // Type 2 opens the bind page, and type 8 calls OldAccountFinder's
                            // findOldAccount2 and logs a statistics event. Any other type goes to
                            // bindThirdAccount2; from the switch above, that can only be 7.
                            if (accountType == 2) {// 跳转绑定页面
                                getPageFragmentHelper().pushPage(new BindFragmentV130());

                            } else if (accountType == 8){// 找回原来账号
                                OldAccountFinder.create(MyAccountFragment.this).findOldAccount2();

                                StatisticsUtils.onEvent(R.string.V131_settings_safe_back_click);

                            }else{// 绑定第三方账号！
                                bindThirdAccount2(accountType);
                            }
                        }

                        // Unbind clicks do nothing on unbound rows.
                        @Override
                        public void onUnbindClick(int accountType, String openId) {
                        }
                    });
                    mThirdAccountLayout.addView(cardView);// 添加未绑定item
                    break;
            }
        }
    }

    /**
     * Must run after ButterKnife.bind, since resetThirdAccountList clears mThirdAccountLayout and
     * the title bar listener is set on a bound view.
     */
    private void setupViews() {
        resetThirdAccountList();// 重置状态
        mMainAccount.setDisplayType(100);
        mTitleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
    }

    /**
     * Retry from the empty state repeats the whole load.
     */
    @Override
    public void dispatchNoDataClick() {
        reloadAccountInfo();// 重新加载
    }

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);

    }

    @Override
    public void initViewOnAnimEnd(View view) {
        // Binding comes first because setupViews and the reload both touch the bound view fields.
        ButterKnife.bind(this, view);

        // The QQ app id and key are registered with the share SDK here, before any QQ
        // authorization in bindThirdAccount2 can run.
        PlatformCredentials qqPlatformCredential = DalvaTecApplication.getInstance().getCredentials(PlatformCredentials.PlatformType.QQ_LOGIN);
        PlatformConfig.setQQZone(qqPlatformCredential.appId, qqPlatformCredential.appKey);// 设置qq识别码

        setupViews();
        reloadAccountInfo();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_my_account, null);
    }

    /**
     * Retry from the service error page repeats the whole load.
     */
    @Override
    public void onClickServiceErrorPage() {
        reloadAccountInfo();// 重新加载
    }

    /**
     * 显示账号界面
     */
    private void showAccountView() {
        // Also clears any error or empty tips left by an earlier failed load.
        mAccountView.setVisibility(View.VISIBLE);
        getPageHelper().removeTips();
    }

    /**
     * 请求结果赋值--添加
     *
     * @param accountBindInfo
     */
    private void applyBindAccounts(OkHttpData<MyAccountBindInfoV130> accountBindInfo) {
        // Builds bound entries from the main account alone: a type 2 phone row when the main
        // account is not type 2 and has a phone, and a type 7 ID row when the main account is not
        // type 7. These rows carry no openid.
        MyAccountBindInfoV130.DataBean data = accountBindInfo.getBody().data;
        MyAccountBindInfoV130.DataBean.MainAccountBean main_account = data.main_account;//主账号
        String main_phone = main_account.kugou_phone;//绑定手机号
        List<MyAccountBindInfo.DataBean.OauthBindListBean> tmpList = new ArrayList<>();
        if (main_account.local_account_type != 2 && !TextUtils.isEmpty(main_phone)) {//手机号
            MyAccountBindInfo.DataBean.OauthBindListBean phone = new MyAccountBindInfo.DataBean.OauthBindListBean();
            phone.type = 2;
            phone.oauth_nickname = main_phone;
            tmpList.add(phone);
        }

        if (main_account.local_account_type != 7) {
            MyAccountBindInfo.DataBean.OauthBindListBean obj = new MyAccountBindInfo.DataBean.OauthBindListBean();
            obj.type = 7;
            obj.oauth_nickname = "ID: " + main_account.kugou_id; // kugou_id
            tmpList.add(obj);
        }

        // A change_bind_status of 1 removes type 8, so the old-account row is not offered.
        if (main_account.change_bind_status == 1) {// 不再显示找回条目
            Iterator<Integer> iterator = unboundTypes.iterator();
            while (iterator.hasNext()) {
                final Integer next = iterator.next();
                if (next == 8) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Bound rows are added first because addThirdAccountViews removes each bound type from
        // unboundTypes, which addUnboundAccountItems then reads.
        addThirdAccountViews(tmpList);// 添加已绑定方式
        addUnboundAccountItems();// 添加未绑定方式
    }

    /**
     * 显示主账号
     *
     * @param bindInfo
     */
    private void showMainAccount(OkHttpData<MyAccountBindInfoV130> bindInfo) {
        MyAccountBindInfoV130.DataBean data = bindInfo.getBody().data;
        MyAccountBindInfoV130.DataBean.MainAccountBean main_account = data.main_account;
        // Type 1 shows kugou_account and type 2 the phone. Types 3, 4, 5 and 7 show the open
        // nickname as "用户名：%s" when it is non-empty. Any other type, or an empty nickname, leaves
        // the name blank.
        String accountName = "";
        switch (main_account.local_account_type) {
            case 1:
                accountName = main_account.kugou_account;
                break;
            case 2:
                accountName = main_account.kugou_phone;
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                if (!TextUtils.isEmpty(main_account.open_nickname))
                    accountName = String.format("用户名：%s", main_account.open_nickname);
                break;
        }
        mMainAccount.setAccountName(accountName);// 显示
        mMainAccount.setDisplayType(100);
        mMainAccount.setAccountType(main_account.local_account_type);

        // Removing the main type keeps it from reappearing as a bindable row; for example, main
        // type 7 means no ID row and no unbound type 7 row.
        unboundTypes.remove(main_account.local_account_type);// 主账号从未绑定集合去除
    }

    /**
     * 显示错误状况，是网络问题还是服务器请求失败
     * @param bindInfo
     */
    private void showLoadError(OkHttpData<MyAccountBindInfoV130> bindInfo) {
        mAccountView.setVisibility(View.GONE);// 不显示
        // Only ERROR_TYPE_NETWORK shows the network page; every other failure type shows the
        // service error page.
        if (bindInfo.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
            showNetworkError();// 网络问题
        } else {
            showServiceError();// 服务器请求失败
        }
    }

    /**
     * 已绑定的账号添加视图
     *
     * @param list  绑定信息（手机号码、id）
     */
    private void addThirdAccountViews(List<MyAccountBindInfo.DataBean.OauthBindListBean> list) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < list.size(); i++) {//遍历所有绑定信息
            MyAccountBindInfo.DataBean.OauthBindListBean item = list.get(i);
            // Each bound type is removed from unboundTypes as its row is added, so the later
            // unbound pass skips it.
            unboundTypes.remove(item.type);// 从未绑定类型里面删除
            if (mThirdAccountLayout.getChildCount() > 0) {
                final View line = new View(getContext());// 添加横线
                line.setBackgroundResource(R.color.line);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * density));
                layoutParams.leftMargin = (int) (10 * density);
                mThirdAccountLayout.addView(line, layoutParams);
            }
            MyAccountItemView cardView = new MyAccountItemView(getContext());// 标签加视图
            cardView.setId(ViewIdGenerator.generateId());
            cardView.setAccountType(item.type);// 账号类型
            cardView.setOpenId(item.openid);

            cardView.setAccountName(item.oauth_nickname);// 用户名or手机号码
            // Bound rows use display type 102 and keep the openid set just above.
            cardView.setDisplayType(102);
            mThirdAccountLayout.addView(cardView);
        }
    }

    /**
     * 绑定第三方数据
     *
     * @param accountType
     */
    private void bindThirdAccount2(final int accountType) {
        // Maps the account type to a share platform: 3 is QQ, 5 is WeChat and 4 is Weibo. Any
        // other type shows a bind-failure toast without contacting the SDK.
        SHARE_MEDIA share_media = null;
        switch (accountType) {
            case 3:
                share_media = SHARE_MEDIA.QQ;
                break;
            case 5:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 4:
                share_media = SHARE_MEDIA.SINA;
                break;
        }
        if (share_media == null) {
            ToastHelper.showText("绑定失败");
        } else {
            // The network is checked before authorization starts, so an offline device only sees a
            // toast.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastHelper.showResource(R.string.error_not_network);// 网络不可用
            } else {
                UMShareAPI umShareAPI = UMShareAPI.get(getActivity());
                UMShareConfig umShareConfig = new UMShareConfig();
                // The config is set on the UMShareAPI instance, so getPlatformInfo asks for
                // authorization before returning profile data.
                umShareConfig.isNeedAuthOnGetUserInfo(true);// get用户信息，是否需要授权
                umShareAPI.setShareConfig(umShareConfig);
                umShareAPI.getPlatformInfo(getActivity(), share_media, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // Turns the platform profile map into a bind request. QQ and Weibo give
                        // the id under "uid" and WeChat under "openid", and login_type repeats the
                        // account type, so WEIXIN yields 5. The result returns through
                        // onThirdAccountBound, which reloads on success.
                        PostBindThird thirdParam = new PostBindThird();
                        switch (share_media) {
                            case QQ:
                                thirdParam.openid = map.get("uid");// qq是uid
                                thirdParam.login_type = 3;
                                break;
                            case SINA:
                                thirdParam.openid = map.get("uid");// weibo是uid
                                thirdParam.login_type = 4;
                                break;
                            case WEIXIN:
                                thirdParam.openid = map.get("openid");// weixin是openid
                                thirdParam.login_type = 5;
                                break;
                        }
                        thirdParam.oauth_nickname = map.get("screen_name");
                        thirdParam.open_key = map.get("access_token");
                        thirdParam.user_ip = NetworkUtils.getUserIp(true);
                        getModel(UserModel.class).bindThirdAccount(thirdParam);// 绑定第三方账号
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        // An error message containing "2008" gets a toast naming the platform as
                        // not installed; QZONE and WEIXIN_CIRCLE share the QQ and WeChat names,
                        // and any other platform is shown as "该应用". Every other error, including
                        // one with an empty or null message, gets the plain failure toast.
                        if (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("2008")) {
                            String platFormName = "该应用";
                            switch (share_media) {
                                case QQ:
                                case QZONE:
                                    platFormName = "QQ";
                                    break;
                                case WEIXIN:
                                case WEIXIN_CIRCLE:
                                    platFormName = "微信";
                                    break;
                                case SINA:
                                    platFormName = "微博";
                                    break;
                            }
                            ToastHelper.showLongText("绑定失败! 未安装" + platFormName);
                        } else
                            ToastHelper.showLongText("绑定失败!");

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        ToastHelper.showLongText("绑定操作已取消");
                    }
                });
            }
        }
    }

}
