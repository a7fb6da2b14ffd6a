package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize, not served by any
 * Maven repository here). The stand-in shares to no platform, so it keeps none of the keys.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }

    public static void setWXWork(String corpId, String secret, String agentId, String schema) {
    }

    public static void setWXWorkFileProvider(String authority) {
    }

    public static void setDing(String appId) {
    }
}
