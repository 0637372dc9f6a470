package com.hd.factory.sp.car;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.RadioButton;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, left out of the plain test run: runs the launcher screen in its host, Robolectric,
 * against the stand-in server, picks the category All once both syncs are done, prints what the
 * screen shows and saves a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain extends AppTestBase {

    @Test
    public void start() throws Exception {
        ActivityMain main = startSynced();
        pickCategory(main, "All");
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // each drawing is a frame: the drawer slides shut as frames pass
        waitFor("the screen", () -> {
            screen.draw(new Canvas(shot));
            return !main.drawer.isDrawerVisible(GravityCompat.START) && thumbnailsShown(main.mFragmentNew.mThumbsGrid);
        });
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Categories: " + String.join(", ", ActivityMain.categoryTitles));
        System.out.println("Tab: " + ((RadioButton) main.findViewById(main.mTabsRadioGroup.getCheckedRadioButtonId())).getText());
        System.out.println("Thumbnails of page " + (main.mFragmentNew.pageIndex + 1) + " of " + main.mFragmentNew.totalPages + ": " + shown(main.mFragmentNew));
        System.out.println("Screenshot: target/start-screen.png");
    }
}
