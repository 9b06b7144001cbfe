package com.tornetra.aoying.storewood.util;

import android.app.Application;

import com.bumptech.glide.Glide;

/**
 * Runs when an activity is destroyed: Glide's cached bitmaps are freed. Images still shown stay
 * with Glide's active resources, so other screens keep theirs. Must run on the main thread.
 */
public class ResourceReleaser {

    public static void release(Application application) {
        Glide.get(application).clearMemory();
    }
}
