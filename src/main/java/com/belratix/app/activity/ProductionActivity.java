/*
 * Empty activity class adding nothing to the platform Activity.
 */
package com.belratix.app.activity;

import android.app.Activity;

public class ProductionActivity extends Activity {
}
