// Stand-in for Google's C2DM client library, which no registry serves: it takes the two C2DM
// intents and logs them. No push messages are delivered.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class C2DMBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("C2DM", "received " + intent.getAction());
    }
}
