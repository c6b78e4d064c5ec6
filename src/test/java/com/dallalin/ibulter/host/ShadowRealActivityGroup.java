package com.dallalin.ibulter.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host fix: Robolectric's own ShadowActivityGroup keeps a current activity of its own instead of
 * asking the LocalActivityManager, and its shadow type clashes with ShadowGroupChildActivity. This
 * one implements nothing of ActivityGroup, so the real one runs, and a group inside a group (the
 * home tab in MainActivity) gets ShadowGroupChildActivity's parent and finish.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowGroupChildActivity {
}
