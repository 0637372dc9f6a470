/*
 * Checks, under Robolectric, how the app syncs its rows, config and figures with the wallpaper
 * server. Each test first changes the shared server's rows (its wps map, keyed by file name) or
 * its config text, then starts the main activity. Because the sync runs in the background, the
 * test polls with waitFor until the result lands, and only then asserts on the local database, the
 * grids, the static MyDatas settings or the dialogs. The helpers byFigure and localRatings build
 * the expected values: the first from the server's rows, the second from the local wps table.
 */
package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToIntFunction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.WallpaperServer.Wp;

public class SyncTest extends AppTestBase {

    @Test
    public void startStoresTheServersNewRowsAndALaterStartOnlyTheNewerOnes() {
        ActivityMain main = startSynced();
        // After a first sync the local table holds 147 rows.
        assertEquals(147, new MyDatabase(main).getCounts());
        Wp added = new Wp();
        added.id = 148;
        added.filename = "wp0148";
        added.title = "Blue Car 8";
        added.category = "Car";
        server.wps.put(added.filename, added);
        startMain();
        // The second start must ask only for ids above the local top id of 147, which here means
        // row 148 alone. A count of 148, not 295, shows that no row was stored twice.
        waitFor("the newer row", () -> new MyDatabase(main).getTopID() == 148);
        assertEquals(148, new MyDatabase(main).getCounts());
    }

