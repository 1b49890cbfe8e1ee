/*
 * Looks up the three text views of one given-assignment row once, so that
 * AllGivenAssignmentAdapter can fill them on each bind.
 */
package altedor.`in`.mhomework.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import altedor.`in`.mhomework.R

class AllGivenAssignmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rv_aga_subject: TextView = view.findViewById(R.id.rv_aga_subject)
    val rv_aga_type: TextView = view.findViewById(R.id.rv_aga_type)
    val rv_aga_title: TextView = view.findViewById(R.id.rv_aga_title)
}
