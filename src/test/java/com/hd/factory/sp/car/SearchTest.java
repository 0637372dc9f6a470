/*
 * Tests search from the toolbar. A comma-separated query opens a results screen listing every
 * wallpaper whose title holds any of the words, newest first, eight per page. A search whose
 * screen is left before its answer shows no toast. A one-letter query, or words that no title
 * holds, shows the no-result toast and opens no screen. The helper submits through the toolbar's
 * SearchView, as the keyboard's search key would.
 */
package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.WallpaperServer.Wp;

public class SearchTest extends AppTestBase {

    static void search(ActivityMain main, String query) {
        ((SearchView) main.mToolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    @Test
    public void twoWordsOpenTheWallpapersWhoseTitlesHoldThem() {
        ActivityMain main = startSynced();
        search(main, "golden,car");
        // The results screen is not started at once on submit, so its start is polled.
        waitFor("the search screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivitySearch results = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        FragmentBase grid = (FragmentBase) results.getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        waitFor("the results", () -> grid.myThumbsGridAdapter.getCount() > 0);

        List<String> matching = new ArrayList<>();
        for (Wp wp : server.wps.values()) {
            // Either word matches regardless of case, so the expected list is the union of both.
            if (wp.title.toLowerCase().contains("golden") || wp.title.toLowerCase().contains("car")) {
                matching.add(0, wp.filename);
            }
        }
        // The fragment's total and the database's count must both equal the count taken from the
        // server's data.
        assertEquals(matching.size(), grid.totalCounts);
        assertEquals(matching.size(), new MyDatabase(main).getSearchResultCounts(new ArrayList<>(Arrays.asList("golden", "car"))));
        // matching is built newest first by prepending, so its slices of eight are the expected
        // pages.
        assertEquals(matching.subList(0, 8), shown(grid));
        click(grid.mBtnNext);
        assertEquals(matching.subList(8, 16), shown(grid));
        // No fragment thread may outlive this test into the next one's reset state.
        waitForFragmentThreadsToEnd();
    }

    @Test
    public void aSearchWhoseScreenIsLeftBeforeItsAnswerShowsNothing() {
        ActivityController<ActivityMain> controller = startMain();
        search(controller.get(), "zebra piano");
        // The threads end before destroy, so their answer reaches the main looper only after the
        // screen is gone.
        waitForFragmentThreadsToEnd();
        controller.pause().stop().destroy();
        // Running that late answer after destroy must not show a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSingleLetterOrWordsThatNoTitleHoldsShowTheNoResultToast() {
        ActivityMain main = startSynced();
        for (String query : new String[]{"a", "zebra piano"}) {
            // Cleared so that each query's toast is checked on its own.
            ShadowToast.reset();
            search(main, query);
            waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(main.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
            // A query without results starts no screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
