/*
 * Opens HomeActivity in a new task, passing the string extras message = "business" and
 * businessindex = "2".
 */
package com.tornetra.aoying.storewood.event;

import android.content.Context;
import android.content.Intent;

import com.tornetra.aoying.storewood.ui.home.HomeActivity;

public class DiscoveryNavigator {
    public void openDiscovery(Context context, String id) {
        Intent intent = new Intent(context, HomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the given context is not an
        // Activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message","business");
        // The index is sent as the string "2", so the receiver must read it with getStringExtra
        // and not getIntExtra.
        intent.putExtra("businessindex","2");
        context.startActivity(intent);
    }
}
