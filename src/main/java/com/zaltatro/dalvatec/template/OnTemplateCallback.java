/*
 * Receives results for a paged list, with one method for a refresh and one for a load-more.
 */
package com.zaltatro.dalvatec.template;

import com.zaltatro.dalvatec.http.OkHttpData;

public interface OnTemplateCallback {

    void onRefreshResult(OkHttpData datas);

    void onLoadMoreResult(OkHttpData datas);
}
