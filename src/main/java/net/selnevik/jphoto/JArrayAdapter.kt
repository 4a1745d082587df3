/*
 * An adapter that shows strings with a fixed font size, both in the item view and in each
 * drop-down row.
 */
package net.selnevik.jphoto

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Zmiana czcionki elementów listy
 * adaptera azpytającego
 */
class JArrayAdapter(context: Context, private val resource: Int, private val cameraList: ArrayList<String>, private val fontTextSize: Float) :
    ArrayAdapter<String>(context, resource, cameraList) {
    @SuppressLint("ViewHolder")
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup): View {
        // Reuses a recycled view when one is given; the layout must hold a TextView with id
        // android.R.id.text1, or setting its text fails.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.text = cameraList[position]
        text.textSize = fontTextSize
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast assumes that the base adapter's drop-down view is itself a TextView.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.textSize = fontTextSize
        return view
    }
}
