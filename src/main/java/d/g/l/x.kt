@file:JvmName("x")

package d.g.l

import android.view.View
import android.view.ViewGroup

/**
 * Sequence over the children of a [ViewGroup].
 */
val ViewGroup.children: Sequence<View> get() = object : Sequence<View> {
    override fun iterator(): Iterator<View> {
        return this@children.iterator()
    }
}

/**
 * Iterator over the children of a [ViewGroup].
 *
 * [MutableIterator.remove] removes the child returned last from the group.
 */
operator fun ViewGroup.iterator(): MutableIterator<View> {

    class ViewChildIterator : MutableIterator<View> {

        private var index = 0

        /**
         * getChildAt returns null past the last child, so next() throws instead of returning null.
         */
        override fun next(): View = this@iterator.getChildAt(index++) ?: throw IndexOutOfBoundsException()

        /**
         * childCount is read on every call, so removals during iteration are seen.
         */
        override fun hasNext(): Boolean = index < this@iterator.childCount

        override fun remove() {
            // Stepping back means the child that moves into the freed slot is returned by the next
            // call.
            this@iterator.removeViewAt(--index)
        }
    }

    return ViewChildIterator()
}
