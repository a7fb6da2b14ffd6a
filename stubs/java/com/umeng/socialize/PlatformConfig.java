package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize, not served by any
 * Maven repository here). It only keeps the keys and FileProvider authorities it is given.
 */
public class PlatformConfig {
    private static final Map<String, String> CONFIG = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        CONFIG.put("weixin", appId);
    }

    public static void setWXFileProvider(String authority) {
        CONFIG.put("weixin.fileprovider", authority);
    }

    public static void setQQZone(String appId, String appKey) {
        CONFIG.put("qq", appId);
    }

    public static void setQQFileProvider(String authority) {
        CONFIG.put("qq.fileprovider", authority);
    }

    public static void setWXWork(String corpId, String secret, String agentId, String schema) {
        CONFIG.put("wxwork", corpId);
    }

    public static void setWXWorkFileProvider(String authority) {
        CONFIG.put("wxwork.fileprovider", authority);
    }

    public static void setDing(String appId) {
        CONFIG.put("ding", appId);
    }

    public static String get(String key) {
        return CONFIG.get(key);
    }
}
