/*
 * Bridges OkHttpManager's background callbacks to screen code. The manager calls the
 * package-private start, success and error, and each of them moves to the main thread before
 * touching the dialog or calling the subclass. The dialog field is shared: start creates it, and
 * success or error dismiss it before passing the body to onSuccess or the failure to onError. An
 * IOException thrown by onSuccess is turned into onError with the response's status code.
 */
package com.sybelia.model_lib.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybelia.model_lib.tools.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of an OkHttpManager request. Both methods run on the main thread; while showLoading a
 * loading dialog is up from the start of the request until its answer.
 */
public abstract class LoadCallBack<T> {
    private final Context context;
    private final boolean showLoading;
    /**
     * Set only by start and cleared by dismiss; every access runs on the main thread, so the field
     * needs no locking.
     */
    private ProgressDialog dialog;

    public LoadCallBack(Context context) {
        this(context, true);
    }

    public LoadCallBack(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    /**
     * t is the response body as a String, cast to T in success; OkHttpManager only accepts
     * LoadCallBack<String>.
     */
    protected abstract void onSuccess(Call call, Response response, T t) throws IOException;

    /** errorCode: the HTTP status, or -1 when no answer came. */
    protected void onError(Call call, int errorCode, Exception e) {
        ToastUtils.showToast(context, "网络不可用，请检查网络");
    }

    void start() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // No dialog unless loading was asked for and the context is an Activity that is
                // not finishing, because showing a dialog needs a live window.
                if (!showLoading || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                dialog = new ProgressDialog(context);
                dialog.setMessage("加载中...");
                // Not cancelable, so the dialog stays up until success or error dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    @SuppressWarnings("unchecked")
    void success(final Call call, final Response response, final String body) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissed first, so the dialog is gone even when onSuccess throws.
                dismiss();
                try {
                    // Unchecked cast: generics are erased, so a T other than String would only
                    // fail, with a ClassCastException, where the subclass uses t.
                    onSuccess(call, response, (T) body);
                } catch (IOException e) {
                    // Only an IOException is caught; any other exception from onSuccess propagates
                    // out of the posted Runnable.
                    onError(call, response.code(), e);
                }
            }
        });
    }

    void error(final Call call, final int errorCode, final Exception e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
                onError(call, errorCode, e);
            }
        });
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Runs inline when already on the main thread, so a start() called from the UI shows the
     * dialog before the request is enqueued; otherwise the Runnable is posted to the main looper.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
