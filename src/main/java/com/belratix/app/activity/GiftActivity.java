/*
 * Empty activity class with no behaviour beyond the platform Activity.
 */
package com.belratix.app.activity;

import android.app.Activity;

public class GiftActivity extends Activity {
}
