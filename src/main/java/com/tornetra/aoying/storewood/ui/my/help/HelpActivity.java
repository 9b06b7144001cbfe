/*
 * Shows the static help screen: creation only runs the base activity setup and inflates the help
 * layout, with no listeners or data.
 */
package com.tornetra.aoying.storewood.ui.my.help;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;

public class HelpActivity extends TransparentStatusBarCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
