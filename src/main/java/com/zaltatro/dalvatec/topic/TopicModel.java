/*
 * Topic data source on the app's HTTP API. It creates topics asynchronously and fetches topic
 * pages synchronously for the paged list template. getServer builds the Retrofit service once, and
 * every request reuses it. Creation notifies mCaller only on success and otherwise shows the
 * server's error text. The page-fetch methods unwrap ResultJson<TopicSelection> into a plain
 * List<Topic> through replaceBody.
 */
package com.zaltatro.dalvatec.topic;

import android.content.Context;
import com.dalvatec.app_framework.model.ModelHandler;
import android.text.TextUtils;

import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.HttpsUtils;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class TopicModel extends TemplateModel<TopicInterface> {
    public TopicModel(Context context) {
        super(context);
    }

    /**
     * Created on the first getServer call and then cached for this model.
     */
    private APIService.Topic topicServer;

    public void createTopic(final String name, String desc) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("desc", desc);
        // Seconds since the epoch, cast to int. For example, 1,700,000,000,000 ms becomes
        // 1700000000.
        int currentime = (int) (System.currentTimeMillis() / 1000);
        params.put("dateline", "" + currentime);
        params.put("creator_id", String.valueOf(UserSession.getUserId()));
        // The token is computed over name, desc, dateline and creator_id before it is added, so it
        // never covers itself. Adding a parameter after this line leaves that parameter out of the
        // token.
        String token = HttpsUtils.getToken(params);
        params.put("token", token);
        getServer().createTopic(params).enqueue(new OkHttpCallback<ResultJson>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson> data) {
                if (data.isSuccessful()) {
                    // Only a successful response notifies the caller. A failed one only shows the
                    // error text.
                    mCaller.onTopicCreated();
                } else {
                    ToastHelper.showText(data.getErrorText());
                }
            }
        });
    }

    public APIService.Topic getServer() {
        if (topicServer == null) {
            ModelHandler thandler = getModelHandler();
            // The service is created from the Retrofit instance tied to this model's handler.
            topicServer = DalvaTecHttpManager.getManager().getAppRetrofit(thandler).create(APIService.Topic.class);
        }
        return topicServer;
    }

    public OkHttpData<List<Topic>> getTopicList(String topic, int pageIndex, int pageSize) {
        Call<ResultJson<TopicSelection>> listCall = getServer().getTopicList(topic, pageIndex, pageSize);
        // The response is returned directly, so the request has finished before this method
        // continues.
        OkHttpData<ResultJson<TopicSelection>> data = OkHttpCallback.getHttpData(listCall);
        ResultJson<TopicSelection> actualBody = data.getBody();
        // A null body yields a null list inside the returned wrapper, which keeps the response
        // status.
        List<Topic> actualDatas = actualBody == null ? null : actualBody.getData().topics;
        return data.replaceBody(actualDatas);
    }

    @Override
    public OkHttpData loadTemplateData(int index, int pageIndex, int pageSize, Object spec) {
        // spec is the String[] parameter array, and element 0 is the search keyword.
        String[] selection = (String[]) spec;
        OkHttpData<ResultJson<TopicSelection>> data;
        Call<ResultJson<TopicSelection>> listCall = getServer().getTopicList(selection[0], pageIndex, pageSize);
        data = OkHttpCallback.getHttpData(listCall);
        ResultJson<TopicSelection> actualBody = data.getBody();
        List<Topic> actualDatas = actualBody == null ? null : actualBody.getData().topics;
        return data.replaceBody(actualDatas);
    }

    @Override
    public OkHttpData refreshTemplateData(int index, int pageSize, Object spec) {
        String[] selection = (String[]) spec;
        // A refresh always requests page 0, whatever page the template is on.
        Call<ResultJson<TopicSelection>> listCall = getServer().getTopicList(selection[0], 0, pageSize);
        OkHttpData<ResultJson<TopicSelection>> data = OkHttpCallback.getHttpData(listCall);
        ResultJson<TopicSelection> actualBody = data.getBody();
        if (actualBody == null) {
            // Here a missing body returns null itself, not a wrapper holding a null list.
            return null;
        }
        List<Topic> actualDatas = actualBody.getData().topics;
        // When searching for a topic that does not exist yet, offer it as a placeholder entry
        if (!TextUtils.isEmpty(selection[0]) && index == TopicSearchFragment.class.hashCode() && !actualBody.getData().selected) {
            Topic topic = new Topic();
            topic.name = selection[0];
            topic.desc = "咦，这个话题还没有人创建哦~";
            // key -1 marks this as a placeholder rather than a real topic. It is added only when
            // the keyword is non-empty, index equals TopicSearchFragment's class hash, and
            // selected is false. For example, searching "cats" returns the "cats" placeholder
            // followed by the server's results.
            topic.key = -1;
            actualDatas.add(0, topic);
        }

        return data.replaceBody(actualDatas);
    }
}
