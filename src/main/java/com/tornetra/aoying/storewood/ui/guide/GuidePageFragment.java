/*
 * Renders one onboarding page from four values carried in the fragment's arguments: a title, a
 * description, an image resource and a background resource. newInstance packs them into a Bundle
 * and onCreate unpacks them into fields. onCreateView inflates the layout and applies the
 * background, and onActivityCreated fills the text and image once the views exist. When the view
 * hierarchy is destroyed, the image view is passed to DensityUtils.recycleImage.
 */
package com.tornetra.aoying.storewood.ui.guide;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.util.DensityUtils;
import com.tornetra.aoying.storewood.util.ImageLoader;

public class GuidePageFragment extends BaseFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_BACKGROUND = "background";
    private CharSequence title, description;
    private int imageRes, backgroundRes;
    private TextView titleView;
    private ImageView imageView;
    private TextView descriptionView;

    /**
     * The public no-argument constructor lets the framework re-create the fragment; the page
     * values then come back from the saved arguments rather than from constructor parameters.
     */
    public GuidePageFragment() {
    }

    public static GuidePageFragment newInstance(CharSequence title, CharSequence description,
                                                @DrawableRes int image, @DrawableRes int background) {
        Bundle args = new Bundle();

        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_DESCRIPTION, description);
        args.putInt(KEY_IMAGE, image);
        args.putInt(KEY_BACKGROUND, background);

        GuidePageFragment instance = new GuidePageFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment was built by newInstance, since the arguments are read here
        // without a null check.
        android.os.Bundle args = getArguments();

        this.title = args.getCharSequence(KEY_TITLE);
        this.description = args.getCharSequence(KEY_DESCRIPTION);
        this.imageRes = args.getInt(KEY_IMAGE);
        this.backgroundRes = args.getInt(KEY_BACKGROUND);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.guide_page_view, container, false);

        titleView = rootView.findViewById(R.id.tv_guide_page_title);
        imageView = rootView.findViewById(R.id.iv_guide_page_image);
        descriptionView = rootView.findViewById(R.id.tv_guide_page_descrirption);

        // A resource id of 0 means none, so only a positive id sets a background; GuideActivity
        // passes its page images in this slot.
        if (backgroundRes > 0) {
            rootView.setBackgroundDrawable(getDrawableCompat(backgroundRes));
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run, so the view fields are bound; a null title or description
        // leaves the TextView empty.
        titleView.setText(title);
        descriptionView.setText(description);

        // GuideActivity passes 0 for the image, so the guide pages load no image and show only
        // their background.
        if (imageRes > 0) {
            ImageLoader.loadResource(this, imageView, imageRes);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field still points at the old view after this call; the next onCreateView rebinds
        // it.
        DensityUtils.recycleImage(imageView);
    }
}
