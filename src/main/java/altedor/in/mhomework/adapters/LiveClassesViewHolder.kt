/*
 * Looks up the four text views of one live-class row once, so that LiveClassesListAdapter can set
 * their text and colours on each bind.
 */
package altedor.`in`.mhomework.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import altedor.`in`.mhomework.R

class LiveClassesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rv_lc_subject: TextView = view.findViewById(R.id.rv_lc_subject)
    val rv_lc_timing: TextView = view.findViewById(R.id.rv_lc_timing)
    val rv_lc_description: TextView = view.findViewById(R.id.rv_lc_description)
    val rv_lc_hyperlink: TextView = view.findViewById(R.id.rv_lc_hyperlink)
}
