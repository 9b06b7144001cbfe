/*
 * Hosts a MultiImageSelectorFragment and turns its picks into a result for the caller. onCreate
 * reads the mode, count, tag and any preselected paths from the intent and passes them to the
 * fragment. The fragment then reports through the Callback methods, which edit the shared
 * selectedPaths list. A single pick or a camera shot returns at once; in multi mode the list is
 * returned when Done is pressed. Every result puts the list under "selected_photo_paths" and
 * echoes the tag, the keys SelectResultHandler reads.
 */
package com.tornetra.aoying.storewood.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

/**
 * 选择原始图片
 */


public class PhotoSelectActivity extends TransparentStatusBarCompatActivity implements MultiImageSelectorFragment.Callback {
    // 选择模式，单张还是多张
    private int selectMode;
    // 随结果原样返回的标记
    private CharSequence tag;
    // 已选择的图片路径
    private ArrayList<String> selectedPaths;
    // 选择的图片个数
    private int selectCount;
    // 是否多选模式（选择模式为1）
    private boolean multiMode;

    // 控件
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        // 初始化变量
        Intent intent = getIntent();
        // Single selection is the default.
        selectMode = intent.getIntExtra("selectMode", MultiImageSelectorFragment.MODE_SINGLE);
        tag = intent.getCharSequenceExtra("tag");
        selectCount = intent.getIntExtra("selectCount", 1);
        // Paths passed in stay at the start of the list, so a result holds them followed by new
        // picks; a missing extra gives an empty list.
        selectedPaths = intent.getStringArrayListExtra("selected_photo_paths");
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        multiMode = selectMode == MultiImageSelectorFragment.MODE_MULTI;
        // 初始化控件
        titleBar = findViewById(R.id.titlebar);
        // 初始化UI
        titleBar.setTitle(R.string.select_photo);
        titleBar.setNavEnable(true);
        // Done appears only in multi mode; in single mode onSingleImageSelected finishes the
        // screen.
        if (multiMode) {
            titleBar.setMenu(R.string.done);
        }
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }

            @Override
            public void onMenuClicked() {
                // 多选完成，返回选中的图片
                Intent intent = new Intent();
                // Returns the list as it stands, which is empty if nothing was picked or passed
                // in.
                intent.putStringArrayListExtra("selected_photo_paths", selectedPaths);
                intent.putExtra("tag", tag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 仅实例化一次
        if (savedInstanceState == null) {
            MultiImageSelectorFragment imageSelectorFragment = new MultiImageSelectorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(MultiImageSelectorFragment.EXTRA_SELECT_COUNT, selectCount);
            bundle.putInt(MultiImageSelectorFragment.EXTRA_SELECT_MODE, selectMode);
            // With the camera tile shown, shots come back through onCameraShot.
            bundle.putBoolean(MultiImageSelectorFragment.EXTRA_SHOW_CAMERA, true);
            bundle.putStringArrayList(MultiImageSelectorFragment.EXTRA_DEFAULT_SELECTED_LIST, selectedPaths);
            imageSelectorFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_photos_frame, imageSelectorFragment).commit();
        }
    }

    @Override
    protected void onFirstResume() {

    }

    // MultiImageSelectorFragment.Callback实现

    /**
     * 单选时选中图片后的回调
     * 返回结果给调用者，Result_OK
     */
    @Override
    public void onSingleImageSelected(String path) {
        Intent intent = new Intent();
        // The pick is appended to the existing list, so any preselected paths are returned with
        // it.
        selectedPaths.add(path);
        intent.putStringArrayListExtra("selected_photo_paths", selectedPaths);
        intent.putExtra("tag", tag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 多选时，一张图片选择后的回调
     */
    @Override
    public void onImageSelected(String path) {
        // The check adds a path only once, even if the fragment reports the same pick twice.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    /**
     * 多选时，一张图片取消选择后的回调
     */
    @Override
    public void onImageUnselected(String path) {
        if (selectedPaths.contains(path)) {
            // remove(Object) drops the first matching path.
            selectedPaths.remove(path);
        }
    }

    /**
     * 拍照完成后的回调
     */
    @Override
    public void onCameraShot(File file) {
        if (file != null) {
            // 通知相册更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            // 将拍摄的图片返回
            Intent intent = new Intent();
            // A camera shot ends selection in either mode, and its path is appended to the current
            // list.
            selectedPaths.add(file.getAbsolutePath());
            intent.putStringArrayListExtra("selected_photo_paths", selectedPaths);
            intent.putExtra("tag", tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
