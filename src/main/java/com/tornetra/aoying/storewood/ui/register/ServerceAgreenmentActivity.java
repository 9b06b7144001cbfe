/*
 * Shows the service agreement in a screen with a title bar. Only the back arrow is wired, and it
 * closes the screen.
 */
package com.tornetra.aoying.storewood.ui.register;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

/**
 * 服务协议界面，协议正文在activity_serverce_agreenment布局中
 */
public class ServerceAgreenmentActivity extends TransparentStatusBarCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serverce_agreenment);
        TitleBar titleBar = findViewById(R.id.titlebar);
        // Turns on the back arrow. Pressing it only calls finish, which returns to whichever
        // screen opened the agreement.
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
    }
}
