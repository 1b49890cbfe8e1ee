/*
 * Binds live-class entries into rows that show subject, timing, description and link. The status
 * string then selects a background and text colours. Tapping a row opens its hyperlink through
 * ACTION_VIEW. If no app can open it, the exception is only printed and the user gets no message.
 */
package altedor.`in`.mhomework.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.models.LiveClassModel

class LiveClassesListAdapter(private val items: ArrayList<LiveClassModel>, private val context: Context)
    : RecyclerView.Adapter<LiveClassesViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveClassesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rv_item_live_classes, parent, false)
        return LiveClassesViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveClassesViewHolder, position: Int) {
        holder.rv_lc_subject.text = items[position].subject

        holder.rv_lc_timing.text = items[position].timing

        holder.rv_lc_description.text = items[position].description

        // The same hyperlink string is shown as text and, on tap, parsed into the intent URI.
        holder.rv_lc_hyperlink.text = items[position].hyperlink

        holder.itemView.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(items[position].hyperlink))
                context.startActivity(intent)
            }catch (ex: Exception){
                // Unlike AllGivenAssignmentAdapter, no toast is shown here.
                ex.printStackTrace()
            }
        }

        // Status matching is exact and case-sensitive. A status other than "Over", "Current" or
        // "Upcoming" leaves the background and colours as they are, which on a recycled view are
        // the ones set for the row bound there before.
        if(items[position].status == "Over"){
            holder.itemView.setBackgroundResource(R.drawable.previous_live_class_bg)
            // "Over" gives all four texts the single class_over_text_color.
            holder.rv_lc_subject.setTextColor(context.resources.getColor(R.color.class_over_text_color))
            holder.rv_lc_timing.setTextColor(context.resources.getColor(R.color.class_over_text_color))
            holder.rv_lc_description.setTextColor(context.resources.getColor(R.color.class_over_text_color))
            holder.rv_lc_hyperlink.setTextColor(context.resources.getColor(R.color.class_over_text_color))
        }

        if(items[position].status == "Current"){
            // "Current" and "Upcoming" use the same four text colours and differ only in their
            // background drawable.
            holder.itemView.setBackgroundResource(R.drawable.current_live_class_bg)
            holder.rv_lc_subject.setTextColor(context.resources.getColor(R.color.colorInputHeading))
            holder.rv_lc_timing.setTextColor(context.resources.getColor(R.color.text_normal_color))
            holder.rv_lc_description.setTextColor(context.resources.getColor(R.color.text_light_color))
            holder.rv_lc_hyperlink.setTextColor(context.resources.getColor(R.color.text_color_links))
        }

        if(items[position].status == "Upcoming"){
            holder.itemView.setBackgroundResource(R.drawable.upcoming_live_class_bg)
            holder.rv_lc_subject.setTextColor(context.resources.getColor(R.color.colorInputHeading))
            holder.rv_lc_timing.setTextColor(context.resources.getColor(R.color.text_normal_color))
            holder.rv_lc_description.setTextColor(context.resources.getColor(R.color.text_light_color))
            holder.rv_lc_hyperlink.setTextColor(context.resources.getColor(R.color.text_color_links))
        }
    }
}
