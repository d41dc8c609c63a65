// Stub, plain stand-in for the IM SDK, not in the tree: VideoConfig.
package com.yuntongxun.ecsdk.core.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the IM SDK video config, which is not in the tree: only the members its callers use. */
public class VideoConfig {
    public int qualityOptimize;
    public int resolution;
    public int frameRate;
    public int bitRate;

    public static VideoConfig parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        VideoConfig config = new VideoConfig();
        config.qualityOptimize = obj.optInt("qualityOptimize");
        config.resolution = obj.optInt("resolution");
        config.frameRate = obj.optInt("frameRate");
        config.bitRate = obj.optInt("bitRate");
        return config;
    }
}
