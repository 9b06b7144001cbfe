/*
 * Declares one no-argument method, onDone, to be invoked as a completion hook.
 */
package com.tornetra.aoying.storewood.callback;

public interface Callback {
    void onDone();
}
