/*
 * Checks HistoryDBHelper's search history: it starts empty, takes three inserts including a
 * repeat, and is then read through a second helper built with another file name and version.
 */
package com.garrato.refuel.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.BaseApplication;

import java.util.Arrays;

import org.junit.Test;

public class HistoryDBHelperTest extends AppTestBase {

    /** Words come back newest first, repeats kept; every helper opens the same gulu.db. */
    @Test
    public void listsStoredWordsNewestFirst() {
        HistoryDBHelper db = new HistoryDBHelper(BaseApplication.getInstance());
        assertTrue(db.queryHistory().isEmpty());
        db.insertHistory("南山");
        db.insertHistory("宝安");
        db.insertHistory("南山");
        // Although it is given "other.db" and version 5, this helper reads the words the first one
        // stored, so the name and version passed here do not choose the file.
        HistoryDBHelper other = new HistoryDBHelper(BaseApplication.getInstance(), "other.db", null, 5);
        assertEquals(Arrays.asList("南山", "宝安", "南山"), other.queryHistory());
    }
}
