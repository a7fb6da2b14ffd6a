/*
 * A tab whose WebView shows the AI form page under Base_url_task_vue. onCreateView sets up the
 * WebView with JavaScript and DOM storage, registers on EventBus and loads detail_url, or the
 * lesson-plan form when that is null. String events switch the page to form 1 or form 2.
 * onDestroyView unregisters and destroys the WebView, undoing what onCreateView set up.
 */
package com.sybelia.model_hn.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybelia.model_hn.R;
import com.sybelia.model_lib.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lesson-plan tab: the AI lesson page of Base_url_task_vue. detail_url is the path to open
 * (null from the tab: the lesson-plan form). The home tiles post go_ai_xiejiaoan1 (lesson plan,
 * form 1) and go_ai_xiexuean1 (study plan, form 2) to load their form afresh.
 */
public class LessonPlanFragment extends BaseFragment {
    /**
     * The two paths differ only in form_index: 1 for the lesson plan, 2 for the study plan.
     */
    private static final String LESSON_PLAN_PATH = "/ai?is_finish=1&platform=1&form_index=1";
    private static final String STUDY_PLAN_PATH = "/ai?is_finish=1&platform=1&form_index=2";

    public String detail_url;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lesson_plan, container, false);
        webView = view.findViewById(R.id.lesson_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        EventBus.getDefault().register(this);
        load(detail_url == null ? LESSON_PLAN_PATH : detail_url);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(String msg) {
        // Any other string posted on the bus is ignored.
        if (msg.equals("go_ai_xiejiaoan1")) {
            load(LESSON_PLAN_PATH);
        } else if (msg.equals("go_ai_xiexuean1")) {
            load(STUDY_PLAN_PATH);
        }
    }

    private void load(String path) {
        // Recorded so that a recreated view reloads the last page shown rather than the default.
        detail_url = path;
        webView.loadUrl(Base_url_task_vue + path);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        webView.destroy();
        super.onDestroyView();
    }
}
