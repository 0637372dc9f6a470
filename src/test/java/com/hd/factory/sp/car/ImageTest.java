/*
 * Tests the big-picture screen. Opening a thumbnail loads its full image into Fresco's disk cache
 * and counts a download on the server. The favourite toggle stores the flag, rates the wallpaper
 * on the server once and updates the grid the user came from. Pinch and drag gestures scale and
 * move the view. The touch helper builds multi-pointer MotionEvents and dispatches them straight
 * to the view, so the real gesture code runs.
 */
package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageTest extends AppTestBase {

    @Test
    public void aTappedThumbnailOpensItsBigPictureAndCountsTheDownload() {
        ActivityMain main = startSynced();
        pickCategory(main, "All");
        String filename = shown(main.mFragmentNew).get(1);
        // Read before opening so that exactly one increment can be checked.
        int downloads = server.wps.get(filename).downloads;
        ActivityImage image = openImage(main, main.mFragmentNew, 1).get();
        assertEquals(filename, image.mFilename);
        // The disk-cache check ties the shown image to the big/ URL built from the file name plus
        // .jpg.
        waitFor("the big picture", () -> image.mPhotoView.getHierarchy().hasImage()
                && Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(serverUrl + "big/" + filename + ".jpg")));
        // The server count may change after the screen is up, so it is polled.
        waitFor("the download on the server", () -> server.wps.get(filename).downloads == downloads + 1);
    }

    @Test
    public void theFavouriteToggleStoresTellsTheServerAndUpdatesTheGrid() {
        ActivityMain main = startSynced();
        pickCategory(main, "All");
        FragmentBase fresh = main.mFragmentNew;
        String filename = shown(fresh).get(2);
        // Read before the toggle so that exactly one increment can be checked.
        int ratings = server.wps.get(filename).ratings;
        ActivityImage image = openImage(main, fresh, 2).get();
        assertFalse(image.mFavoriteToggle.isChecked());
        // The toggle's text follows its state, off here and on after the click.
        assertEquals(image.getString(R.string.favorite_off), image.mFavoriteToggle.getText());
        click(image.mFavoriteToggle);
        assertEquals(image.getString(R.string.favorite_on), image.mFavoriteToggle.getText());
        // The listener stores the flag at once, so no wait is needed.
        assertEquals("1", new MyDatabase(main).getIsFavoriteByFilename(filename));
        waitFor("the rating on the server", () -> server.wps.get(filename).ratings == ratings + 1);
        returnFrom(image, main);
        // The grid item changes only after the result passes back through returnFrom.
        assertEquals("1", ((MyWP) fresh.mThumbsGrid.getAdapter().getItem(2)).favorite);

        ActivityImage again = openImage(main, fresh, 2).get();
        assertTrue(again.mFavoriteToggle.isChecked());
        click(again.mFavoriteToggle);
        // Unmarking stores an empty string.
        assertEquals("", new MyDatabase(main).getIsFavoriteByFilename(filename));
        returnFrom(again, main);
        assertEquals("", ((MyWP) fresh.mThumbsGrid.getAdapter().getItem(2)).favorite);
        // Unmarking is not reported, so the rating keeps its single increment.
        assertEquals(ratings + 1, server.wps.get(filename).ratings);
    }

    /**
     * xy holds one x,y pair per pointer, and each pointer's id is its index; 6 values make 3
     * pointers.
     */
    static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time; meta and button state are zero and precision is 1, from the
        // touchscreen.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void aPinchScalesTheBigPictureAndADragMovesIt() {
        // Built directly without a position; only the view is under test here.
        ActivityImage image = Robolectric.buildActivity(ActivityImage.class, new Intent().putExtra("filename", "wp0001")).setup().get();
        PhotoDraweeView view = image.mPhotoView;
        // The second pointer's down and up carry index 1 in the action's pointer-index bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // the pinch starts with the fingers 440 pixels apart and ends 880 apart: twice the size
        touch(view, MotionEvent.ACTION_DOWN, 0, 200);
        touch(view, secondDown, 0, 200, 400, 200);
        touch(view, MotionEvent.ACTION_MOVE, -20, 200, 420, 200);
        // The span goes from 440 to 880, a factor of about 2; times scale 1 that gives 2, inside
        // the limit of 3.
        touch(view, MotionEvent.ACTION_MOVE, -240, 200, 640, 200);
        touch(view, secondUp, -240, 200, 640, 200);
        touch(view, MotionEvent.ACTION_UP, -240, 200);
        assertEquals(2f, view.getScaleX(), 0.01f);
        assertEquals(2f, view.getScaleY(), 0.01f);
        // Two-finger moves never drag, so the pinch leaves the translation at 0.
        assertEquals(0f, view.getTranslationX(), 0f);

        // This down resets the last position, so the drag counts from 100,100 and not from where
        // the pinch ended.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
        touch(view, MotionEvent.ACTION_MOVE, 160, 200);
        touch(view, MotionEvent.ACTION_UP, 160, 200);
        // Moves of 30,50 and 30,50 sum to 60,100; translation is in the parent's pixels, so the
        // scale of 2 does not alter it.
        assertEquals(60f, view.getTranslationX(), 0f);
        assertEquals(100f, view.getTranslationY(), 0f);
    }
}
