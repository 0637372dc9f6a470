/*
 * Tests the main screen end to end against the server. It checks the toolbar, the drawer's
 * categories and the default tab after both syncs, and how picking a category resets tabs and
 * paging. It also checks paging eight at a time with stops at both ends, the banner timer tied to
 * the drawer, the exit dialog, and a full lifecycle on every screen with ads and analytics
 * attached. Expected lists come from the server's data through newestIn, and are written out only
 * for the category All.
 */
package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsToolbarDrawerTabsAndTheNewGrid() {
        ActivityMain main = startSynced();
        // The field must be the toolbar in the layout, installed as the support action bar.
        assertEquals(main.mToolbar, main.findViewById(R.id.toolbar));
        assertNotNull(main.getSupportActionBar());
        ListView list = main.mCategoriesList;
        List<String> titles = new ArrayList<>();
        // Each row is built through the adapter, so its text and icon are read without scrolling
        // the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.list_category_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.list_category_icon)).getDrawable());
        }
        // the config sync left the review folders, and the drawer followed in the same run
        assertEquals(Arrays.asList(ActivityMain.categoryTitles), titles);
        assertEquals(22, titles.size());
        // New is the tab checked at start.
        assertEquals(R.id.tab_new, main.mTabsRadioGroup.getCheckedRadioButtonId());
        pickCategory(main, "All");
        // wp0143 is absent, so All does not hold every wallpaper.
        assertEquals(Arrays.asList("wp0147", "wp0146", "wp0145", "wp0144", "wp0142", "wp0141", "wp0140", "wp0139"),
                shown(main.mFragmentNew));
    }

    @Test
    public void pickingACategoryChecksNewClosesTheDrawerAndReloads() {
        ActivityMain main = startSynced();
        click(main.mTabHotRadioButton);
        // Hot is page 1 of the pager, and tapping its tab moves the pager there.
        assertEquals(1, main.mFragmentsViewPager.getCurrentItem());
        waitFor("the Hot grid", () -> main.mFragmentHot.myThumbsGridAdapter.getCount() == 8);
        // Hot is moved off its first page so the category pick below has a page to reset.
        click(main.mFragmentHot.mBtnNext);
        pickCategory(main, "Car");
        waitFor("the drawer to close", () -> !main.drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(0, main.mFragmentsViewPager.getCurrentItem());
        assertTrue(main.mTabNewRadioButton.isChecked());
        assertEquals(newestIn("Car"), shown(main.mFragmentNew));
        // Hot starts again on the first page of the new category
        click(main.mTabHotRadioButton);
        // Hot keeps its own order, so only the members are compared.
        waitFor("the Hot grid of Car", () -> new HashSet<>(shown(main.mFragmentHot)).equals(new HashSet<>(newestIn("Car"))));
        // after a swipe to Best, New is still the checked tab
        click(main.mTabNewRadioButton);
        main.mFragmentsViewPager.setCurrentItem(2);
        pickCategory(main, "Food");
        // Picking a category brings the pager back to New from any page.
        assertEquals(0, main.mFragmentsViewPager.getCurrentItem());
        waitFor("the grid of Food", () -> shown(main.mFragmentNew).equals(newestIn("Food")));
    }

    @Test
    public void prevAndNextPageEightAtATimeAndStopAtTheEnds() {
        ActivityMain main = startSynced();
        pickCategory(main, "All");
        FragmentBase fresh = main.mFragmentNew;
        List<String> first = shown(fresh);
        // On the first page Prev changes nothing.
        click(fresh.mBtnPrev);
        assertEquals(first, shown(fresh));
        click(fresh.mBtnNext);
        assertEquals(Arrays.asList("wp0138", "wp0137", "wp0136", "wp0135", "wp0134", "wp0133", "wp0132", "wp0131"), shown(fresh));
        // Twenty clicks are more than the pages left, so the extra ones test the stop at the end.
        for (int i = 0; i < 20; i++) {
            click(fresh.mBtnNext);
        }
        // 140 wallpapers outside Quote: 18 pages, the last one of 4
        assertEquals(17, fresh.pageIndex);
        assertEquals(Arrays.asList("wp0004", "wp0003", "wp0002", "wp0001"), shown(fresh));
        click(fresh.mBtnPrev);
        // Back from the short last page comes a full page, wp0012 down to wp0005.
        assertEquals(8, shown(fresh).size());
        assertEquals("wp0012", shown(fresh).get(0));
    }

    @Test
    public void theBannerTurnsOnlyWhileTheDrawerIsOpen() {
        ActivityController<ActivityMain> controller = startMain();
        ActivityMain main = controller.get();
        main.drawer.openDrawer(GravityCompat.START, false);
        // The executor exists only once the drawer has opened, so it is polled for.
        waitFor("the banner timer", () -> main.scheduledExecutorService != null);
        assertFalse(main.scheduledExecutorService.isShutdown());
        main.drawer.closeDrawer(GravityCompat.START, false);
        waitFor("the banner timer to stop", () -> main.scheduledExecutorService.isShutdown());
        main.drawer.openDrawer(GravityCompat.START, false);
        // A shut-down executor cannot restart, so reopening must put a new one in the field.
        waitFor("the banner timer again", () -> !main.scheduledExecutorService.isShutdown());
        // Leaving the screen stops the timer even though the drawer is still open.
        controller.pause().stop();
        assertTrue(main.scheduledExecutorService.isShutdown());
    }

    @Test
    public void theBackKeyAsksBeforeExit() {
        ActivityMain main = startMain().get();
        // True means Back was consumed rather than finishing the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor("the exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_exit_message), shadowOf(dialog).getMessage());
        // The negative button dismisses the dialog and keeps the screen.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void analyticsAndAdsRunThroughEveryStageOfTheLifecycle() {
        ActivityController<ActivityMain> controller = startMain();
        FragmentBase fresh = controller.get().mFragmentNew;
        // MyADs keeps the fragment's ad frame at 1 x 1 until an ad succeeds
        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) fresh.mRootView.findViewById(R.id.ad_layout).getLayoutParams();
        assertEquals(1, adParams.width);
        // Repeated pause and resume checks that the lifecycle hooks accept calls more than once.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
        // One intent serves all three screens: a file name for the big picture and a keyword list
        // for search.
        Intent intent = new Intent().putExtra("filename", "wp0001")
                .putStringArrayListExtra(controller.get().getString(R.string.search_keywords_array), new ArrayList<>(Arrays.asList("red")));
        for (Class<? extends ActivityBase> screen : Arrays.asList(ActivityImage.class, ActivityFavorite.class, ActivitySearch.class)) {
            // Each screen goes from setup through destroy without failing.
            assertTrue(Robolectric.buildActivity(screen, intent).setup().pause().resume().pause().stop().destroy().get().isDestroyed());
        }
    }
}
