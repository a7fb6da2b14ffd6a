/*
 * Opens the share panel for an image or a web page. Through its default listener it toasts the
 * outcome and reports each successful share to the server. One shared instance holds the current
 * activity, listener and the five report values. setContext must therefore run before ShareImage
 * or ShareWeb, and setValue before any share whose result is reported; each later call overwrites
 * what the previous caller set.
 */
package com.sybelia.model_common.share;

import android.app.Activity;

import com.sybelia.model_lib.ConstantUrl;
import com.sybelia.model_lib.network.LoadCallBack;
import com.sybelia.model_lib.network.OkHttpManager;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:友盟分享（二维码图片、网页链接），分享成功后上报 /share/share_out
 */
public class ShareUtil {
    /**
     * Created on the first getInstance call and reused afterwards, so state set by one screen
     * persists until another replaces it.
     */
    private static ShareUtil shareUtil;
    private Activity activity;
    private UMShareListener listener;
    private String classId;
    private String schoolId;
    private String activeId;
    private String sid;
    private String source;

    public static ShareUtil getInstance() {
        if (shareUtil == null) {
            shareUtil = new ShareUtil();
        }
        return shareUtil;
    }

    /**
     * @param listener 为 null 时用默认的回调（提示并上报）
     */
    public void setContext(Activity activity, UMShareListener listener) {
        this.activity = activity;
        this.listener = listener != null ? listener : shareListener;
    }

    public void setValue(String classId, String schoolId, String activeId, String sid, String source) {
        this.classId = classId;
        this.schoolId = schoolId;
        this.activeId = activeId;
        this.sid = sid;
        this.source = source;
    }

    /**
     * Both share methods offer the same five targets and send the outcome to the listener chosen
     * in setContext.
     */
    public void ShareImage(String imageUrl) {
        UMImage image = new UMImage(activity, imageUrl);
        new ShareAction(activity).withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.WXWORK, SHARE_MEDIA.DINGTALK)
                .setCallback(listener).open();
    }

    public void ShareWeb(String url, String content, String title) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.WXWORK, SHARE_MEDIA.DINGTALK)
                .setCallback(listener).open();
    }

    /**
     * Default listener: only a successful result triggers shareOut; an error or a cancel just
     * shows a toast.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(activity, "分享成功");
            shareOut(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(activity, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(activity, "分享取消");
        }
    };

    /**
     * 上报分享记录
     */
    private void shareOut(SHARE_MEDIA platform) {
        // The base URL is read from preferences when the report is sent, and defaults to empty.
        String baseUrl = PreferencesManager.getInstance().getString("Base_url", "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("unit_class_id", classId);
        paramsMap.put("school_id", schoolId);
        paramsMap.put("active_id", activeId);
        paramsMap.put("subject_id", sid);
        paramsMap.put("source", source);
        // platform.name() sends the enum constant's name, for example WEIXIN_CIRCLE.
        paramsMap.put("platform", platform.name());
        // The report is fire-and-forget: both callbacks are empty, so a failed report is neither
        // shown nor retried.
        OkHttpManager.getInstance().postRequest(activity, baseUrl + ConstantUrl.share_share_out,
                new LoadCallBack<String>(activity, false) {
                    @Override
                    protected void onSuccess(Call call, Response response, String loadData) {
                    }

                    @Override
                    protected void onError(Call call, int errorType, Exception e) {
                    }
                }, paramsMap);
    }
}
