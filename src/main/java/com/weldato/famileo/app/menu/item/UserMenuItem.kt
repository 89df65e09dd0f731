/*
 * Shows an Account as the user row of the menu, with a full name, a subtitle view and a profile
 * image. The adapter inflates item_user_menu and builds a UserMenuHolder that keeps these views.
 * bindViewHolder fills the name and image and colours the row as selected when
 * SelectedMenu.selected is USER.
 */
package com.weldato.famileo.app.menu.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Account
import com.weldato.famileo.app.menu.SelectedMenu
import com.weldato.famileo.utils.loadProfile as loadMenuImage
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_user_menu.view.*

class UserMenuItem(private val user: Account): AbstractFlexibleItem<UserMenuItem.UserMenuHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_user_menu

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): UserMenuHolder = UserMenuHolder(view, adapter)

    // Only an Account with the same userId is equal; another UserMenuItem, even for the same user,
    // gives false.
    override fun equals(other: Any?): Boolean {
        (other as? Account)?.let {
            return it.userId == this.user.userId
        }
        return false
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: UserMenuHolder, position: Int, payloads: MutableList<Any>?) {
        holder.nameView.setLargeSize()
        // The subtitle is only sized and coloured here; its text is not set.
        holder.subtitleView.setSmallSize()
        // Drops null or empty parts and joins the rest with one space: a first name with a null
        // last name gives only the first name, and both missing gives an empty string.
        holder.nameView.text = arrayOf(user.firstname, user.lastname).filter { !it.isNullOrEmpty() }.joinToString(separator = " ")
        holder.imageView.loadMenuImage(user.image)

        val selectedColor = ContextCompat.getColor(holder.itemView.context, R.color.secondary)
        val unselectedColor = ContextCompat.getColor(holder.itemView.context, R.color.menu)
        val textColor = if (MenuType.USER == SelectedMenu.selected) selectedColor else unselectedColor
        val backgroundColor = if (MenuType.USER == SelectedMenu.selected) unselectedColor else selectedColor

        holder.nameView.setTextColor(textColor)
        holder.subtitleView.setTextColor(textColor)
        holder.itemView.setBackgroundColor(backgroundColor)
    }

    class UserMenuHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val nameView: TextView = itemView.userName
        val subtitleView: TextView = itemView.userProfileSubtitle
        val imageView: ImageView = itemView.userImage
    }
}
