/*
 * Pins StringUtil's fixed mappings: fuel grade labels to a preference key and a type code,
 * sort-mode labels to their position in R.array.sortMode, and a digits-only check.
 */
package com.garrato.refuel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.BaseApplication;

import org.junit.Test;

public class StringUtilTest extends AppTestBase {

    /** Each grade label has its key and the code the station list sends; anything else is diesel's. */
    @Test
    public void oilKeyAndCodeForEachLabel() {
        String[][] cases = {{"92#(93#)", "oil92", "3"}, {"95#(97#)", "oil95", "2"}, {"98#", "oil98", "1"},
                {"0#", "oil0", "0"}, {"90#", "oil0", "0"}};
        for (String[] c : cases) {
            assertEquals(c[1], StringUtil.getOilKey(c[0]));
            assertEquals(c[2], StringUtil.getOilIntType(c[0]));
        }
    }

    @Test
    public void sortModeIsItsIndexInSortModeArray() {
        // Labels come from the app's own resources, so renaming an entry in R.array.sortMode
        // without updating getSortMode fails here.
        String[] modes = BaseApplication.getInstance().getResources().getStringArray(R.array.sortMode);
        for (int i = 0; i < modes.length; i++) {
            assertEquals(String.valueOf(i), StringUtil.getSortMode(modes[i]));
        }
        assertEquals("3", StringUtil.getSortMode("其他"));
    }

    @Test
    public void isNumberTakesDigitsOnly() {
        assertTrue(StringUtil.isNumber("0123"));
        // An empty string passes, so a caller needing at least one digit must check the length
        // itself.
        assertTrue(StringUtil.isNumber(""));
        assertFalse(StringUtil.isNumber("12.5"));
        assertFalse(StringUtil.isNumber("-3"));
        assertFalse(StringUtil.isNumber("12a"));
    }
}
