package com.dallalin.ibulter.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's own ShadowTabHost fakes addTab (no indicator, no content activity).
 * This shadow implements nothing, so the real TabHost runs (MainActivity's tabs).
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
