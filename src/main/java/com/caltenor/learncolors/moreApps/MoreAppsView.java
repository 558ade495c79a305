/*
 * Inflates a fixed child layout into this LinearLayout, then sets its logo and caption from the
 * attributes given on the view in XML.
 */
package com.caltenor.learncolors.moreApps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenor.learncolors.R;

public class MoreAppsView extends LinearLayout {

    public MoreAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated children are added to this view, and the returned
        // root is this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.more_apps_custom_layout, this, true);

        // Zero default style attribute and resource mean only values written in the XML attrs are
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreAppsView, 0, 0);


        // Index 0 holds the logo drawable, index 1 the caption text
        Drawable appLogo = typedArray.getDrawable(0);
        String appText = typedArray.getString(1);

        ImageView appLogoView = root.findViewById(R.id.ivAppLogo);
        TextView appTextView = root.findViewById(R.id.tvAppText);


        appLogoView.setImageDrawable(appLogo);
        appTextView.setText(appText);

        // Recycling returns the array for reuse, so it must come after both values are read.
        typedArray.recycle();

    }
}
