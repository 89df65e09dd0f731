/*
 * Menu entry kinds; rows compare theirs with SelectedMenu.selected to choose highlight colours.
 */
package com.weldato.famileo.app.menu.item

enum class MenuType {
    USER, PAD,
    OTHER_PAD, JOIN_FAMILY, FAMILY,
    GALLERY, GAZETTES, KITTY, SUBSCRIPTION_MANAGEMENT, ACCESSIBILITY,
    EMAIL_FAMILY, SPONSORSHIP, SHOP,PARAMS, LOGOUT
}
