/*
 * Covers the bottom navigation of MainHnActivity: which fragment each item shows, and that only
 * the selected item's icon takes the tab_blue colour. It also checks that the lesson plan hides
 * the bar, that back returns to the tab it was opened from, and that back on a tab shows a toast
 * without finishing. The second test sets show_unit to 0 on the stub server and starts the screen
 * twice, because the stored value shapes the menu only on the next start; the menu is then left
 * with three items and no class tab.
 */
package com.sybelia.model_hn.main;

import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sybelia.model_hn.R;
import com.sybelia.model_hn.activity.main.MainHnActivity;
import com.sybelia.model_hn.fragment.ClassManagerFragment;
import com.sybelia.model_hn.fragment.HomeFragment;
import com.sybelia.model_hn.fragment.LessonPlanFragment;
import com.sybelia.model_hn.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The four tabs, their icons, the lesson plan's hidden bar and back. */
public class TabsTest extends MainScreenTest {

    @Test
    public void tabsSwitchPagesAndIconsAndBackReturnsFromLessonPlan() {
        signIn("王老师", true);
        MainHnActivity activity = start();
        View bar = activity.findViewById(R.id.bottom_nav);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertBlue(activity, R.id.bottom_home);

        click(bar, R.id.bottom_class);
        assertTrue(shown(activity) instanceof ClassManagerFragment);
        assertBlue(activity, R.id.bottom_class);

        click(bar, R.id.bottom_lesson_plan);
        assertTrue(shown(activity) instanceof LessonPlanFragment);
        // The bar is hidden while the lesson plan shows and comes back with the tab.
        assertEquals(View.GONE, bar.getVisibility());
        assertBlue(activity, R.id.bottom_lesson_plan);

        // back from the lesson plan returns to the tab it was opened from
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof ClassManagerFragment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertBlue(activity, R.id.bottom_class);

        click(bar, R.id.bottom_me);
        assertTrue(shown(activity) instanceof MeFragment);
        assertBlue(activity, R.id.bottom_me);

        // on a tab, the first back only warns
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // One back press only warns; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void classTabIsLeftOutWhenThePlatformShowsNoUnits() {
        signIn("王老师", true);
        server.setShowUnit(0);
        // the home page stores the platform's show_unit for the next start
        start();
        // The default of 1 passed to getInt means a 0 here proves the home page wrote the value.
        assertEquals(0, com.sybelia.model_lib.tools.PreferencesManager.getInstance().getInt("show_unit", 1));
        MainHnActivity again = start();
        Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView)
                again.findViewById(R.id.bottom_nav)).getMenu();
        assertNull(menu.findItem(R.id.bottom_class));
        // Three items are the four tabs without the class tab.
        assertEquals(3, menu.size());
    }

    /** The item's icon is the blue one and every other item's the gray one. */
    private static void assertBlue(MainHnActivity activity, int selected) {
        Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView)
                activity.findViewById(R.id.bottom_nav)).getMenu();
        int blue = ContextCompat.getColor(activity, R.color.tab_blue);
        int gray = ContextCompat.getColor(activity, R.color.tab_gray);
        for (int i = 0; i < menu.size(); i++) {
            // Each icon is cast to GradientDrawable, and its colour is read from that drawable's
            // state list.
            GradientDrawable icon = (GradientDrawable) menu.getItem(i).getIcon();
            int color = icon.getColor().getDefaultColor();
            // The item's title is the message, so a failure names the tab with the wrong colour.
            assertEquals(menu.getItem(i).getTitle().toString(),
                    menu.getItem(i).getItemId() == selected ? blue : gray, color);
        }
    }
}
