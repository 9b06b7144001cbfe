/*
 * Template activity: onCreate sets the layout from getLayoutId, then calls initViews and then
 * initData, so views found in initViews are ready for initData.
 */
package com.tornetra.aoying.storewood.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();


    protected abstract void initData();
}
