/*
 * Discovery category page whose only job is to supply the category_recommend string resource.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import com.tornetra.aoying.storewood.R;

/**
 * 发现页推荐标签
 */
public class RecommendFragment extends CategoryFragment {

    @Override
    protected int getCategoryText() {
        return R.string.category_recommend;
    }
}
