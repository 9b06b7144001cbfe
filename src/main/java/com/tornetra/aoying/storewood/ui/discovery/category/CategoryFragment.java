/*
 * Template for the discovery category pages. onCreateView inflates the shared fragment_category
 * layout and puts the string resource returned by getCategoryText into its single TextView. A
 * subclass only supplies that resource id.
 */
package com.tornetra.aoying.storewood.ui.discovery.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;

/**
 * 发现页分类标签的页面，每个分类只给出自己的文字
 */
public abstract class CategoryFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself; passing
        // container still lets the layout params apply.
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        TextView textView = view.findViewById(R.id.fragment_category_tv);
        textView.setText(getCategoryText());
        return view;
    }

    /**
     * Must return a string resource id, not text; setText(int) resolves it.
     */
    @StringRes
    protected abstract int getCategoryText();
}