    @Test
    public void configSyncLeavesTheReviewFoldersAndRedrawsTheNewGrid() {
        // Seeds the local table with every server row before the first start, so the sync finds
        // nothing new and only the config decides what the New grid shows.
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        for (Wp wp : server.wps.values()) {
            MyWP row = new MyWP();
            row._id = wp.id;
            row.filename = wp.filename;
            row.category = wp.category;
            db.addWps(row);
        }
        // rows without icheck: none shows in the review folder a first start is in
        ActivityMain main = startMain().get();
        // A page of the grid holds 8 thumbnails, so a count of 8 shows the grid was redrawn with
        // rows.
        waitFor("the redraw", () -> main.mFragmentNew.myThumbsGridAdapter.getCount() == 8);
        assertEquals("1", MyDatas.isShowAll);
        assertEquals(MyDatas.DONE_FOLDER, MyDatas.myDoneFolder);
        // In normal mode the category list has 22 entries, against 10 in review mode (see the next
        // two tests).
        assertEquals(22, main.mCategoriesList.getAdapter().getCount());
        // The New grid lists the newest row first, and the highest id here belongs to wp0147.
        assertEquals("wp0147", shown(main.mFragmentNew).get(0));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aConfigThatForcesTheReviewKeepsTheFirstFolderAndItsShortList() {
        // Rewrites the config's JSON text. This only works if the served text holds exactly that
        // key and value with no spaces; otherwise nothing changes and the wait below runs out.
        server.config = server.config.replace("\"isShowAll\":\"1\"", "\"isShowAll\":\"-1\"");
        ActivityMain main = startMain().get();
        // The config and the rows arrive by separate requests, so the test waits for both.
        waitFor("the config and the rows", () -> MyDatas.isShowAll.equals("-1") && new MyDatabase(main).getTopID() == 147);
        assertEquals(MyDatas.DONE_PRE_FOLDER, MyDatas.myDoneFolder);
        assertEquals(10, main.mCategoriesList.getAdapter().getCount());
        // the synced rows have no icheck, so the review folder shows none of them
        assertEquals(0, new MyDatabase(main).getCountsByCategory("Animal"));
        // rows that passed the review show there, under All as well
        MySQLiteHelper helper = MySQLiteHelper.getInstance(main);
        // Takes the helper's lock around the direct SQL, as localRatings does.
        synchronized (helper) {
            // Marks every Animal row as reviewed, so the icheck filter lets those rows through.
            helper.getWritableDatabase().execSQL("UPDATE wps SET icheck = 1 WHERE category = ?", new Object[]{"Animal"});
        }
        pickCategory(main, "All");
        assertEquals(newestIn("Animal"), shown(main.mFragmentNew));
    }

    @Test
    public void aVersionAtLeastTheAppsOpensTheUpdateDialogWhoseOkOpensTheMarket() {
        // Sets needUpdateVersion in the config to 1, which is enough to make the app show its
        // update dialog.
        server.config = server.config.replace("\"needUpdateVersion\":\"0\"", "\"needUpdateVersion\":\"1\"");
        ActivityMain main = startMain().get();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is ready.", shadowOf(dialog).getMessage());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button opens the store page for the app's package through a market: URI.
        assertEquals("market://details?id=com.hd.factory.sp.car", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnAnswerTheConfigSyncTriesThreeTimesMoreAndChangesNothing() throws Exception {
        AtomicInteger configRequests = new AtomicInteger();
        // Port 0 picks a free port; the backlog is 50, and the socket listens on loopback only.
        try (ServerSocket failing = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread answerer = new Thread(() -> {
                while (true) {
                    try (Socket socket = failing.accept()) {
                        // Reads only the request line, so only requests for config.json are
                        // counted.
                        if (new Scanner(socket.getInputStream()).nextLine().contains("config.json")) {
                            configRequests.incrementAndGet();
                        }
                        OutputStream out = socket.getOutputStream();
                        // Answers every request with a 503 and an empty body, so each sync attempt
                        // fails.
                        out.write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes());
                        out.flush();
                    } catch (IOException e) {
                        // Accept throws once the try-with-resources closes the socket, and that
                        // ends the loop.
                        return;
                    }
                }
            });
            // A daemon thread cannot keep the JVM alive after the test ends.
            answerer.setDaemon(true);
            answerer.start();
            // Points the wp.server property at this failing socket, so the app's requests reach
            // the answerer.
            System.setProperty("wp.server", "http://127.0.0.1:" + failing.getLocalPort() + "/");
            ActivityMain main = startMain().get();
            // Four requests are the first try plus three retries.
            waitFor("four requests", () -> configRequests.get() == 4);
            // Waits a further second, then checks the count again to prove that no fifth request
            // follows.
            Thread.sleep(1000);
            assertEquals(4, configRequests.get());
            // Nothing arrived, so the defaults remain: isShowAll stays "0", the pre-review folder
            // and its 10 categories stay in place, and with no rows the top id is 0.
            assertEquals("0", MyDatas.isShowAll);
            assertEquals(MyDatas.DONE_PRE_FOLDER, MyDatas.myDoneFolder);
            assertEquals(10, main.mCategoriesList.getAdapter().getCount());
            assertEquals(0, new MyDatabase(main).getTopID());
        }
    }

    /**
     * Builds the expected grid order: the server's rows without Quote, sorted by the given figure
     * from highest to lowest. List.sort is stable, so rows with equal figures keep the map's
     * order. This matches how the stub sorts a category batch.
     */
    static List<String> byFigure(ToIntFunction<Wp> figure) {
        List<Wp> rows = new ArrayList<>(server.wps.values());
        rows.removeIf(wp -> wp.category.equals("Quote"));
        rows.sort(Comparator.comparingInt(figure).reversed());
        List<String> names = new ArrayList<>();
        rows.forEach(wp -> names.add(wp.filename));
        return names;
    }

    @Test
    public void hotOrdersByDownloadsAndBestByRatings() {
        ActivityMain main = startSynced();
        click(main.mTabHotRadioButton);
        waitFor("the Hot grid", () -> main.mFragmentHot.myThumbsGridAdapter.getCount() == 8);
        assertEquals(byFigure(wp -> wp.downloads).subList(0, 8), shown(main.mFragmentHot));
        click(main.mTabBestRadioButton);
        waitFor("the Best grid", () -> main.mFragmentBest.myThumbsGridAdapter.getCount() == 8);
        assertEquals(byFigure(wp -> wp.ratings).subList(0, 8), shown(main.mFragmentBest));
    }

    /**
     * Collects the file names of local rows whose ratings column equals the given text, which
     * shows which rows took the server's latest figures.
     */
    static Set<String> localRatings(String ratings) {
        Set<String> names = new HashSet<>();
        MySQLiteHelper helper = MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        synchronized (helper) {
            Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT filename FROM wps WHERE ratings = ?", new String[]{ratings});
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            cursor.close();
        }
        return names;
    }

    @Test
    public void pagingIntoAndOutOfANewBatchTakesTheServersFiguresForIt() {
        ActivityMain main = startSynced();
        click(main.mTabHotRadioButton);
        FragmentBase hot = main.mFragmentHot;
        waitFor("the Hot grid", () -> hot.myThumbsGridAdapter.getCount() == 8);
        List<String> order = byFigure(wp -> wp.downloads);
        // Sets every server rating to 777, so any row whose figures the app fetches afterwards can
        // be told apart from the rest.
        server.wps.values().forEach(wp -> wp.ratings = 777);
        // Sixteen clicks from the first page of 8 lead to page 17, which starts at row 16 × 8 =
        // 128.
        for (int i = 0; i < 16; i++) {
            click(hot.mBtnNext);
        }
        assertEquals(order.subList(128, 136), shown(hot));
        // Paging into row 128 fetches figures for that batch only, so exactly rows 128 to 139 of
        // the order must now carry 777, and no earlier row.
        waitFor("the figures of rows 128 on", () -> localRatings("777").equals(new HashSet<>(order.subList(128, 140))));
        click(hot.mBtnPrev);
        // back on page 16, whose rows start at 120
        waitFor("the figures of rows 120 on", () -> localRatings("777").equals(new HashSet<>(order.subList(120, 140))));
        // Waits for the fragment's background threads to end, so they cannot run on into the next
        // test.
        waitForFragmentThreadsToEnd();
    }

    @Test
    public void eachThumbnailShowsTheServersImageForItsWallpaper() {
        ActivityMain main = startSynced();
        pickCategory(main, "All");
        GridView grid = main.mFragmentNew.mThumbsGrid;
        List<String> shown = shown(main.mFragmentNew);
        waitFor("the thumbnails from the server", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // The visible child i shows the item at the first visible position plus i, so its
                // thumbnail URL is built from that item's file name.
                Uri image = Uri.parse(serverUrl + "thumb/" + shown.get(grid.getFirstVisiblePosition() + i) + ".jpg");
                // Checks Fresco's disk cache synchronously; while any visible thumbnail is still
                // missing, the poll returns false and tries again.
                if (!Fresco.getImagePipeline().isInDiskCacheSync(image)) {
                    return false;
                }
            }
            return thumbnailsShown(grid);
        });
    }
}
