package com.sybelia.model_lib.tools.imagepicker.util;

import android.content.Context;

public class ProviderUtil {
    /** The FileProvider authority the manifest declares. */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
