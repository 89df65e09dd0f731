/*
 * Shows a list of formula responses as rows with name, price, frequency and a deduction date. One
 * selected index decides which row has its radio button checked and its foot section shown. A tap
 * only reports the row's position to the listener. The caller must push the new selection through
 * setSelectedIndex and then refresh the rows for them to change.
 */
package com.weldato.famileo.app.formula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.navigation.html as toSpanned
import com.weldato.famileo.service.FormulaResponse
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import kotlinx.android.synthetic.main.item_formula.view.*
import java.util.Date

class FormulaAdapter(
    private val context: Context,
    private val formulas: List<FormulaResponse>,
    private val dateDeduction: Date,
    private val onSelectListener: OnSelectListener
) :
    RecyclerView.Adapter<FormulaAdapter.ViewHolder>() {

    /**
     * -1 matches no position, so no row starts checked or expanded.
     */
    private var selectedIndex: Int = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        formulas[position].run {
            holder.nameView.text = name
            holder.priceView.text = PriceFormatter.formatCurrency(price)
            // gazettePeriodicity is divided by 7 with integer division, for example 14 gives 2 and
            // 10 gives 1. The result both picks the plural form and fills the format argument, and
            // values below 7 give 0.
            holder.frequencyView.text = context.resources
                .getQuantityString(
                    R.plurals.subscription_formula_detail_frequency,
                    gazettePeriodicity / 7,
                    gazettePeriodicity / 7
                ).toSpanned
            // Every row shows the same deduction date, taken from the constructor, in medium date
            // format.
            holder.deductionView.text = context.getString(
                R.string.subscription_formula_detail_description_date,
                LocaleDateFormatter.createMediumDate().format(dateDeduction)).toSpanned
            // The click only reports the position and does not change selectedIndex.
            holder.container.setOnClickListener { onSelectListener.onSelect(position) }
            holder.radioButton.isChecked = position == selectedIndex
            holder.footView.visibility = when (position == selectedIndex) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_formula, parent, false)
        )

    override fun getItemCount(): Int = formulas.size

    /**
     * Only stores the index and triggers no redraw, so callers must notify the adapter afterwards.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.container
        val radioButton: RadioButton = itemView.button
        val nameView: TextView = itemView.name
        val priceView: TextView = itemView.price
        val frequencyView: TextView = itemView.frequency
        val footView: ConstraintLayout = itemView.foot
        val deductionView: TextView = itemView.deduction
    }

    interface OnSelectListener {
        fun onSelect(position: Int)
    }
}
