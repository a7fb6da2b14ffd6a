package com.kaopiz.kprogresshud;

/** Stand-in for KProgressHUD's Determinate: a custom view that shows a progress value. */
public interface Determinate {
    void setMax(int max);

    void setProgress(int progress);
}
