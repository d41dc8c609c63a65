/*
 * Describes an app entry with key, name, version, summary and links, plus download id, status,
 * progress and file name.
 */
package com.zaltatro.dalvatec.user.entity;

public class RecommendAppInfo {
    public int app_key;
    public String name;
    public String version;
    public String summary;
    public String image_url;
    public String download_url;

    public long downloadId;
    public int status;
    public int progress;

    public String file_name;
}
