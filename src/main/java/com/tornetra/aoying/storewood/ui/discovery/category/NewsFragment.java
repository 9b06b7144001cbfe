/*
 * Discovery category page that supplies only the category_news string resource.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import com.tornetra.aoying.storewood.R;

/**
 * 发现页甜品标签
 */
public class NewsFragment extends CategoryFragment {

    @Override
    protected int getCategoryText() {
        return R.string.category_news;
    }
}
