/*
 * Sets up the Umeng common SDK and sharing in one call: UMConfigure.init with the phone device
 * type and the "umeng" channel, then app credentials for WeChat, QQ Zone, WeChat Work and
 * DingTalk.
 */
package com.sybelia.model_lib;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class UmInitConfig
{
    public void UMinit(Context context){
        UMConfigure.init(context,"YOUR_UMENG_APPKEY","umeng", UMConfigure.DEVICE_TYPE_PHONE,"");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // WeChat, QQ and WeChat Work are given the same file provider authority, which must match
        // the app's declared FileProvider.
        PlatformConfig.setWXFileProvider("com.sybelia.teacher.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.sybelia.teacher.fileprovider");
        PlatformConfig.setWXWork("YOUR_WXWORK_CORP_ID", "YOUR_WXWORK_SECRET", "YOUR_WXWORK_AGENT_ID", "YOUR_WXWORK_SCHEMA");
        PlatformConfig.setWXWorkFileProvider("com.sybelia.teacher.fileprovider");
        PlatformConfig.setDing("YOUR_DINGTALK_APP_ID");
    }
}
