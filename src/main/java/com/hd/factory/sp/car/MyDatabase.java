/*
 * Stores and queries rows of the SQLite table named by TABLE_NAME, where rows are matched and
 * grouped by filename and carry category, title, downloads, ratings, favorite and icheck columns.
 * readDBFile seeds the database file by copying an asset into the app's databases folder. Every
 * other method follows one pattern: lock on the helper, reopen mDB if an earlier call closed it,
 * run one statement, then close mDB in a finally block. Counts and listings are narrowed by static
 * state held elsewhere: MyDatas.QUERY_DB_BY_ICHECK and MyDatas.myDoneFolder add an icheck filter,
 * and ActivityMain.categoryTitles limits the "All" category. The paged listings fill only filename
 * and favorite in each MyWP.
 */
package com.hd.factory.sp.car;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds one database handle per instance; because each method closes it when done, no handle stays
 * open between calls.
 */
public class MyDatabase {
    public static final String TABLE_NAME = "wps";
    public static final String ROW_ID = "_id";
    public static final String ROW_FILENAME = "filename";
    public static final String ROW_CATEGORY = "category";
    public static final String ROW_TITLE = "title";
    public static final String ROW_DOWNLOADS = "downloads";
    public static final String ROW_ICHECK = "icheck";
    public static final String ROW_FAVORITE = "favorite";
    public static final String ROW_RATINGS = "ratings";
    public static final int DATABASE_VERSION = 2;
    /**
     * readDBFile spells this same name as two literals, one for the asset and one for the target
     * file, so renaming it means changing all three together.
     */
    public static final String DB_FILENAME = "wp.mp3";
    Context mContext;
    /**
     * Replaced by a fresh handle from the helper at the start of any method that finds it closed.
     */
    SQLiteDatabase mDB;
    MySQLiteHelper mSQLiteHelper;

    /**
     * Opens a writable handle at once; the first method call then uses it and closes it.
     */
    public MyDatabase(Context c) {
        mContext = c;
        mSQLiteHelper = MySQLiteHelper.getInstance(c);
        mDB = mSQLiteHelper.getWritableDatabase();
    }

    public void close() {
    }

