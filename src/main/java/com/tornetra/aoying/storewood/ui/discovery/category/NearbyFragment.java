/*
 * Discovery category page whose only job is to supply the category_nearby string resource.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import com.tornetra.aoying.storewood.R;

/**
 * 发现页零食标签
 */
public class NearbyFragment extends CategoryFragment {

    @Override
    protected int getCategoryText() {
        return R.string.category_nearby;
    }
}
