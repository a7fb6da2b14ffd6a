/*
 * Callback through which the grade and class picker hands its confirmed selection to the host.
 */
package com.sybelia.teacher_ai.activity.suppleInfo.fragment;

public interface BottomSheetDialogListener {
    void onDataReceived(DialogBean data);
}