    // Copies the bundled database asset into the app's databases folder; if the existing file
    // holds no rows, it is deleted and copied once more.
    public void readDBFile(boolean oneTime) {
        InputStream is;
        try {
            // Builds the databases folder path by hand from the package name rather than asking
            // the context for it.
            String dbFilePathStr = "/data/data/" + mContext.getPackageName() + "/databases/";
            File dbFilePath = new File(dbFilePathStr);
            if (!dbFilePath.exists()) {
                // mkdir creates only the last level of the path.
                dbFilePath.mkdir();
            }
            String dbFileStr = dbFilePathStr + "wp.mp3";
            File dbFile = new File(dbFileStr);
            if (!dbFile.exists()) {
                try {
                    // The empty target file is created before the asset is opened; if either step
                    // throws, the method prints the trace and returns.
                    dbFile.createNewFile();
                    is = mContext.getAssets().open("wp.mp3");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (is != null) {
                    // try-with-resources closes both the asset stream and the output file,
                    // including on the early return at end of input.
                    try (InputStream in = is; FileOutputStream fos = new FileOutputStream(dbFile)) {
                        // Copies in 1024-byte chunks and writes only the length read each time, so
                        // a final partial chunk of, say, 300 bytes writes just 300 bytes.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int length = in.read(buffer);
                            if (length != -1) {
                                fos.write(buffer, 0, length);
                            } else {
                                // A read of -1 marks end of input; returning here leaves both the
                                // loop and the whole method.
                                return;
                            }
                        }
                    }
                }
            } else if (!hasAnyDatas() && oneTime) {
                // Emptiness is judged by hasAnyDatas, which goes through getCounts and its icheck
                // filter, so a file whose rows all fail that filter also counts as empty.
                dbFile.delete();
                // Passing false stops the second pass from deleting again, so each call makes at
                // most one delete-and-copy retry.
                readDBFile(false);
            }
        } catch (Exception e) {
            // Any I/O failure during the copy ends here with only a printed stack trace; the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * True when getCounts finds at least one row, so it shares getCounts' icheck filter and its
     * zero result on error.
     */
    public boolean hasAnyDatas() {
        return getCounts() > 0;
    }

    /**
     * Counts all rows, not distinct filenames, optionally filtered by icheck; returns 0 on any
     * exception.
     */
    public int getCounts() {
        int count = 0;
        // All methods lock on the helper object, so calls sharing it run one at a time and cannot
        // close each other's handle mid-query.
        synchronized (mSQLiteHelper) {
            // Each method closes mDB in its finally block, so every entry must check and reopen
            // it.
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
                // With the flag on, "/DONE_PRE/" keeps rows whose icheck equals 1 and "/DONE_4US/"
                // keeps rows whose icheck is non-empty; any other folder value adds no filter.
                // Example: flag on with "/DONE_PRE/" gives "SELECT COUNT(*) FROM wps WHERE icheck
                // = 1 ;".
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        sql = sql + " WHERE " + ROW_ICHECK + " = 1";
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = sql + " WHERE length(" + ROW_ICHECK + ") > 0";
                    }
                }
                sql = sql + " ;";
                Cursor cursor = mDB.rawQuery(sql, new String[0]);
                // COUNT(*) yields one row, so count stays 0 only if the cursor is empty or an
                // exception occurs.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
                return count;
            } catch (Exception e) {
                e.printStackTrace();
                return count;
            } finally {
                // This close runs after the return value is computed, on both the normal and the
                // exception path.
                mDB.close();
            }
        }
    }

    /**
     * Counts distinct filenames in one category; "All" switches to every category except 'Quote',
     * further limited to ActivityMain.categoryTitles when the done folder is one of the two known
     * values.
     */
    public int getCountsByCategory(String category) {
        int count = 0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                ArrayList<String> args = new ArrayList<>();
                String sql = "SELECT COUNT(DISTINCT " + ROW_FILENAME + ") FROM " + TABLE_NAME + " WHERE " + ROW_CATEGORY + " = ?";
                // String.valueOf on a null category yields the text "null", which is then matched
                // literally as a category name.
                args.add(String.valueOf(category));
                // The "All" query has no category placeholder, so args must be cleared to keep the
                // argument count equal to the "?" count.
                if (category != null && category.equals("All")) {
                    sql = "SELECT COUNT(DISTINCT " + ROW_FILENAME + ") FROM " + TABLE_NAME + " WHERE " + ROW_CATEGORY + " !='Quote'";
                    args.clear();
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        if (ActivityMain.categoryTitles != null) {
                            String inStr = "";
                            // Builds one "?" per title, comma-separated. Example: three titles
                            // give "in(?,?,?)" with the three titles appended to args in the same
                            // order.
                            for (int index = 0; index < ActivityMain.categoryTitles.length; index++) {
                                if (index != 0) {
                                    inStr = inStr + ",";
                                }
                                inStr = inStr + "?";
                                args.add(String.valueOf(ActivityMain.categoryTitles[index]));
                            }
                            sql = sql + " AND " + ROW_CATEGORY + " in(" + inStr + ")";
                        }
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/") && ActivityMain.categoryTitles != null) {
                        String inStr = "";
                        for (int index = 0; index < ActivityMain.categoryTitles.length; index++) {
                            if (index != 0) {
                                inStr = inStr + ",";
                            }
                            inStr = inStr + "?";
                            args.add(String.valueOf(ActivityMain.categoryTitles[index]));
                        }
                        sql = sql + " AND " + ROW_CATEGORY + " in(" + inStr + ")";
                    }
                }
                // Appended with AND because every query form built above already has a WHERE
                // clause.
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        sql = sql + " AND " + ROW_ICHECK + " = 1";
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = sql + " AND length(" + ROW_ICHECK + ") > 0";
                    }
                }
                sql = sql + " ;";
                Debug.v("getCountsByCategory SQL:::" + sql);
                // The argument array comes from args, so its length matches the "?" count in
                // whichever query form was chosen.
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
                return count;
            } catch (Exception e) {
                e.printStackTrace();
                return count;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Counts distinct filenames whose favorite column equals the text '1'; the empty string
     * written by setFavorite(false) does not match.
     */
    public int getCountsFavorite() {
        int count = 0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                String sql = "SELECT COUNT(DISTINCT " + ROW_FILENAME + ") FROM " + TABLE_NAME + " WHERE " + ROW_FAVORITE + " = '1'";
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        sql = sql + " AND " + ROW_ICHECK + " = 1";
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = sql + " AND length(" + ROW_ICHECK + ") > 0";
                    }
                }
                sql = sql + " ;";
                Cursor cursor = mDB.rawQuery(sql, new String[0]);
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
                return count;
            } catch (Exception e) {
                e.printStackTrace();
                return count;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Returns the largest _id in the table, or 0 on exception; unlike the count methods it ignores
     * the icheck filter.
     */
    public int getTopID() {
        int count = 0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                String sql = "SELECT MAX(_id) FROM " + TABLE_NAME + " ;";
                // rawQuery takes null arguments here because the statement has no placeholders.
                Cursor cursor = mDB.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
                return count;
            } catch (Exception e) {
                e.printStackTrace();
                return count;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Inserts one row with id, filename, title, downloads, ratings and category; favorite and
     * icheck are not set by this insert.
     */
    public void addWps(MyWP wps) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            mDB.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put(ROW_ID, wps._id);
                cv.put(ROW_FILENAME, wps.filename);
                cv.put(ROW_TITLE, wps.title);
                cv.put(ROW_DOWNLOADS, wps.downloads);
                cv.put(ROW_RATINGS, wps.ratings);
                cv.put(ROW_CATEGORY, wps.category);
                // SQLiteDatabase.insert reports a failed insert, such as a duplicate _id, by
                // returning -1 rather than throwing; that result is not checked, so the
                // transaction is still marked successful.
                mDB.insert(TABLE_NAME, null, cv);
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction must come before close; it commits only if
                // setTransactionSuccessful was reached and otherwise rolls back.
                mDB.endTransaction();
                mDB.close();
            }
        }
    }

    /**
     * Sets the favorite column to "1" or "" for every row sharing the MyWP's filename.
     */
    public void setFavorite(MyWP wps, boolean isTrue) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            mDB.beginTransaction();
            try {
                if (isTrue) {
                    // The MyWP's favorite field changes before the write, so it holds the new
                    // value even if the update then throws and rolls back.
                    wps.favorite = "1";
                } else {
                    wps.favorite = "";
                }
                ContentValues cv = new ContentValues();
                cv.put(ROW_FAVORITE, wps.favorite);
                // Matches by filename, not _id, so all rows with that filename change together, in
                // line with the listings that group by filename.
                mDB.update(TABLE_NAME, cv, "filename = ?", new String[]{wps.filename});
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
    }

    /**
     * Writes aFavorite as given, without a transaction; only the value "1" is treated as favorite
     * by the count and list queries.
     */
    public void setFavoriteByFileName(String aFilename, String aFavorite) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                ContentValues cv = new ContentValues();
                cv.put(ROW_FAVORITE, aFavorite);
                mDB.update(TABLE_NAME, cv, "filename = ?", new String[]{aFilename});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Returns one page of distinct (filename, favorite) pairs for a category, an empty list when
     * nothing matches, or null on any exception.
     */
    public ArrayList<MyWP> getWpssByCategory(String category, String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                ArrayList<String> args = new ArrayList<>();
                // orderBy and orderRule are spliced into the SQL text, so they must be a column
                // name and an ASC or DESC keyword; LIMIT a,b skips a rows and returns up to b.
                // Example: beginIndex 20 and totalNums 10 give rows 21 to 30.
                String sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_CATEGORY + "=? ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums + ";";
                args.add(String.valueOf(category));
                if (category != null && category.equals("All")) {
                    // For "All", the category placeholder is dropped and args is cleared, as in
                    // getCountsByCategory.
                    sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_CATEGORY + " !='Quote' ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums + ";";
                    args.clear();
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        if (ActivityMain.categoryTitles != null) {
                            String inStr = "";
                            for (int index = 0; index < ActivityMain.categoryTitles.length; index++) {
                                if (index != 0) {
                                    inStr = inStr + ",";
                                }
                                inStr = inStr + "?";
                                args.add(String.valueOf(ActivityMain.categoryTitles[index]));
                            }
                            // Rebuilds the whole statement so the IN clause lands inside WHERE,
                            // before ORDER BY and LIMIT.
                            sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_CATEGORY + " !='Quote' " + " AND " + ROW_CATEGORY + " in(" + inStr + ") ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums + ";";
                        }
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/") && ActivityMain.categoryTitles != null) {
                        String inStr = "";
                        for (int index = 0; index < ActivityMain.categoryTitles.length; index++) {
                            if (index != 0) {
                                inStr = inStr + ",";
                            }
                            inStr = inStr + "?";
                            args.add(String.valueOf(ActivityMain.categoryTitles[index]));
                        }
                        sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_CATEGORY + " !='Quote' " + " AND " + ROW_CATEGORY + " in(" + inStr + ") ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums + ";";
                    }
                }
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        // The statement already ends in ORDER BY and LIMIT, so the icheck filter
                        // is spliced in by replacing " ORDER BY " with the condition followed by "
                        // ORDER BY ".
                        sql = sql.replace(" ORDER BY ", " AND " + ROW_ICHECK + " = 1 ORDER BY ");
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = sql.replace(" ORDER BY ", " AND length(" + ROW_ICHECK + ") > 0 ORDER BY ");
                    }
                }
                Debug.v("getWpssByCategory::::" + sql);
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                ArrayList<MyWP> wpss = new ArrayList<>();
                // Only filename and favorite are read; no other MyWP field is filled here.
                while (cursor.moveToNext()) {
                    MyWP wps = new MyWP();
                    wps.filename = cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite = cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Counts distinct filenames whose title matches any of the first five keywords; an empty list
     * returns 0 without querying.
     */
    public int getSearchResultCounts(ArrayList<String> keywordsArray) {
        int count = 0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                int size = keywordsArray.size();
                if (size <= 0) {
                    return count;
                }
                ArrayList<String> args = new ArrayList<>();
                // The opening parenthesis groups the OR'd LIKE terms, so an icheck condition
                // placed before it applies to all of them.
                String sql = "SELECT COUNT(DISTINCT " + ROW_FILENAME + ") FROM " + TABLE_NAME + " WHERE (";
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        sql = "SELECT COUNT(DISTINCT " + ROW_FILENAME + ") FROM " + TABLE_NAME + " WHERE " + ROW_ICHECK + " = 1 AND (";
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = "SELECT COUNT(DISTINCT " + ROW_FILENAME + ") FROM " + TABLE_NAME + " WHERE length(" + ROW_ICHECK + ") > 0 AND (";
                    }
                }
                // Keywords past the fifth are ignored; each keyword used adds three LIKE terms and
                // three arguments, keeping the counts aligned.
                for (int index = 0; index < size && index < 5; index++) {
                    String keyword = keywordsArray.get(index);
                    if (index == 0) {
                        sql = sql + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ?";
                    } else {
                        sql = sql + " OR " + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ?";
                    }
                    // In LIKE, "_" matches exactly one character. For keyword "sun" the patterns
                    // are "%_sun_%" (at least one character on each side), "sun_%" (starts with
                    // sun plus at least one more character) and "%_sun" (ends with sun after at
                    // least one character).
                    args.add("%_" + keyword + "_%");
                    args.add(keyword + "_%");
                    args.add("%_" + keyword);
                }
                sql = sql + ");";
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                // A cursor with no row returns 0 here.
                if (cursor == null || !cursor.moveToNext()) {
                    return count;
                }
                count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (Exception e) {
                e.printStackTrace();
                return count;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Returns one page of distinct (filename, favorite) pairs whose title matches the first five
     * keywords, using the same LIKE patterns and icheck filter as getSearchResultCounts; returns
     * null for an empty keyword list or on exception.
     */
    public ArrayList<MyWP> getWpssBySearch(ArrayList<String> keywordsArray, String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                int size = keywordsArray.size();
                if (size <= 0) {
                    return null;
                }
                ArrayList<String> args = new ArrayList<>();
                String sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE (";
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_ICHECK + " = 1 AND (";
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE length(" + ROW_ICHECK + ") > 0 AND (";
                    }
                }
                for (int index = 0; index < size && index < 5; index++) {
                    String keyword = keywordsArray.get(index);
                    if (index == 0) {
                        sql = sql + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ?";
                    } else {
                        sql = sql + " OR " + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ? OR " + ROW_TITLE + " LIKE ?";
                    }
                    args.add("%_" + keyword + "_%");
                    args.add(keyword + "_%");
                    args.add("%_" + keyword);
                }
                // The closing parenthesis ends the keyword group before ORDER BY; orderBy and
                // orderRule are spliced in as text, and LIMIT offset,count pages as in
                // getWpssByCategory.
                sql = sql + ") ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums;
                Debug.v("SEARCH SQL:" + sql);
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                ArrayList<MyWP> wpss = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MyWP wps = new MyWP();
                    wps.filename = cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite = cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Returns one page of distinct filenames whose favorite is '1', or null on exception.
     */
    public ArrayList<MyWP> getWpssByFavorite(String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            try {
                String sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_FAVORITE + " = '1' ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums;
                // With the flag on, the whole statement is rebuilt so the icheck condition and the
                // favorite test share one WHERE clause ahead of ORDER BY.
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
                        sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_ICHECK + " = 1" + " AND " + ROW_FAVORITE + " = '1' ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums;
                    } else if (MyDatas.myDoneFolder.equals("/DONE_4US/")) {
                        sql = "SELECT DISTINCT " + ROW_FILENAME + "," + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + "length(" + ROW_ICHECK + ") > 0 AND " + ROW_FAVORITE + " = '1' ORDER BY " + orderBy + " " + orderRule + " LIMIT " + beginIndex + "," + totalNums;
                    }
                }
                Cursor cursor = mDB.rawQuery(sql, null);
                ArrayList<MyWP> wpss = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MyWP wps = new MyWP();
                    wps.filename = cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite = cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                mDB.close();
            }
        }
    }

    /**
     * Sets the downloads column from the MyWP for every row with its filename, inside a
     * transaction.
     */
    public void updateAwpsDownloads(MyWP wps) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            mDB.beginTransaction();
            try {
                String sql = "UPDATE " + TABLE_NAME + " SET " + ROW_DOWNLOADS + " =? WHERE " + ROW_FILENAME + "=?";
                // Both values are bound as text through String.valueOf, so the filename
                // placeholder matches rows by its string form.
                mDB.execSQL(sql, new Object[]{String.valueOf(wps.downloads), String.valueOf(wps.filename)});
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
    }

    /**
     * Works like updateAwpsDownloads but writes the ratings column.
     */
    public void updateAwpsRatings(MyWP wps) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            mDB.beginTransaction();
            try {
                String sql = "UPDATE " + TABLE_NAME + " SET " + ROW_RATINGS + " =? WHERE " + ROW_FILENAME + "=?";
                mDB.execSQL(sql, new Object[]{String.valueOf(wps.ratings), String.valueOf(wps.filename)});
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
    }

    /**
     * Returns the favorite value stored for a filename, or "" when no row matches or the query
     * throws.
     */
    public String getIsFavoriteByFilename(String aFilename) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            // Wraps the read in a transaction; the finally block ends it before closing the
            // handle.
            mDB.beginTransaction();
            try {
                String sql = "SELECT " + ROW_FAVORITE + " FROM " + TABLE_NAME + " WHERE " + ROW_FILENAME + " = ?";
                Cursor cursor = mDB.rawQuery(sql, new String[]{String.valueOf(aFilename)});
                String favorite = "";
                // If several rows share the filename, the loop keeps the value from the last row
                // read.
                while (cursor.moveToNext()) {
                    // A NULL favorite column makes getString return null, so null can be returned
                    // as well as "".
                    favorite = cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                }
                cursor.close();
                mDB.setTransactionSuccessful();
                return favorite;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
    }
}
