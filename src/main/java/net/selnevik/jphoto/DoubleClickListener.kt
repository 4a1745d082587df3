/*
 * Treats two clicks no more than the time limit apart as a double click and reports it to the
 * Callback; a slower second click becomes the new first click.
 */
package net.selnevik.jphoto

import android.view.View

class DoubleClickListener(
    private val doubleClickTimeLimitMills: Long = 1000,
    private val callback: Callback
) : View.OnClickListener {


    private var lastClicked: Long = -1
    override fun onClick(v: View?) {
        if (lastClicked == -1L) {
            lastClicked = System.currentTimeMillis()
            return
        }
        if (isDoubleClicked()) {
            callback.doubleClicked()
            // Reset so that a third click starts a new pair.
            lastClicked = -1
        } else lastClicked =
            System.currentTimeMillis()
    }

    private fun isDoubleClicked(): Boolean {
        return getTimeDiff(lastClicked, System.currentTimeMillis()) <= doubleClickTimeLimitMills
    }

    private fun getTimeDiff(from: Long, to: Long): Long {
        return to - from
    }


    interface Callback {
        fun doubleClicked()
    }

}
