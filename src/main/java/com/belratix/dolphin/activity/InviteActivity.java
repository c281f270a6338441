/*
 * Empty activity class adding nothing to the platform Activity.
 */
package com.belratix.dolphin.activity;

import android.app.Activity;

public class InviteActivity extends Activity {
}
