/*
 * Binds StudentFeeSearchModel items into rv_item_teacher_given_assignment rows: names, bracketed
 * roll and mobile labels, and balance over total fee. A tap passes only the row position to the
 * IShowFeeDetail listener supplied at construction, so the listener has to read the same list to
 * find the item.
 */
package altedor.`in`.mhomework.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.models.StudentFeeSearchModel

class GivenAssignmentTeacherAdapter(private val items: ArrayList<StudentFeeSearchModel>, private val context: Context, private val listener: IShowFeeDetail) : RecyclerView.Adapter<GivenAssignmentViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GivenAssignmentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rv_item_teacher_given_assignment, parent, false)
        return GivenAssignmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: GivenAssignmentViewHolder, position: Int) {
        holder.studentName.text = items[position].studentName
        holder.fatherName.text = items[position].fatherName
        // Roll number 12 becomes " [RN. 12]", with a leading space.
        holder.rollNo.text = " [RN. ${items[position].rollNo}]"
        holder.mobile.text = " [Mob. ${items[position].mobileNo}]"
        // With a balance of 500 and a total of 2000, these two views read "500" and " /2000".
        holder.balFee.text = items[position].balanceFee.toString()
        holder.totalFee.text = " /${items[position].totalFee}"

        holder.itemView.setOnClickListener {
            listener.showFeeDetail(position)
        }
    }

    /**
     * Implemented by the screen that owns the list. It receives the adapter position of the tapped
     * row.
     */
    interface IShowFeeDetail{
        fun showFeeDetail(position: Int)
    }
}
