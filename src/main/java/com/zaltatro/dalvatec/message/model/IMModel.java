/*
 * Wraps the IM HTTP endpoints. Each public method builds a request, queues it through a service
 * that getImServer creates once, and hands the parsed result to the callback held in mCaller,
 * often after toasting an error or patching a local Chat. Sends and forwards copy the server
 * timestamp, the sensitive-word replacement and the blacklist flag into the Chat. Forwarding makes
 * one Chat copy per recipient and routes each reply through updateForwardMessage. loadTemplateData
 * is the non-callback path that feeds paged stranger lists to the template base class.
 */
package com.zaltatro.dalvatec.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalvatec.record.gif.entity.UploadGif;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.friend.entity.OnlineList;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.message.entity.Friend;
import com.zaltatro.dalvatec.message.entity.PostUploadImage;
import com.zaltatro.dalvatec.message.entity.PostUploadMessage;
import com.zaltatro.dalvatec.message.entity.Remark;
import com.zaltatro.dalvatec.message.entity.ReturnMessage;
import com.zaltatro.dalvatec.message.entity.ShareAccount;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;
import com.zaltatro.dalvatec.message.fragment.OnlineListFragment;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageInfoProvider;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.yuntx.ChatMessageManager;

import java.util.List;

import retrofit2.Retrofit;

public class IMModel extends TemplateModel<IMCallBack>
{
    /**
     * Both fields are filled on first use by getImServer and then reused; the shown methods reach
     * them only through that method.
     */
    private APIService.IM imServer;
    private Retrofit retrofit;

    public IMModel(Context context)
    {
        super(context);
    }

    /**
     * 更新转发消息
     */
    private void updateForwardMessage(OkHttpData<ReturnMessage> httpData, Chat chat)
    {
        // Runs for every forward reply, successful or not: only the patching below needs a
        // successful body, while the status dispatch and the event at the end always happen.
        if (httpData.isSuccessful())
        {
            ReturnMessage returnMessage = httpData.getBody();
            if (returnMessage != null)
            {

                // Only text chats (type 0) take the server's replacement, and only when
                // is_sensitive is present and not "0"; a forwarded emotion keeps its placeholder
                // text.
                if (chat.type == 0 && returnMessage.data.message_info.body.is_sensitive != null && !"0".equals(returnMessage.data.message_info.body.is_sensitive))
                {
                    chat.message = returnMessage.data.message_info.body.replacement;
                }
                // The server time is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, so 5 becomes 5000 and large values do not overflow int.
                chat.created_at = returnMessage.data.message_info.created_at * 1000L;
                // A pulled_black of 1 is stored as userType 1, the same value addBlackList writes
                // locally for a blocked account.
                if (returnMessage.data.pulled_black == 1)
                    chat.userType = 1;
            }
        }
        // Reports the outcome to the chat manager, then posts the same Chat object as event 7 so
        // listeners receive the patched copy.
        ChatMessageManager.getInstance().dispatchSendStatus(httpData.isSuccessful(), chat, false, null);
        EventMessage eventMessage = new EventMessage(7);
        eventMessage.payload = chat;
        EventPoster.postMessage(eventMessage);
    }

