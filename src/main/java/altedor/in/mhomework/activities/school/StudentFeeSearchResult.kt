/*
 * Shows fee search results received from the previous screen and hands a tapped student on to
 * StudentFeeActivity. The list arrives as a serialized extra and is shown in a RecyclerView. The
 * adapter calls back showFeeDetail with the tapped position.
 */
package altedor.`in`.mhomework.activities.school

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.activities.StudentFeeActivity
import altedor.`in`.mhomework.adapters.StudentFeeSearchListAdapter
import altedor.`in`.mhomework.models.StudentFeeSearchModel

class StudentFeeSearchResult : AppCompatActivity(), StudentFeeSearchListAdapter.IShowFeeDetail {

    var searchResult: ArrayList<StudentFeeSearchModel>? = null
    var context: Context? = null
    lateinit var listener: StudentFeeSearchListAdapter.IShowFeeDetail

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        context = this
        listener = this
        setContentView(R.layout.activity_student_fee_search_result)

        // The caller must supply the list under "List"; the !! on the adapter arguments throws if
        // it is absent.
        searchResult = intent.getSerializableExtra("List") as ArrayList<StudentFeeSearchModel>?

        findViewById<RecyclerView>(R.id.student_fee_list_rv).layoutManager =
            LinearLayoutManager(context)

        findViewById<RecyclerView>(R.id.student_fee_list_rv).adapter = StudentFeeSearchListAdapter(
            searchResult!!,
            context!!,
            listener
        )

    }

    override fun showFeeDetail(position: Int) {
        val intent = Intent(
            context,
            StudentFeeActivity::class.java
        )
        // The student id is read from the row at the tapped position and passed on, along with
        // fromDeposit set to true.
        intent.putExtra("studentId", searchResult?.get(position)?.studentId)
        intent.putExtra("fromDeposit", true)
        startActivity(intent)
        // Finishing removes this results screen from the back stack, so leaving StudentFeeActivity
        // does not return here.
        finish()
    }
}
