/*
 * Stand-in for com.github.paolorotolo.appintro.AppIntro2Fragment of the AppIntro library (not
 * served in an androidx form): a slide with title, image and description on a coloured
 * background. Only the members this app calls.
 */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AppIntro2Fragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_BG_COLOR = "bg_color";
    private static final String ARG_TITLE_COLOR = "title_color";
    private static final String ARG_DESCRIPTION_COLOR = "description_color";

    public static AppIntro2Fragment newInstance(CharSequence title, CharSequence description,
                                                @DrawableRes int imageDrawable, @ColorInt int bgColor,
                                                @ColorInt int titleColor, @ColorInt int descColor) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE, imageDrawable);
        args.putInt(ARG_BG_COLOR, bgColor);
        args.putInt(ARG_TITLE_COLOR, titleColor);
        args.putInt(ARG_DESCRIPTION_COLOR, descColor);
        AppIntro2Fragment slide = new AppIntro2Fragment();
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Context context = inflater.getContext();
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(args.getInt(ARG_BG_COLOR));

        TextView title = new TextView(context);
        title.setText(args.getCharSequence(ARG_TITLE));
        title.setTextColor(args.getInt(ARG_TITLE_COLOR));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        title.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setImageResource(args.getInt(ARG_IMAGE));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        TextView description = new TextView(context);
        description.setText(args.getCharSequence(ARG_DESCRIPTION));
        description.setTextColor(args.getInt(ARG_DESCRIPTION_COLOR));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        imageParams.setMargins(0, padding, 0, padding);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(image, imageParams);
        layout.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
