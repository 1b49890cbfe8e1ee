/*
 * Binds given-assignment entries into rows that show subject, file type and title. Tapping a row
 * sends the item's fileUrl to whatever app handles ACTION_VIEW. The adapter reads the list it was
 * given by index and does not copy it.
 */
package altedor.`in`.mhomework.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.models.AllGivenAssignmentModel

class AllGivenAssignmentAdapter(private val items: ArrayList<AllGivenAssignmentModel>, private val context: Context)
    : RecyclerView.Adapter<AllGivenAssignmentViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllGivenAssignmentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rv_item_all_given_assignemnt, parent, false)
        return AllGivenAssignmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: AllGivenAssignmentViewHolder, position: Int) {
        holder.rv_aga_subject.text = items[position].subjectName
        holder.rv_aga_type.text = items[position].fileType
        holder.rv_aga_title.text = items[position].title

        // The listener captures the position as it was when the row was bound.
        holder.itemView.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(items[position].fileUrl))
                context.startActivity(intent)
            }catch (ex: Exception){
                Toast.makeText(context, "Unable to parse url", Toast.LENGTH_SHORT).show()
                ex.printStackTrace()
            }
        }
    }

}
