package com.tornetra.aoying.storewood.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * <p/>
 * 懒加载的Fragment,配合ViewPager使用，可以预加载一个，再去切换
 */
public abstract class LazyFragment extends Fragment {

    /**
     * Visible hints that arrive before the view exists are ignored; onViewCreated replays the
     * current hint once the view is there.
     */
    public static final String TAG = LazyFragment.class.getSimpleName();

    /**
     * True means lazyLoad has not run yet. It goes false after the first load and back to true
     * only in onDestroy.
     */
    private boolean isFirstLoad = true;
    private View rootView;
    /**
     * 是否使用rootView, 默认使用
     */
    private boolean useRootView = true;
    private boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (rootView != null) {
            if (isFirstLoad && isVisibleToUser) {
                lazyLoad();
                isFirstLoad = false;
            }

            // 将数据加载和其他状态请求分离
            if (isVisibleToUser) {
                userVisible = true;
                onVisibleChanged(userVisible);
            } else if (userVisible) {
                userVisible = false;
                onVisibleChanged(userVisible);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only the first view since creation or the last onDestroy is captured, so later
        // onViewCreated calls skip the load and visibility catch-up.
        if (this.rootView == null) {
            this.rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstLoad) {
                    lazyLoad();
                    isFirstLoad = false;
                }

                // 使界面状态和visible相同
                onVisibleChanged(true);
                userVisible = true;
            }

        }
        super.onViewCreated(useRootView ? this.rootView : view, savedInstanceState);
    }

    /**
     * invoked when the actual visible state is changed. setUserVisibleHint may
     * not invoke this callback. so the user of this class should stick to use
     * this method instead of setUserVisibleHint()
     * <p/>
     * 可见的状态是动态变化的，应该按照这个做一些view数据的实时变化
     *
     * @param visible visible state
     */
    public void onVisibleChanged(boolean visible) {
    }

    protected void lazyLoad() {
        // to override
    }

    private void resetState() {
        rootView = null;
        isFirstLoad = true;
        useRootView = true;
        userVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

}
