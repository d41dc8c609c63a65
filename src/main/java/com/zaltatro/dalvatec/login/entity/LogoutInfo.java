/*
 * Reports logout success only when data is present and its result reads "success", in any case.
 */
package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.ResultJson;

/**
 * Answer of POST /show/v1/logout: {code, data: {result}}.
 */
public class LogoutInfo extends ResultJson<LogoutInfo.Data> {

    public static class Data {
        public String result;
    }

    public boolean isLogoutSucess() {
        return data != null && "success".equalsIgnoreCase(data.result);
    }
}
