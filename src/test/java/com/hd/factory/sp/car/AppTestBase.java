package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.WallpaperServer;

/**
 * Runs the app against the stand-in server, which starts once on a free port of 127.0.0.1.
 * The app keeps its state in static fields, which outlive a test in Robolectric's one sandbox:
 * each test gets them back as they were before the first test, as a new install would, and
 * the server's data as it is shipped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static WallpaperServer server;
    static String serverUrl;
    static final Map<Field, Object> firstStatics = new HashMap<>();

    @Before
    public void freshInstall() throws Exception {
        WallpaperServer shipped = new WallpaperServer(new File("stubs/server"));
        if (server == null) {
            server = new WallpaperServer(new File("stubs/server"));
            serverUrl = "http://127.0.0.1:" + server.start(0) + "/";
            for (Class<?> c : Arrays.asList(MyDatas.class, MySQLiteHelper.class, FragmentBase.class, ActivityBase.class, ActivityMain.class)) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        firstStatics.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : firstStatics.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        synchronized (server) {
            server.wps.clear();
            server.wps.putAll(shipped.wps);
            server.config = shipped.config;
        }
        // frames only as the clock is moved on, so that no endless redraw holds the looper
        ShadowChoreographer.setPaused(true);
        System.setProperty("wp.server", serverUrl);
    }

    /** Polls, running the main looper, until the condition holds; fails after 20 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        poll(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /** Waits, without running the main looper, until every thread that a fragment started has ended. */
    static void waitForFragmentThreadsToEnd() {
        poll("a fragment's threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(FragmentBase.class.getPackage().getName() + ".Fragment"))));
    }

    /** Checks the condition every 10 ms until it holds; fails after 20 s. */
    private static void poll(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the main screen and waits until its New grid is laid out. */
    static ActivityController<ActivityMain> startMain() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor("the main screen", () -> controller.get().mFragmentNew.mThumbsGrid != null
                && controller.get().mFragmentNew.mThumbsGrid.isLaidOut());
        return controller;
    }

    /** Starts the main screen and waits for both syncs: every server row stored, the app and its drawer out of the review folders. */
    static ActivityMain startSynced() {
        ActivityMain main = startMain().get();
        waitFor("both syncs", () -> ActivityMain.categoryTitles.length == 22
                && new MyDatabase(main).getTopID() == server.wps.size());
        return main;
    }

    /** Picks a category in the drawer, as a user taps its row. */
    static void pickCategory(ActivityMain main, String title) {
        main.drawer.openDrawer(GravityCompat.START, false);
        waitFor("the drawer", () -> main.drawer.isDrawerOpen(GravityCompat.START));
        ListView list = main.mCategoriesList;
        int position = Arrays.asList(ActivityMain.categoryTitles).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the grid of " + title, () -> main.mFragmentNew.myThumbsGridAdapter.getCount() > 0);
    }

    /** The file names that a grid shows now. */
    static List<String> shown(FragmentBase fragment) {
        List<String> names = new ArrayList<>();
        GridView grid = fragment.mThumbsGrid;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((MyWP) grid.getAdapter().getItem(i)).filename);
        }
        return names;
    }

    /** The file names of a category on the server, newest first. */
    static List<String> newestIn(String category) {
        List<String> names = new ArrayList<>();
        for (WallpaperServer.Wp wp : server.wps.values()) {
            if (wp.category.equals(category)) {
                names.add(0, wp.filename);
            }
        }
        return names;
    }

    /** Whether every thumbnail that the grid lays out shows its image. */
    static boolean thumbnailsShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!((SimpleDraweeView) grid.getChildAt(i).findViewById(R.id.thumb)).getHierarchy().hasImage()) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    /** Taps the grid's thumbnail at the position and starts the big picture that the tap asks for. */
    static ActivityController<ActivityImage> openImage(ActivityBase from, FragmentBase fragment, int position) {
        GridView grid = fragment.mThumbsGrid;
        waitFor("the thumbnail", () -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(ActivityImage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityImage.class, intent).setup();
    }

    /** Goes back from the big picture, handing its result to the screen that opened it. */
    static void returnFrom(ActivityImage image, ActivityBase to) {
        image.finish();
        shadowOf(to).receiveResult(image.getIntent(), shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
