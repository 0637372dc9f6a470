/*
 * Tests the favourites screen. It must show exactly the wallpapers marked in the database, newest
 * first, drop one when its big picture unmarks it, close itself when the last one goes, and cope
 * with having none. Each test syncs the main screen, writes the flags straight to the database,
 * then opens the screen through the menu as a user would.
 */
package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoriteTest extends AppTestBase {

    /** Makes the wallpapers favourites, then opens the screen through the main menu's Favorite item. */
    static FragmentBase openFavorites(String... filenames) {
        // The sync fills the database before any flag is written.
        ActivityMain main = startSynced();
        for (String filename : filenames) {
            MyWP wp = new MyWP();
            wp.filename = filename;
            new MyDatabase(main).setFavorite(wp, true);
        }
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // The menu click only records the intent, so the screen is built from that recorded
        // intent.
        ActivityFavorite favorites = Robolectric.buildActivity(ActivityFavorite.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FragmentBase grid = (FragmentBase) favorites.getSupportFragmentManager().findFragmentById(R.id.fragment_favorite);
        // With no favourites this holds as soon as the grid is laid out with zero items.
        waitFor("the favourites", () -> grid.mThumbsGrid.isLaidOut() && grid.myThumbsGridAdapter.getCount() == filenames.length);
        return grid;
    }

    @Test
    public void theFavoriteMenuItemOpensExactlyTheFavourites() {
        FragmentBase grid = openFavorites("wp0010", "wp0120", "wp0033");
        // Newest first, whatever order the flags were set in.
        assertEquals(Arrays.asList("wp0120", "wp0033", "wp0010"), shown(grid));
    }

    @Test
    public void unfavouritingDropsTheWallpaperAndTheLastOneClosesTheScreen() {
        FragmentBase grid = openFavorites("wp0010", "wp0120");
        // Position 0 is the newest, wp0120.
        ActivityImage image = openImage((ActivityBase) grid.getActivity(), grid, 0).get();
        assertEquals("wp0120", image.mFilename);
        // The toggle starts checked here, so this click unmarks it.
        click(image.mFavoriteToggle);
        // The grid changes only once the result reaches the favourites screen.
        returnFrom(image, (ActivityBase) grid.getActivity());
        assertEquals(Arrays.asList("wp0010"), shown(grid));
        assertFalse(grid.getActivity().isFinishing());

        image = openImage((ActivityBase) grid.getActivity(), grid, 0).get();
        click(image.mFavoriteToggle);
        returnFrom(image, (ActivityBase) grid.getActivity());
        // Unmarking the last favourite finishes the screen instead of leaving an empty grid.
        assertTrue(grid.getActivity().isFinishing());
    }

    @Test
    public void withoutFavouritesTheScreenOpensOnAnEmptyGrid() {
        FragmentBase grid = openFavorites();
        // Paging an empty grid must neither fail nor close the screen.
        click(grid.mBtnNext);
        click(grid.mBtnPrev);
        assertEquals(0, grid.mThumbsGrid.getChildCount());
        assertFalse(grid.getActivity().isFinishing());
    }
}
