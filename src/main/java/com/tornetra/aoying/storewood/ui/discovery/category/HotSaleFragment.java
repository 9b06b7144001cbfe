/*
 * Discovery category page whose only job is to supply the category_hot_sale string resource.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import com.tornetra.aoying.storewood.R;

/**
 * 发现页晚餐标签
 */
public class HotSaleFragment extends CategoryFragment {

    @Override
    protected int getCategoryText() {
        return R.string.category_hot_sale;
    }
}