    /**
     * Blocks the account on the server. On success it shows a toast, sets the local user type to
     * 1, reloads the signed-in user's new-fans count and tells the caller; on failure it only
     * toasts the server's error text.
     */
    public void addBlackList(final int fromAccountId)
    {
        RequestMap requestMap = new RequestMap();
        requestMap.put("black_id", String.valueOf(fromAccountId));
        requestMap.buildToken_datelineParams();
        getImServer().addBlackList(requestMap).enqueue(new OkHttpCallback<SimpleResult>()
        {

            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> simpleResultOkHttpData)
            {
                // A null response is ignored with no toast and no callback.
                if (simpleResultOkHttpData != null)
                {
                    if (simpleResultOkHttpData.isSuccessful())
                    {
                        ToastHelper.showLongText("该用户已经被拉到黑名单");
                        MessageInfoProvider.setUserType(fromAccountId, 1);
                        // The count is reloaded through the UserModel that getModel returns, for
                        // the signed-in user's id.
                        UserModel userModel = getModel(UserModel.class);
                        userModel.getNewFansNum(UserSession.peekUserId());
                        mCaller.onBlackListAdded();
                    } else
                    {
                        ToastHelper.showLongText(simpleResultOkHttpData.getErrorText());
                    }
                }
            }
        });
    }

    /**
     * Mirrors addBlackList: on success the local user type goes back to 0 and the caller is told,
     * but no fans count is reloaded.
     */
    public void deleteBlackList(final int toAccountId)
    {
        RequestMap requestMap = new RequestMap();
        requestMap.put("black_id", String.valueOf(toAccountId));
        requestMap.buildToken_datelineParams();
        getImServer().deleteBlackList(requestMap).enqueue(new OkHttpCallback<SimpleResult>()
        {

            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> simpleResultOkHttpData)
            {
                if (simpleResultOkHttpData != null)
                {
                    if (simpleResultOkHttpData.isSuccessful())
                    {
                        ToastHelper.showLongText("该用户已经被移出黑名单");
                        MessageInfoProvider.setUserType(toAccountId, 0);
                        mCaller.onBlackListRemoved();
                    } else
                    {
                        ToastHelper.showLongText(simpleResultOkHttpData.getErrorText());
                    }
                }
            }
        });
    }

    /**
     * Loads one page of chat emotions. The caller hears only when the response is non-null and
     * successful, has both a body and data, and a caller is still attached; every failure is
     * dropped without a toast.
     */
    public void getChatEmotionList(int page, int pageSize)
    {
        getImServer().getChatEmotionList(page, pageSize).enqueue(new OkHttpCallback<ResultJson<EmotionInfo>>()
        {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<EmotionInfo>> resultJsonOkHttpData)
            {
                if (resultJsonOkHttpData != null && resultJsonOkHttpData.getBody() != null && resultJsonOkHttpData.getBody().getData() != null && resultJsonOkHttpData.isSuccessful())
                {
                    if (mCaller == null)
                        return;
                    EmotionInfo emotionInfo = resultJsonOkHttpData.getBody().getData();
                    mCaller.onEmotionsLoaded(emotionInfo);
                }
            }
        });
    }

    /**
     * Builds the Retrofit instance from the application's global handler on first call, then the
     * IM service from it; later calls return the cached service without locking.
     */
    public APIService.IM getImServer()
    {
        if (retrofit == null)
        {
            retrofit = DalvaTecHttpManager.getManager().getAppRetrofit(DalvaTecApplication.getInstance().getGlobalModelHandler());
        }
        if (imServer == null)
        {
            imServer = retrofit.create(APIService.IM.class);
        }
        return imServer;
    }

    /**
     * Async stranger list for the current user, with offset, page size and timeFlag passed
     * straight to the server. Only a successful reply with a non-null online_list reaches the
     * caller, and unlike loadTemplateData it does not copy private_chat onto each friend.
     */
    public void getStrangerList(int offset, int pageSize, int timeFlag)
    {
        getImServer().getStrangerList(UserSession.getUserId(), offset, pageSize, timeFlag).enqueue(new OkHttpCallback<ResultJson<OnlineList>>()
        {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<OnlineList>> resultJsonOkHttpData)
            {
                if (resultJsonOkHttpData != null)
                {
                    ResultJson<OnlineList> data = resultJsonOkHttpData.getBody();
                    if (mCaller == null || data == null || data.getData() == null)
                        return;
                    List<Friend> onlineList = data.getData().online_list;
                    if (resultJsonOkHttpData.isSuccessful() && onlineList != null)
                    {
                        mCaller.onStrangersLoaded(onlineList);
                    }
                }
            }
        });
    }

    /**
     * 获取用户的基本简要信息
     *
     * @param userId
     */
    public void getUserSimpleInfo(int userId)
    {
        getImServer().getUserSimpleInfo(userId).enqueue(new OkHttpCallback<UserSimpleInfo>()
        {

            @Override
            protected void onResponseResult(OkHttpData<UserSimpleInfo> result)
            {
                if (result != null)
                {
                    UserSimpleInfo userSimpleInfo = result.getBody();
                    // Needs a caller, a success status and a body; otherwise nothing is reported
                    // and nothing is toasted.
                    if (mCaller != null && result.isSuccessful() && userSimpleInfo != null)
                    {
                        mCaller.onUserInfoLoaded(userSimpleInfo);
                    }
                }
            }
        });
    }

    /**
     * Only a type equal to OnlineListFragment's class hash code is handled; any other type returns
     * null.
     */
    @Override
    protected OkHttpData loadTemplateData(int type, int pageIndex, int pageSize, Object param)
    {
        //更多在线
        OkHttpData result = null;
        if (type == OnlineListFragment.class.hashCode())
        {
            int flag = 0;
            // An Integer param becomes the time flag, and anything else, including null, leaves it
            // at 0: param 2 sends flag 2, while a String param sends 0.
            if (param instanceof Integer)
                flag = (Integer) param;
            // Unlike getStrangerList, the result comes straight from getHttpData instead of an
            // enqueued callback.
            result = OkHttpCallback.getHttpData(getImServer().getStrangerList(UserSession.getUserId(), pageIndex, pageSize, flag));
            ResultJson body = (ResultJson) result.getBody();
            if (body != null && body.getData() != null)
            {
                // The list-level private_chat value is copied onto each friend, so with
                // private_chat 1 and three friends all three rows carry 1.
                int private_chat = ((OnlineList) body.getData()).private_chat;
                if (((OnlineList) body.getData()).online_list != null)
                for (Friend friend : ((OnlineList) body.getData()).online_list)
                {
                    friend.private_chat = private_chat;
                }
                // The body is swapped from the wrapper to the bare friend list, which can be null;
                // when the body or its data is null the original result is returned as it is.
                result = result.replaceBody(((OnlineList) body.getData()).online_list);
            }

        }
        return result;
    }

    /**
     * 备注
     */
    public void remark(final int toAccountId, final String remarkName)
    {
        // Saves a remark name for another account. On success the caller gets the name the server
        // returned rather than remarkName; a failed or null response shows the server's error or
        // the fixed failure text.
        RequestMap requestMap = new RequestMap();
        requestMap.put("to_account_id", String.valueOf(toAccountId));
        requestMap.put("remark_name", remarkName);
        requestMap.buildToken_datelineParams();
        getModel(IMModel.class).getImServer().remark(requestMap).enqueue(new OkHttpCallback<ResultJson<Remark>>()
        {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<Remark>> result)
            {
                if (result != null)
                {
                    if (result.isSuccessful() && result.getBody() != null && result.getBody().getData() != null)
                    {
                        if (mCaller != null)
                        {
                            Remark data = result.getBody().getData();
                            mCaller.onRemarkSaved(data.remark_name);
                        }
                    } else
                    {
                        // A null or empty error text falls back to the fixed failure message.
                        ToastHelper.showLongText(TextUtils.isEmpty(result.getErrorText()) ? "备注失败" : result.getErrorText());
                    }
                } else
                {
                    ToastHelper.showLongText("备注失败");
                }
            }
        });
    }

    /**
     * Sends a separate copy of chat to each share account: emotions (type 2) go to the image
     * endpoint and everything else to the text endpoint. Each reply goes to updateForwardMessage
     * with its own copy, so this method only reads the original chat.
     */
    public void sendForwardPrivateMessage(Chat chat, List<ShareAccount> shareAccounts)
    {
        // An empty list queues nothing but still reports success to the caller below.
        for (int i = 0; i < shareAccounts.size(); i++)
        {
            ShareAccount shareAccount = shareAccounts.get(i);
            // One new Chat per recipient keeps each reply's timestamp and flags apart; status
            // starts at 1 and the local time stays until a successful reply brings the server
            // time.
            final Chat forwardChat = new Chat();
            forwardChat.emotion = chat.emotion;
            forwardChat.status = 1;
            forwardChat.content = chat.content;
            forwardChat.type = chat.type;
            forwardChat.userType = chat.userType;
            forwardChat.message = chat.message;
            forwardChat.senderUserInfo.userId = UserSession.peekUserId();

            forwardChat.receiverUserInfo.userId = shareAccount.userId;
            forwardChat.receiverUserInfo.userName = shareAccount.userName;
            forwardChat.receiverUserInfo.userAvatar = shareAccount.userAvatar;
            forwardChat.receiverUserInfo.userSipName = shareAccount.userSipName;
            forwardChat.created_at = System.currentTimeMillis();
            // Emotion forwards replace the text with a placeholder and send the existing GIF by
            // reference: its url, hash and key, with the gif extension.
            if (forwardChat.type == 2)
            {
                forwardChat.message = "[表情]";
                PostUploadImage uploadImage = new PostUploadImage();
                uploadImage.extName = "gif";
                uploadImage.imageUrl = forwardChat.emotion.url;
                uploadImage.imageHash = forwardChat.emotion.hash_str;
                uploadImage.toAccountId = forwardChat.receiverUserInfo.userId;
                uploadImage.emotionId = forwardChat.emotion.key;
                // The token is built only after every field is set on the upload object.
                uploadImage.bulidToken();
                getImServer().sendPrivateImage(uploadImage).enqueue(new OkHttpCallback<ReturnMessage>()
                {
                    @Override
                    protected void onResponseResult(OkHttpData<ReturnMessage> result)
                    {
                        updateForwardMessage(result, forwardChat);
                    }
                });
            } else
            {
                PostUploadMessage msg = new PostUploadMessage();
                msg.from_account_id = forwardChat.senderUserInfo.userId;
                msg.to_account_id = forwardChat.receiverUserInfo.userId;
                // Every non-emotion is forwarded as a type 0 message carrying only the text,
                // whatever the source type was.
                msg.type = 0;
                msg.message = forwardChat.message;
                msg.bulidToken();
                getImServer().sendPrivateMessage(msg).enqueue(new OkHttpCallback<ReturnMessage>()
                {
                    @Override
                    protected void onResponseResult(OkHttpData<ReturnMessage> result)
                    {
                        updateForwardMessage(result, forwardChat);
                    }
                });
            }
        }
        // Success is reported as soon as every request is queued, before any reply arrives; each
        // recipient's own outcome reaches listeners only through updateForwardMessage.
        if (mCaller != null)
        {
            mCaller.onForwardFinished(true);
        }
    }

    /**
     * Sends an image for an existing Chat. The token is written into the caller's upload object
     * first. A successful reply copies the server time and blacklist flag into the chat, and a
     * failed one toasts a non-empty error. Any non-null reply, success or failure, then reaches
     * the caller and logs the statistics event.
     */
    public void sendPrivateImage(PostUploadImage postUploadImage, final Chat chat, final boolean needRefresh)
    {
        postUploadImage.bulidToken();
        getImServer().sendPrivateImage(postUploadImage).enqueue(new OkHttpCallback<ReturnMessage>()
        {
            @Override
            protected void onResponseResult(OkHttpData<ReturnMessage> result)
            {
                if (result != null)
                {
                    if (result.isSuccessful())
                    {
                        ReturnMessage returnMessage = result.getBody();
                        if (returnMessage != null)
                        {
                            // Unlike text sends, no sensitive-word replacement is applied to an
                            // image reply.
                            chat.created_at = returnMessage.data.message_info.created_at * 1000L;
                            if (returnMessage.data.pulled_black == 1)
                                chat.userType = 1;
                        }
                    } else
                    {
                        if (!TextUtils.isEmpty(result.getErrorText()))
                        {
                            ToastHelper.showText(result.getErrorText());
                        }
                    }
                    mCaller.onMessageSent(result.isSuccessful(), chat, needRefresh);
                    StatisticsUtils.onEvent(R.string.V110_chat_phiz_success);
                }
            }
        });
    }

    /**
     * Send without a Chat: nothing is updated and no callback fires; only a failed reply that
     * carries error text produces a toast.
     */
    public void sendPrivateMessage(final PostUploadMessage msg)
    {
        getImServer().sendPrivateMessage(msg).enqueue(new OkHttpCallback<ReturnMessage>()
        {
            @Override
            protected void onResponseResult(OkHttpData<ReturnMessage> result)
            {
                if (!result.isSuccessful() && !TextUtils.isEmpty(result.getErrorText()))
                {
                    ToastHelper.showText(result.getErrorText());
                }
            }

        });
    }

    /**
     * Text send tied to a Chat. A successful reply may replace the text with the server's
     * sensitive-word replacement and sets the server time and blacklist flag. The caller hears
     * about success or failure, with needRefresh passed through.
     */
    public void sendPrivateMessage(final PostUploadMessage msg, final Chat chat, final boolean needRefresh)
    {
        getImServer().sendPrivateMessage(msg).enqueue(new OkHttpCallback<ReturnMessage>()
        {
            @Override
            protected void onResponseResult(OkHttpData<ReturnMessage> result)
            {
                if (result != null)
                {
                    if (result.isSuccessful())
                    {
                        ReturnMessage returnMessage = result.getBody();
                        if (returnMessage != null)
                        {
                            // Here the replacement applies to any chat type, whereas forwards
                            // limit it to type 0.
                            if (returnMessage.data.message_info.body.is_sensitive != null && !"0".equals(returnMessage.data.message_info.body.is_sensitive))
                            {
                                chat.message = returnMessage.data.message_info.body.replacement;
                            }
                            chat.created_at = returnMessage.data.message_info.created_at * 1000L;
                            if (returnMessage.data.pulled_black == 1)
                                chat.userType = 1;
                        }
                    } else
                    {
                        if (!TextUtils.isEmpty(result.getErrorText()))
                        {
                            ToastHelper.showText(result.getErrorText());
                        }
                    }
                    mCaller.onMessageSent(result.isSuccessful(), chat, needRefresh);
                }
            }

        });
    }

    /**
     * An emotion with a non-zero key is forwarded at once. Otherwise it is first published as a
     * GIF with hide and machine_check set to 1, and the returned Emotion replaces chat.emotion
     * before forwarding. Both paths set the caller's chat to type 2.
     */
    public void sendSharePrivateImage(final Chat chat, final List<ShareAccount> shareAccounts)
    {
        if (chat.emotion.key != 0)
        {
            chat.type = 2;
            sendForwardPrivateMessage(chat, shareAccounts);
        } else
        {
            UploadGif uploadGif = new UploadGif();
            uploadGif.name = "分享表情";
            uploadGif.hash_str = chat.emotion.hash_str;
            uploadGif.url = chat.emotion.url;
            uploadGif.hide = 1;
            uploadGif.machine_check = 1;
            UserModel userModel = getModel(UserModel.class);
            userModel.getUserServer().publicGif(uploadGif).enqueue(new OkHttpCallback<ResultJson<Emotion>>()
            {
                @Override
                protected void onResponseResult(OkHttpData<ResultJson<Emotion>> result)
                {
                    if (result != null)
                    {
                        if (result.isSuccessful() && result.getBody() != null && result.getBody().getData() != null)
                        {
                            Emotion emotion = result.getBody().getData();
                            chat.emotion = emotion;
                            chat.type = 2;
                            sendForwardPrivateMessage(chat, shareAccounts);
                        } else
                        {
                            // Here null is tested rather than emptiness, so an empty error string
                            // still goes to the toast call.
                            if (result.getErrorText() != null)
                            {
                                ToastHelper.showText(result.getErrorText());
                            }
                            // Failure reports false here, while a successful upload leads to true
                            // from sendForwardPrivateMessage; a null response reports nothing.
                            if (mCaller != null)
                            {
                                mCaller.onForwardFinished(false);
                            }
                        }
                    }

                }
            });
        }

    }

}
