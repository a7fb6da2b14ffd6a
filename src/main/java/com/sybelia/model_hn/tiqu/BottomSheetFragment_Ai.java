/*
 * Shows streamed text results in a bottom-sheet dialog. Text chunks arriving over EventBus are
 * appended to an editable field, and a loading row stays visible until a fixed completion message
 * arrives. While streaming is in progress, the export-image, export-PDF and copy buttons only show
 * a wait toast. Once it has finished, they post request strings, or a TiQuEventBean2 holding the
 * field's current text, for other EventBus subscribers to handle. The fragment is subscribed only
 * from onCreateView to onDestroyView, so events posted outside that span are not delivered to it.
 */
package com.sybelia.model_hn.tiqu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sybelia.model_hn.R;
import com.sybelia.model_lib.tools.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomSheetFragment_Ai extends BottomSheetDialogFragment {
    /**
     * Seed text copied into the field in onViewCreated, so it must be assigned before the view is
     * created to appear.
     */
    public String ai_tiqu_result_string_string;
    public EditText ai_tiqu_result_string;
    private ImageView ai_paizhao_back_btn;
    //AI导出的图片
    private ImageView ai_daochu_img;
    private LinearLayout loading_ll;
    private LinearLayout bottom_menu_ll;
    //AI复制
    private ImageView ai_fuzhiquanbu_img;
    private ImageView ai_pdf_img;

    private LinearLayout subject_shuxue;
    private LinearLayout subject_yuwen;
    private LinearLayout subject_yingyu;

    private ImageView ai_shuxue_kousuan;
    private ImageView ai_shuxue_zuoye;
    private ImageView ai_shuxue_daka;
    private ImageView ai_shuxue_zidingyi;

    private ImageView ai_yuwen_daka;
    private ImageView ai_yuwen_kewen;

    private ImageView ai_yingyu_daka;
    private ImageView ai_yingyu_kewen;

    private Spinner customSpinner;
    private RelativeLayout ai_dialog_close;

    public int type=1;
    /**
     * Backing list for the ArrayAdapter built in onViewCreated.
     */
    public ArrayList<String> uniqueList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here lets onTiquResult receive the streamed text chunks; onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_bottom_sheet_ai_tea, container, false);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public int getTheme() {
        return R.style.TranslucentHalfBottomSheetFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on the BottomSheetDialogFragment superclass returning a
        // BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // 设置弹出动画
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetAnimation;

        return dialog;
    }
    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ai_tiqu_result_string = view.findViewById(R.id.ai_tiqu_result_string);
        bottom_menu_ll = view.findViewById(R.id.bottom_menu_ll);
        ai_daochu_img = view.findViewById(R.id.ai_daochu_img);
        loading_ll = view.findViewById(R.id.loading_ll);
        ai_fuzhiquanbu_img = view.findViewById(R.id.ai_fuzhiquanbu_img);
        ai_pdf_img = view.findViewById(R.id.ai_pdf_img);
        // The back button does not dismiss anything itself; it only posts "guanbi" for a
        // subscriber to act on.
        ai_paizhao_back_btn=view.findViewById(R.id.ai_paizhao_back_btn);
        ai_paizhao_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post("guanbi");
            }
        });
        // Chunks from onTiquResult are appended after this seed text rather than replacing it.
        ai_tiqu_result_string.setText(ai_tiqu_result_string_string);
        ai_daochu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request made while chunks are still arriving would act on incomplete text, so
                // it is refused until the completion message resets isAdd.
                if (isAdd==1){
                    ToastUtils.showToast(getContext(),"请等待输出结束...");
                }else {
                    EventBus.getDefault().post("ai_daochuIMG");
                }

            }
        });
        ai_pdf_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdd==1){
                    ToastUtils.showToast(getContext(),"请等待输出结束...");
                }else {
                    EventBus.getDefault().post("ai_daochuPDF");
                }
            }
        });

        ai_fuzhiquanbu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdd==1){
                    ToastUtils.showToast(getContext(),"请等待输出结束...");
                }else {
                    // The text is read from the EditText at click time, so any edits the user
                    // typed are included.
                    EventBus.getDefault().post(new TiQuEventBean2(ai_tiqu_result_string.getText().toString()));
                }
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, uniqueList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    // 使用反射隐藏 Spinner 的下拉列表
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            // getDeclaredMethod finds only methods declared on Spinner itself. Any reflection
            // failure is caught and merely printed, so the call then does nothing.
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Streaming flag: 0 when idle or finished, 1 while chunks are arriving. It starts at 0, so the
     * buttons work before any chunk arrives.
     */
    private int isAdd=0;

    /**
     * MAIN thread mode is required because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTiquResult(TiQuEventBean mEvent) {
        // The exact completion text is compared, and it is never appended to the field; getText
        // must not return null. For example, chunks "A" and "B" followed by the completion text
        // leave the seed plus "AB" in the field, the loading row hidden and isAdd at 0.
        if (mEvent.getText().equals("识别完毕，请显示底部菜单")){
            isAdd=0;
            loading_ll.setVisibility(View.GONE);
        }else {
            loading_ll.setVisibility(View.VISIBLE);
            isAdd=1;
            ai_tiqu_result_string.append(mEvent.getText());
        }
    }



}
