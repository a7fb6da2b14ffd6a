package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's list of share targets (only the ones the app offers).
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, WXWORK, DINGTALK
}
