/*
 * Empty activity with no behaviour beyond the platform Activity.
 */
package com.garrato.refuel.android.activity;

import android.app.Activity;

public class BNGuideActivity extends Activity {
}
