/*
 * Shows a bottom-sheet menu of web task entry points grouped by school subject, with a spinner
 * that switches which subject's group is visible. onCreateView reads the task base URL from
 * preferences. onViewCreated then binds the views, applies the initial subject and the per-subject
 * flags, wires each entry to a URL built from that base, and fills the spinner. The public
 * uniqueList and the three flags must be set by the caller before the view is created, because
 * they are read in onViewCreated and again on every spinner selection. Tapping an entry opens
 * WebDetailActivity with the URL and dismisses the sheet.
 */
package com.sybelia.model_hn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.WebDetailActivity;
import com.sybelia.model_lib.tools.PreferencesManager;
import com.sybelia.model_lib.tools.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BottomSheetFragment_Ai extends BottomSheetDialogFragment {
    private RelativeLayout aiDialogClose;
    private ImageView ai_shuxue_xiaoben;
    private LinearLayout subjectShuxue;
    private LinearLayout subjectYingyu;
    private LinearLayout subjectYuwen;
    private Spinner customSpinner;
    private LinearLayout subject_name_ll;
    private TextView subject_name;
    private ImageView ai_shuxue_zuoye;
    private ImageView ai_shuxue_kousuan;
    private ImageView ai_yuwen_kewen;
    private ImageView ai_yuwen_daka;
    private ImageView ai_yingyu_kewen;
    private ImageView ai_yingyu_daka;
    private String baseUrlTaskVue;
    /**
     * Subject labels for the spinner, in display order; the first entry picks the subject group
     * shown when the sheet opens.
     */
    public List<String> uniqueList = new ArrayList<>();
    /**
     * For math, 1 hides the homework entry and shows the oral-arithmetic one, and 2 hides both;
     * for Chinese and English, 1 shows the text-reading entry and 2 hides it. Any other value,
     * including the default 0, leaves the layout's own visibility.
     */
    public int shuxue_flag;
    public int yingyu_flag;
    public int yuwen_flag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here so the base is set before setupClickListeners builds URLs from it in
        // onViewCreated; the fallback is used when the preference is absent.
        baseUrlTaskVue = PreferencesManager.getInstance().getString("Base_url_task_vue", "https://task.app.example");
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_ai, container, false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // 使用透明状态栏
        if (dialog.getWindow() != null) {
            // Lets the dialog window draw under the status bar, which the dark-icon setup in
            // onViewCreated relies on to stay readable.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. Fields must be bound before the visibility and spinner setup use
        // them, and setupClickListeners relies on getView(), which is valid from this callback
        // on.
        initViews(view); // 初始化视图
        // 根据默认科目显示或隐藏布局
        setupSubjectVisibility();
        setupClickListeners(); // 设置点击监听器
        setupSpinner();
        // 状态栏使用深色图标
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Dark status bar icons: API 30+ uses the insets controller, API 23 to 29 the older
            // flag, which replaces all other system UI flags on the decor view, and older versions
            // get no change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+
                getActivity().getWindow().getInsetsController().setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0-10
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            }
        }
    }

    private void initViews(View view) {
        ai_shuxue_xiaoben = view.findViewById(R.id.ai_shuxue_xiaoben);
        subjectShuxue = view.findViewById(R.id.subject_shuxue);
        subjectYingyu = view.findViewById(R.id.subject_yingyu);
        subjectYuwen = view.findViewById(R.id.subject_yuwen);
        customSpinner = (Spinner) view.findViewById(R.id.customSpinner);
        // Removes the spinner's own background, so the subject_name row is what the user sees and
        // taps.
        customSpinner.setBackgroundResource(android.R.color.transparent);
        subject_name_ll = view.findViewById(R.id.subject_name_ll);
        aiDialogClose = view.findViewById(R.id.ai_dialog_close);
        subject_name = view.findViewById(R.id.subject_name);
        ai_shuxue_zuoye = view.findViewById(R.id.ai_shuxue_zuoye);
        ai_shuxue_kousuan = view.findViewById(R.id.ai_shuxue_kousuan);
        ai_yuwen_kewen = view.findViewById(R.id.ai_yuwen_kewen);
        ai_yuwen_daka = view.findViewById(R.id.ai_yuwen_daka);
        ai_yingyu_kewen = view.findViewById(R.id.ai_yingyu_kewen);
        ai_yingyu_daka = view.findViewById(R.id.ai_yingyu_daka);

        // The label row opens the spinner's dropdown through performClick, so taps on the label
        // behave like taps on the spinner.
        subject_name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示弹窗的操作
                customSpinner.performClick();
            }
        });
        // 小本进入
        ai_shuxue_xiaoben.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getActivity(),"10000000000");
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                // Unlike the entries wired in setupClickListeners, this one opens the page at once
                // and dismisses without the pause.
                intent.putExtra("detail_url", baseUrlTaskVue + "/group_task/question/select?school_based=1&is_finish=1&route_from=home"); // 将URL作为额外数据添加到Intent中
                startActivity(intent);
                dismiss();
            }
        });
    }

    private void setupSubjectVisibility() {
        // With none of the three subjects, no subject is shown.
        String defaultSubject = uniqueList.isEmpty() ? "" : uniqueList.get(0);
        subject_name.setText(defaultSubject);
        subjectShuxue.setVisibility(defaultSubject.equals("数学") ? View.VISIBLE : View.GONE);
        subjectYuwen.setVisibility(defaultSubject.equals("语文") ? View.VISIBLE : View.GONE);
        subjectYingyu.setVisibility(defaultSubject.equals("英语") ? View.VISIBLE : View.GONE);

        // 根据各科标志调整入口显示
        if (shuxue_flag == 1) {
            ai_shuxue_zuoye.setVisibility(View.GONE);
            ai_shuxue_kousuan.setVisibility(View.VISIBLE);
        }
        if (shuxue_flag == 2) {
            ai_shuxue_zuoye.setVisibility(View.GONE);
            ai_shuxue_kousuan.setVisibility(View.GONE);
        }
        if (yuwen_flag == 1) {
            ai_yuwen_kewen.setVisibility(View.VISIBLE);
        }
        if (yuwen_flag == 2) {
            ai_yuwen_kewen.setVisibility(View.GONE);
        }
        if (yingyu_flag == 1) {
            ai_yingyu_kewen.setVisibility(View.VISIBLE);
        }
        if (yingyu_flag == 2) {
            ai_yingyu_kewen.setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        aiDialogClose.setOnClickListener(view -> dismiss());
        // Clears the stored "web_info" value each time the view is built, before any entry can
        // open a page.
        PreferencesManager.getInstance().putString("web_info", "");
        // 数学
        setupClickListener(R.id.ai_shuxue_zuoye, baseUrlTaskVue + "/task/math/bank?is_finish=1&route_from=home");
        setupClickListener(R.id.ai_shuxue_kousuan,baseUrlTaskVue + "/task/math/quick?is_finish=1&route_from=home");
        // These two ids have no fields and are found only here; every id passed must exist in the
        // inflated layout, or findViewById returns null and setting the listener throws.
        setupClickListener(R.id.ai_shuxue_zidingyi, baseUrlTaskVue + "/task/send/21/1?is_finish=1&is_custom=1&route_from=home");
        setupClickListener(R.id.ai_shuxue_daka, baseUrlTaskVue + "/task/send/21/5?is_finish=1&route_from=home");
        // 语文
        setupClickListener(R.id.ai_yuwen_kewen, baseUrlTaskVue + "/task/chinese/read?is_finish=1&route_from=home");
        setupClickListener(R.id.ai_yuwen_daka, baseUrlTaskVue + "/task/send/51/5?is_finish=1&route_from=home");
        // 英语
        setupClickListener(R.id.ai_yingyu_kewen, baseUrlTaskVue + "/task/english/read?is_finish=1&route_from=home");
        setupClickListener(R.id.ai_yingyu_daka, baseUrlTaskVue + "/task/send/91/5?is_finish=1&route_from=home");
    }

    private void setupClickListener(int viewId,String url) {
        // getView() is null if there is no view yet, so this may only run from onViewCreated or
        // later (requireView() is not in androidx.fragment 1.0.0).
        View view = getView().findViewById(viewId);
        // Each listener keeps its own url, so views opened from the same sheet never share a URL.
        view.setOnClickListener(v -> openWebDetailActivity(url));
    }

    /**
     * The page starts first, then the sheet is dismissed after a 100 ms pause that blocks the
     * calling UI thread; if that wait is interrupted, the exception is rethrown unchecked and
     * dismiss is not reached.
     */
    private void openWebDetailActivity(String url) {
        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
        intent.putExtra("detail_url", url);
        startActivity(intent);
        try {
            Thread.sleep(100);
            // 點擊後關閉当前弹窗
            dismiss();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void setupSpinner() {
        // requireContext throws when the fragment is not attached; it runs from onViewCreated,
        // where the fragment is attached.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item, uniqueList); // 使用自定义的文字布局
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item); // 使用自定义下拉布局
        customSpinner.setAdapter(adapter);


        // Selecting without animation before the listener is attached matches the first-entry
        // choice already made by setupSubjectVisibility.
        customSpinner.setSelection(0, false);
        customSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This repeats setupSubjectVisibility's panel and flag logic for the picked label,
                // so the two must be changed together to stay consistent.
                String selectedText = adapterView.getItemAtPosition(i).toString();
                subject_name.setText(selectedText);

                subjectShuxue.setVisibility(selectedText.equals("数学") ? View.VISIBLE : View.GONE);
                subjectYuwen.setVisibility(selectedText.equals("语文") ? View.VISIBLE : View.GONE);
                subjectYingyu.setVisibility(selectedText.equals("英语") ? View.VISIBLE : View.GONE);
                // 根据各科标志调整入口显示
                if (shuxue_flag == 1) {
                    ai_shuxue_zuoye.setVisibility(View.GONE);
                    ai_shuxue_kousuan.setVisibility(View.VISIBLE);
                }
                if (shuxue_flag == 2) {
                    ai_shuxue_zuoye.setVisibility(View.GONE);
                    ai_shuxue_kousuan.setVisibility(View.GONE);
                }
                if (yuwen_flag == 1) {
                    ai_yuwen_kewen.setVisibility(View.VISIBLE);
                }
                if (yuwen_flag == 2) {
                    ai_yuwen_kewen.setVisibility(View.GONE);
                }
                if (yingyu_flag == 1) {
                    ai_yingyu_kewen.setVisibility(View.VISIBLE);
                }
                if (yingyu_flag == 2) {
                    ai_yingyu_kewen.setVisibility(View.GONE);
                }
            }

            // Nothing to do here: the last shown group and label stay as they were.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    @Override
    public int getTheme() {
        // Supplies the dialog style used when the superclass builds the BottomSheetDialog in
        // onCreateDialog.
        return R.style.TranslucentHalfBottomSheetFragment;
    }
    /**
     * Pairs an image resource id with a text label.
     */
    private class ListItem {
        int imageRes;
        String text;

        ListItem(int imageRes, String text) {
            this.imageRes = imageRes;
            this.text = text;
        }
    }
    /**
     * Closes an open spinner dropdown by invoking Spinner's own onDetachedFromWindow through
     * reflection; any failure, such as the method not being declared or access being refused, is
     * logged rather than thrown, leaving the dropdown as it was.
     */
    private void hideSpinnerDropDown(Spinner spinner){
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch(Exception e){
            Log.e("BottomSheetFragment_Ai", "隐藏Spinner下拉失败", e);
        }
    }
}
