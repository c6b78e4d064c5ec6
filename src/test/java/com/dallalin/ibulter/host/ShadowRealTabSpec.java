package com.dallalin.ibulter.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host fix: with ShadowRealTabHost, the real TabHost.TabSpec runs too (Robolectric's
 * ShadowTabSpec would keep the indicator and content to itself).
 */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
