/*
 * Discovery category page whose only job is to supply the category_special_offer string resource.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import com.tornetra.aoying.storewood.R;

/**
 * 发现页午餐标签
 */
public class SpecialOfferFragment extends CategoryFragment {

    @Override
    protected int getCategoryText() {
        return R.string.category_special_offer;
    }
}
