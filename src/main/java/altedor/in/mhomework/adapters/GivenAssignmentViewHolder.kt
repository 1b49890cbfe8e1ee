/*
 * Looks up the six text views of one student fee row once per holder.
 * GivenAssignmentTeacherAdapter writes the student and father names, roll number, mobile number,
 * balance fee and total fee into them.
 */
package altedor.`in`.mhomework.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import altedor.`in`.mhomework.R

class GivenAssignmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val studentName: TextView = view.findViewById(R.id.rv_item_ssfl_name)
    val fatherName: TextView = view.findViewById(R.id.rv_item_ssfl_father_name)
    val rollNo: TextView = view.findViewById(R.id.rv_item_ssfl_roll_no)
    val mobile: TextView = view.findViewById(R.id.rv_item_ssfl_mobile)
    val balFee: TextView = view.findViewById(R.id.rv_item_ssfl_balance)
    val totalFee: TextView = view.findViewById(R.id.rv_item_ssfl_total)
}
