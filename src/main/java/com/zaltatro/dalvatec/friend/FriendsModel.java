/*
 * Supplies pages for the friends lists. loadTemplateData chooses the request by tag:
 * FriendsSearchFragment's class hash calls the home search endpoint with the keyword, and any
 * other tag calls the attention list for the user id. When the parsed body holds data, the
 * response body is replaced by the inner list. Retrofit services are created on first use and kept
 * in fields.
 */
package com.zaltatro.dalvatec.friend;

import android.content.Context;

import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.home.entity.SearchList;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.user.entity.FansFocusInfo;

public class FriendsModel extends TemplateModel {

    private APIService.User friendsServer;

    private APIService.HomePage homeServer;

    /**
     * Built lazily from the app Retrofit for this model's handler and reused on later calls.
     */
    public APIService.User getServer() {
        if (friendsServer == null) {
            friendsServer = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler()).create(APIService.User.class);
        }
        return friendsServer;
    }

    public APIService.HomePage getHomeServer() {
        if (homeServer == null) {
            homeServer = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler()).create(APIService.HomePage.class);
        }
        return homeServer;
    }

    public FriendsModel(Context context) {
        super(context);
    }


    @Override
    public OkHttpData loadTemplateData(int tag, int pageIndex, int pageSize, Object arg) {
        // arg must be a FriendsParams; any other type throws ClassCastException here.
        FriendsParams params = (FriendsParams) arg;
        OkHttpData httpData;
        if(tag == FriendsSearchFragment.class.hashCode()){
            OkHttpData searchHttpData = OkHttpCallback.getHttpData(getHomeServer().getSearchList(params.keyword, pageIndex, pageSize));
            SearchList searchList = (SearchList) searchHttpData.getBody();
            // If the body or its data is null, the original response is returned unchanged instead
            // of a list.
            httpData = searchList != null && searchList.data != null ? searchHttpData.replaceBody(searchList.data.search_list) : searchHttpData;
        }else{
            // The last two arguments are fixed at 0 and 1 for every page.
            httpData = OkHttpCallback.getHttpData(getServer().attentionList(params.userId, pageIndex, pageSize, 0, 1));
            FansFocusInfo info = (FansFocusInfo) httpData.getBody();
            if (info != null && info.data != null) {
                httpData = httpData.replaceBody(info.data.list);
            }
        }
        return httpData;
    }

    @Override
    public OkHttpData refreshTemplateData(int tag, int pageSize, Object arg) {
        // Refresh is page 0 of the same request: refreshTemplateData(tag, 20, p) becomes
        // loadTemplateData(tag, 0, 20, p).
        return loadTemplateData(tag, 0, pageSize, arg);
    }
}
