/*
 * Binds each Transfer to a row showing its creator's image, full name and creation date. It reads
 * the list its owner passes in, so changes to that list appear only after the owner notifies the
 * adapter.
 */
package com.weldato.famileo.app.kittyHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Transfer
import app.utils.fullName
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R

class KittyHistoryAdapter(
    private val kittyHistoryItems: List<Transfer>
) : RecyclerView.Adapter<KittyHistoryAdapter.ItemViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewUser: ImageView = itemView.findViewById(R.id.imageViewUser)
        val textViewUserName: TextView = itemView.findViewById(R.id.textViewUserName)
        val textViewDate: TextView = itemView.findViewById(R.id.textViewDate)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = kittyHistoryItems[position]
        // The image is loaded only when both the creator and its image are non-null.
        item.createdBy?.image?.let { ImageLoader.loadImage(holder.imageViewUser, it) }
        holder.textViewUserName.text = item.createdBy?.fullName()
        // createdAtTz is parsed as an ISO date-time and shown as a medium date in the device
        // locale. New formatters are created on every bind.
        val date = IsoDateFormatter.createIsoDateTime().parse(item.createdAtTz)
        holder.textViewDate.text = LocaleDateFormatter.createMediumDate().format(date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_kitty_history, parent, false))

    override fun getItemCount(): Int = kittyHistoryItems.size
}
