/*
 * Holds the six text views of one student fee search row, looked up once when the holder is built
 * so rows can be filled without repeated view lookups.
 */
package altedor.`in`.mhomework.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import altedor.`in`.mhomework.R

class StudentFeeSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val studentName : TextView = view.findViewById(R.id.rv_item_ssfl_name)
    val fatherName : TextView = view.findViewById(R.id.rv_item_ssfl_father_name)
    val rollNo : TextView = view.findViewById(R.id.rv_item_ssfl_roll_no)
    val mobile : TextView = view.findViewById(R.id.rv_item_ssfl_mobile)
    /**
     * The fee fields in StudentFeeSearchModel are Int, so convert them to text before setting them
     * here, because setText with an Int is read as a resource id.
     */
    val balFee : TextView = view.findViewById(R.id.rv_item_ssfl_balance)
    val totalFee : TextView = view.findViewById(R.id.rv_item_ssfl_total)
}
