/*
 * A spinner whose first row is always a label mapped to a null key, followed by rows each mapped
 * to an arbitrary key object. populate builds parallel lists so that adapter position i
 * corresponds to keys[i]. Each selection publishes keys[position] through key, and setKey maps a
 * key back to a position. Colors read from styled attributes restyle the selected view: the hint
 * color for the label row and the text color for any other row.
 */
package com.weldato.famileo.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.updatePadding
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R

class SpinnerCustom(context: Context, attributeSet: AttributeSet): AppCompatSpinner(context, attributeSet) {
    /**
     * Holds a single null before populate runs, so position 0, the label row, already resolves to
     * null.
     */
    private var keys: MutableList<Any?> = arrayOf<Any?>(null).toMutableList()
    /**
     * Receives null whenever the label row is selected.
     */
    private val keyLiveData = MutableLiveData<Any>()
    private var textColor = Color.BLACK
    /**
     * Stays null when the attribute is absent, and the label row then keeps its layout color.
     */
    private var hintColor: Int? = null

    val key: LiveData<Any>
        get() = keyLiveData
    val selectedKeyValue: Any?
        get() = keys[selectedItemPosition]

    /**
     * Position 0 is disabled unless firstItemEnabled is set, so by default the label row cannot be
     * picked from the dropdown.
     */
    private class ItemAdapter(context: Context, resource: Int, objects: List<String>, private val firstItemEnabled: Boolean): ArrayAdapter<String>(context, resource, objects) {
        override fun isEnabled(position: Int): Boolean {
            return firstItemEnabled || position > 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            // Horizontal padding is removed from the collapsed view only; dropdown rows keep
            // theirs.
            view.updatePadding(left = 0, right = 0)
            (view as? TextView)?.let {
                it.setMediumSize()
            }
            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent)
            (view as? TextView)?.let {
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
                // In the dropdown the label row uses the view's hint color list, and every other
                // row is black.
                if (position == 0) it.setTextColor(it.hintTextColors) else it.setTextColor(Color.BLACK)
                it.setMediumSize()
            }

            return view
        }
    }

    init {
        context.obtainStyledAttributes(attributeSet, R.styleable.SpinnerCustom).run {
            try {
                // index 1: text color of a selected item, index 0: optional hint color
                textColor = getInt(1, Color.BLACK)
                hintColor = if (hasValue(0))
                    getInt(0, R.color.grey)
                else null
            } finally { recycle() }
        }

        // Installed in init; replacing onItemSelectedListener from outside would stop key updates
        // and the selected-row coloring.
        onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (view as? TextView)?.let {
                    if (position > 0) it.setTextColor(textColor)
                    else hintColor?.let { color -> it.setTextColor(color) }
                }
                keyLiveData.value = keys[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The map's insertion order sets the row order. For example, label "Gender" with {1:"Man",
     * 0:"Woman"} gives items [Gender, Man, Woman] and keys [null, 1, 0]. Any previous keys are
     * discarded.
     */
    fun populate(label: String, keyValues: LinkedHashMap<Any, String>, firstItemEnabled: Boolean = false) {
        val items = mutableListOf(label)
        keys = mutableListOf(null)
        keyValues.keys.forEach {
            keys.add(it)
            items.add(keyValues.getValue(it))
        }
        val adapterItems = ItemAdapter(
                context,
                R.layout.item_spinner_custom,
                items,
                firstItemEnabled
        )
        adapterItems.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        adapter = adapterItems
    }

    fun setKey(key: Any?) {
        // Linear search by equality where the first match wins. With keys [null, 1, 0], setKey(0)
        // selects position 2 and setKey(null) selects the label row. An unknown key leaves the
        // selection unchanged.
        for (i in 0 until keys.size)
            if (key == keys[i]) {
                setSelection(i)
                break
            }
    }

}
