/*
 * Shows a bottom sheet where the user picks a school grade and a class, then reports the choice to
 * the host activity as a DialogBean. The caller fills the public option lists and sets type before
 * the view is built: type 1 shows only the primary grid, 2 only the junior grid, and anything else
 * shows both. Each button added to a GridLayout carries a Boolean tag marking whether it is
 * selected; the click handlers restyle buttons and flip these tags. The confirm handler reads the
 * tags back, maps the chosen labels to numeric ids and passes them through the listener captured
 * in onAttach.
 */
package com.sybelia.teacher_ai.activity.suppleInfo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sybelia.teacher_ai.R;

import java.util.ArrayList;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Nested class labels; only the first inner list of the first entry is ever shown, so that
     * element must exist before onViewCreated runs.
     */
    public ArrayList<ArrayList<ArrayList<String>>> classOptions3Items = new ArrayList<>();
    /**
     * Grade labels per stage: index 0 feeds the primary grid, or the junior grid when type is 2;
     * index 1 feeds the junior grid otherwise.
     */
    public ArrayList<ArrayList<String>> classOptions2Items = new ArrayList<>();
    /**
     * grade_id, class_id and deptId keep their values between confirms, so a confirm with nothing
     * selected in a grid leaves the matching field as it was.
     */
    private int grade_id;
    private int class_id;
    private int deptId;//学段id,1-小学 2-初中
    private ArrayList<String> select_data = new ArrayList<>();
    private BottomSheetDialogListener listener;
    private GridLayout gridPrimary,gridJunior,gridClass;
    private Button btnConfirm;
    private TextView tv_xiaoxue,tv_chuzhong,tv_banji;
    private ImageView ai_dialog_close;

    // 0 全部展示  1 小学   2 初中
    public int type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);

        return view;
    }

    /**
     * Requires the host to implement BottomSheetDialogListener; otherwise the cast fails and is
     * rethrown with a message naming the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (BottomSheetDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 使状态栏透明
        }
        return dialog;
    }

    /**
     * With the listener cleared, a confirm after detach skips the callback and only dismisses.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_xiaoxue = view.findViewById(R.id.tv_xiaoxue);
        tv_chuzhong = view.findViewById(R.id.tv_chuzhong);
        tv_banji = view.findViewById(R.id.tv_banji);

        gridPrimary = view.findViewById(R.id.gridPrimary);
        gridJunior = view.findViewById(R.id.gridJunior);
        gridClass = view.findViewById(R.id.gridClass);
        btnConfirm = view.findViewById(R.id.btnConfirm);

        if (type == 1){
            tv_xiaoxue.setVisibility(View.VISIBLE);
            gridPrimary.setVisibility(View.VISIBLE);

            tv_chuzhong.setVisibility(View.GONE);
            gridJunior.setVisibility(View.GONE);

            addGradeButtons(gridPrimary, getPrimaryGrades());
        }else if (type == 2){
            tv_xiaoxue.setVisibility(View.GONE);
            gridPrimary.setVisibility(View.GONE);

            tv_chuzhong.setVisibility(View.VISIBLE);
            gridJunior.setVisibility(View.VISIBLE);

            addGradeButtons(gridJunior, getJuniorGrades());
        }else {
            tv_xiaoxue.setVisibility(View.VISIBLE);
            gridPrimary.setVisibility(View.VISIBLE);

            tv_chuzhong.setVisibility(View.VISIBLE);
            gridJunior.setVisibility(View.VISIBLE);

            addGradeButtons(gridPrimary, getPrimaryGrades());
            addGradeButtons(gridJunior, getJuniorGrades());
        }

        ai_dialog_close = view.findViewById(R.id.ai_dialog_close);
        ai_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // Initial class buttons come from the first list; this throws IndexOutOfBoundsException if
        // classOptions3Items or its first entry is empty.
        select_data = classOptions3Items.get(0).get(0);
        addClassButtons(select_data);

        btnConfirm.setOnClickListener(v -> {
            // 获取选中的按钮值并输出到日志
            String selectedPrimary = getSelectedButtonText(gridPrimary);
            String selectedJunior = getSelectedButtonText(gridJunior);
            String selectedClass = getSelectedButtonText(gridClass);

            Log.e("结果----","选择结果：\n小学: " + selectedPrimary + "\n初中: " + selectedJunior + "\n班级: " + selectedClass);

            // 传递数据给 Activity
            if (listener != null) {
                DialogBean dialogBean = new DialogBean();

                // "-1" is the no-selection value from getSelectedButtonText. The junior check runs
                // after this one, so if both grids held a selection, deptId 2 and the junior grade
                // would win. A label outside the listed names leaves grade_id unchanged; for
                // example "四年级" gives deptId 1 and grade_id 4.
                if (!selectedPrimary.equals("-1")) {
                    deptId=1;
                    if (selectedPrimary.equals("一年级")){
                        grade_id=1;
                    }else if (selectedPrimary.equals("二年级")){
                        grade_id=2;
                    }else if (selectedPrimary.equals("三年级")){
                        grade_id=3;
                    }else if (selectedPrimary.equals("四年级")){
                        grade_id=4;
                    }else if (selectedPrimary.equals("五年级")){
                        grade_id=5;
                    }else if (selectedPrimary.equals("六年级")){
                        grade_id=6;
                    }
                }
                if (!selectedJunior.equals("-1")) {
                    deptId=2;
                    if (selectedJunior.equals("七年级")){
                        grade_id=7;
                    }else if (selectedJunior.equals("八年级")){
                        grade_id=8;
                    }else if (selectedJunior.equals("九年级")){
                        grade_id=9;
                    }
                }
                if (!selectedClass.equals("-1")) {
                    // Uses the text before the first 班 as the class number, e.g. "12班" gives "12"
                    // and class_id 12; a label without 班 makes substring throw, and a non-numeric
                    // prefix makes parseInt throw NumberFormatException.
                    String classNumber = selectedClass.substring(0, selectedClass.indexOf("班"));
                    class_id=Integer.parseInt(classNumber);
                }

                dialogBean.setGrade_id(grade_id);
                dialogBean.setClass_id(class_id);
                dialogBean.setDeptId(deptId);

                listener.onDataReceived(dialogBean);
            }
            dismiss();
        });



    }



    /**
     * Rebuilds a grid as three equal-width columns of unselected grade buttons, and each click is
     * routed to onGradeButtonClicked along with the grid the button belongs to.
     */
    private void addGradeButtons(GridLayout grid, String[] grades) {
        grid.removeAllViews(); // 清空网格布局


        grid.setColumnCount(3); // 设置 GridLayout 的列数为 3

        // 34dp converted to pixels for the current screen, e.g. 68px at density 2.0; the margins
        // of 17 set below are raw pixels, not dp.
        int buttonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getContext().getResources().getDisplayMetrics());

        for (String grade : grades) {
            Button button = new Button(getContext());
            button.setText(grade);

            button.setPadding(0,0,0,0);

            button.setBackgroundResource(R.drawable.ai_dialog_select_0); // 设置未选中状态的背景
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.color333)); // 未选中状态的文字颜色
            button.setTextSize(14); // 设置初始文字大小

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // 设置宽度为 0，表示自动填充可用空间
            params.width = 0;
            params.setMargins(17, 17, 17,17);
            // 设置高度为 34dp
            params.height = buttonHeight;

            // 确保每个按钮的宽度都相同，并自动填充列
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // A weight of 1 on each column spreads the spare width evenly, which together with
                // width 0 gives equal-width buttons; below Lollipop this step is skipped and the
                // width stays 0.
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            }
            button.setLayoutParams(params);

            // Every button needs a Boolean tag, because getSelectedButtonText unboxes it and a
            // missing tag would throw NullPointerException.
            button.setTag(false); // 初始化为未选中状态

            button.setOnClickListener(v -> onGradeButtonClicked(button, grid));

            // 添加按钮到 grid
            grid.addView(button);
        }
    }

    /**
     * Replaces every class button with one per name in four equal columns; any earlier class
     * selection is lost because the old buttons are removed.
     */
    private void addClassButtons(ArrayList<String> classNames) {
        gridClass.removeAllViews(); // 清空网格布局
        gridClass.setColumnCount(4); // 设置每行4个按钮

        for (int i =0;i<classNames.size();i++){
            Button button = new Button(getContext());
            button.setText(classNames.get(i));
            button.setPadding(0,0,0,0);


            int buttonHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 34,
                    getContext().getResources().getDisplayMetrics());


            button.setBackgroundResource(R.drawable.ai_dialog_class_0); // 设置未选中状态的背景
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.color333)); // 未选中状态的文字颜色
            button.setTextSize(14); // 设置初始文字大小

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // 设置宽度为 0，表示自动填充可用空间
            params.width = 0;
            params.height = buttonHeight;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // 每列宽度均分
            params.setMargins(17, 17, 17,17);
            button.setLayoutParams(params);

            button.setTag(false); // 初始化为未选中状态

            button.setOnClickListener(v -> onClassButtonClicked(button));
            gridClass.addView(button);

        }

    }

    /**
     * Each grade click reloads the same first class list, which also drops the class choice, and
     * then marks this button as the only selected grade. In both-stages mode both grids are
     * cleared, so at most one grade across primary and junior stays selected.
     */
    private void onGradeButtonClicked(Button button, GridLayout grid) {
        // 加载班级选项
        addClassButtons(classOptions3Items.get(0).get(0));

        // 单学段模式只清除当前网格的选择；全部模式清除两个网格的选择
        if (type == 1 || type == 2){
            resetButtonBackgrounds(grid);
        }else {
            resetButtonBackgrounds(gridJunior);
            resetButtonBackgrounds(gridPrimary);
        }

        button.setTextColor(ContextCompat.getColor(getContext(), R.color.color535eff));
        button.setBackgroundResource(R.drawable.ai_dialog_select_1); // 选中状态的背景
        button.setTextSize(14); // 选中时的文字大小
        button.setTag(true); // 标记为选中状态
    }

    /**
     * Clearing the whole class grid first keeps at most one class selected.
     */
    private void onClassButtonClicked(Button button) {
        resetButtonBackgrounds(gridClass);
        // 设置选中按钮样式
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.color535eff)); // 选中状态的文字颜色
        button.setBackgroundResource(R.drawable.ai_dialog_select_1); // 选中状态的背景
        button.setTextSize(14); // 设置选中时的文字大小
        button.setTag(true); // 标记为选中状态
    }

    /**
     * Restores the unselected background, colour and tag on every child, with the class grid
     * getting its own unselected background; text size is not touched. Every child must be a
     * Button or the cast fails.
     */
    private void resetButtonBackgrounds(GridLayout grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button button = (Button) grid.getChildAt(i);
            button.setBackgroundResource(grid == gridClass ? R.drawable.ai_dialog_class_0 : R.drawable.ai_dialog_select_0); // 设置未选中状态的背景
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.color333)); // 未选中状态的文字颜色
            button.setTag(false); // 设置为未选中状态
        }
    }

    /**
     * Scans children in order and returns the text of the first one tagged true; the click
     * handlers keep at most one selected per grid.
     */
    private String getSelectedButtonText(GridLayout grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button button = (Button) grid.getChildAt(i);
            if ((boolean) button.getTag()) { // 检查按钮是否选中
                return button.getText().toString();
            }
        }
        return "-1"; // 如果没有选中任何按钮，返回-1
    }

    // 获取小学年级列表
    private String[] getPrimaryGrades() {
        // Throws IndexOutOfBoundsException if classOptions2Items is empty.
        return classOptions2Items.get(0).toArray(new String[0]);
    }

    // 获取初中年级列表
    private String[] getJuniorGrades() {
        // In junior-only mode the junior labels are read from index 0; in any other mode from
        // index 1, so showing both stages needs two entries.
        if (type == 2) {
            return classOptions2Items.get(0).toArray(new String[0]);
        } else {
            return classOptions2Items.get(1).toArray(new String[0]);
        }
    }

    // 设置 BottomSheetDialogFragment 的主题
    @Override
    public int getTheme() {
        return R.style.TranslucentHalfBottomSheetFragment;
    }
}
