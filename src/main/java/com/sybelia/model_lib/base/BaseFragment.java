package com.sybelia.model_lib.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sybelia.model_lib.tools.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/** Base of the main screen's tabs: the service addresses from the preferences and small helpers. */
public class BaseFragment extends Fragment {
    private static final int PERMISSION_REQUEST = 0x200;
    protected View view;
    protected String Base_url;
    protected String Base_url_task_vue;
    protected String Base_url_upload_file;
    protected String Base_url_shop;
    protected String wap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesManager pm = PreferencesManager.getInstance();
        Base_url = pm.getString("Base_url", "");
        Base_url_task_vue = pm.getString("Base_url_task_vue", "");
        Base_url_upload_file = pm.getString("Base_url_upload_file", "");
        // The shop is one of the web pages, on the wap host the config gives.
        Base_url_shop = pm.getString("wap_url", "");
        wap = pm.getString("wap_url", "");
    }

    public void showCenterToastCenter(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Asks up front for those of the permissions not yet granted. What each permission leads to
     * is handled where it is used (MainHnActivity's PermissionEvent for the camera and storage).
     */
    public void requestMyPermission(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }
}
