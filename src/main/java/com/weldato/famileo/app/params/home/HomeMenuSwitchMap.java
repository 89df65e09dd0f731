package com.weldato.famileo.app.params.home;

import com.weldato.famileo.app.params.home.options.HomeMenuItem;

// Maps HomeMenuItem ordinals to switch case indices.
public final class HomeMenuSwitchMap {
    /**
     * Holds the same five entries and indices as HomeMenuItemSwitchMap. Changing one table without
     * the other makes the two disagree.
     */
    public static final int[] $SwitchMap$com$weldato$famileo$app$params$home$options$HomeMenuItem = new int[HomeMenuItem.values().length];

    static {
        $SwitchMap$com$weldato$famileo$app$params$home$options$HomeMenuItem[HomeMenuItem.Support.ordinal()] = 1;
        $SwitchMap$com$weldato$famileo$app$params$home$options$HomeMenuItem[HomeMenuItem.Contact.ordinal()] = 2;
        $SwitchMap$com$weldato$famileo$app$params$home$options$HomeMenuItem[HomeMenuItem.FAQ.ordinal()] = 3;
        $SwitchMap$com$weldato$famileo$app$params$home$options$HomeMenuItem[HomeMenuItem.CGU.ordinal()] = 4;
        $SwitchMap$com$weldato$famileo$app$params$home$options$HomeMenuItem[HomeMenuItem.Tuto.ordinal()] = 5;
    }
}
