// Not part of ARouter: a hook placed in its package for a host that has no APK dex to scan (and no
// arouter-register Gradle plugin). ARouter.init looks its interceptor service up at once, in the
// "arouter" group it would have found by scanning the dex; without it every navigation() to a
// registered route meets a null service. This registers that group by hand and repeats the lookup.
package com.alibaba.android.arouter.launcher;

import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;

public final class HandRegistration {
    private HandRegistration() {
    }

    /** Call once, right after ARouter.init. */
    public static void routerServices() {
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        _ARouter.afterInit();
    }
}
