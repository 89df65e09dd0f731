package com.weldato.famileo.app.params.home.options;

// Maps HomeMenuItem ordinals to switch case indices.
public final class HomeMenuItemSwitchMap {
    /**
     * Support through Tuto take 1 to 5 in assignment order. A newly added HomeMenuItem reads 0
     * until it is listed here.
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
