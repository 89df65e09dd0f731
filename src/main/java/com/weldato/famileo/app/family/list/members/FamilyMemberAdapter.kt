/*
 * Shows family members in a RecyclerView, one item_family_member row each, with mode deciding each
 * row's control. In FAMILY mode an eye icon reports the position, and in TRANSFER mode a radio
 * button is shown. With a null mode neither control appears, and tapping the whole row reports the
 * position. The selection is held outside: callers pass an index to setSelectedIndex, and rows
 * reflect it when they are bound.
 */
package com.weldato.famileo.app.family.list.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.navigation.name
import com.weldato.famileo.service.FamilyMemberResponse
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import kotlinx.android.synthetic.main.item_family_member.view.*

class FamilyMemberAdapter(
    private val familyMembers: List<FamilyMemberResponse>,
    private val onSelectListener: OnSelectListener,
    private val mode: Mode?
) : RecyclerView.Adapter<FamilyMemberAdapter.ViewHolder>() {
    // NO_POSITION leaves every radio button unchecked until a selection is set.
    private var selectedIndex = RecyclerView.NO_POSITION

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val familyMember = familyMembers[position]
        holder.nameView.setMediumSize()
        holder.imageView.loadProfile(familyMember.image)
        holder.nameView.text = familyMember.name
        holder.eyeView.visibility = if (mode == Mode.FAMILY) View.VISIBLE else View.GONE
        holder.radioButton.visibility = if (mode == Mode.TRANSFER) View.VISIBLE else View.GONE
        // This is set on every bind because holders are recycled and may still carry a checked
        // state from another row.
        holder.radioButton.isChecked = position == selectedIndex
        if (mode == Mode.FAMILY) {
            // The listener captures the bind position, so it reports the row as it was when last
            // bound.
            holder.eyeView.setOnClickListener { onSelectListener.onSelect(position) }
        } else holder.contentLayout.setOnClickListener { onSelectListener.onSelect(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_family_member, parent, false)
        return ViewHolder(view)
    }

    fun setSelectedIndex(selectedIndex: Int) {
        // This only stores the index. Rows already on screen change only when they are rebound,
        // for example after a notify call.
        this.selectedIndex = selectedIndex
    }

    override fun getItemCount(): Int = familyMembers.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.image
        val nameView: TextView = itemView.name
        val eyeView: ImageView = itemView.eye
        val radioButton: RadioButton = itemView.button
        val contentLayout: ConstraintLayout = itemView.content
    }

    enum class Mode {
        FAMILY,
        TRANSFER
    }

    interface OnSelectListener {
        fun onSelect(adapterPosition: Int)
    }
}
