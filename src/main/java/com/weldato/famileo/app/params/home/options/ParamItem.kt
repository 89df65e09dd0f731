package com.weldato.famileo.app.params.home.options

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.setMediumSize
import com.weldato.korian.R

/**
 * listener may be null; taps are then ignored.
 */
class ParamItem(private val param: Param, private val listener: ParamListener?) :
    f.a.b.h.a<ParamItem.ParamItemViewHolder>() {

    override fun s(adapter: f.a.b.b<f.a.b.h.e_2<RecyclerView.ViewHolder>>, holder: ParamItemViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.titleView.setMediumSize()
        // The title is resolved through the application context, not the view's context.
        holder.titleView.text = App.getAppContext().resources.getString(param.type.getTitleRes())
        // Set on every bind, replacing the previous click listener, so a reused holder always
        // reports the param it now shows.
        holder.selectButton.setOnClickListener { listener?.onParamSelected(param) }
    }

    override fun l(view: View, adapter: f.a.b.b<f.a.b.h.e_2<RecyclerView.ViewHolder>>): ParamItemViewHolder =
        ParamItemViewHolder(view, adapter)

    override fun d(): Int = R.layout.item_support_and_param

    class ParamItemViewHolder(view: View, adapter: f.a.b.b<out f.a.b.h.e_2<*>>) : f.a.c.b(view, adapter) {
        val titleView: TextView = view.findViewById(R.id.title)
        val selectButton: ImageButton = view.findViewById(R.id.selectParamButton)
    }

    /**
     * The hash depends only on the type, so two items of the same type hash alike whatever their
     * path.
     */
    override fun hashCode(): Int {
        return param.type.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return false
    }
}
