/*
 * A ListView that, in each of its three constructors, turns off fading edges and sets a
 * transparent cache colour hint.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

public class iTableView extends ListView
{
    public iTableView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        commonInitialisation();
    }

    public iTableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        commonInitialisation();
    }

    public iTableView(Context context)
    {
        super(context);
        commonInitialisation();
    }

    protected final void commonInitialisation()
    {
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        // A transparent cache colour hint keeps the list from filling its background with a solid
        // colour while scrolling.
        setCacheColorHint(Color.TRANSPARENT);
    }
}
