/*
 * Discovery category page whose only job is to supply the category_breakfast string resource.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import com.tornetra.aoying.storewood.R;

/**
 * 发现页早餐标签
 */
public class BreakfastFragment extends CategoryFragment {

    @Override
    protected int getCategoryText() {
        return R.string.category_breakfast;
    }
}
