/*
 * Shows a splash image, then after three seconds in the foreground routes to the guide, the home
 * screen or registration, and closes itself. A Handler runs navigateTask: onResume schedules it,
 * and onPause and onDestroy cancel it. As a result, the delay restarts from zero each time the
 * screen comes back.
 */
package com.tornetra.aoying.storewood.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.manager.AppManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;
import com.tornetra.aoying.storewood.util.DensityUtils;

public class LauncherActivity extends TransparentStatusBarCompatActivity {

    /**
     * Created on the main thread along with the activity, so the posted task runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable navigateTask = new Runnable() {
        @Override
        public void run() {
            navigateToNext();
        }
    };
    private ImageView splashImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        splashImage = findViewById(R.id.activity_launch_iv);

        DensityUtils.showImage(splashImage, R.mipmap.start_page);
    }

    private void navigateToNext() {
        // The guide takes priority over login state; only when AppManager reports no upgrade does
        // the session choose between home and registration.
        if (AppManager.hasUpgraded()) {// 首次安装或升级
            startActivity(new Intent(getApplicationContext(), GuideActivity.class));
        } else {
            if (UserSession.isLoggedIn()) {
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        }

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // show it again.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 3000 ms count starts at each resume, so leaving after 2 s and returning starts the
        // full 3 s again.
        handler.postDelayed(navigateTask, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(navigateTask);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(navigateTask);
        super.onDestroy();
        DensityUtils.recycleImage(splashImage);
    }
}
