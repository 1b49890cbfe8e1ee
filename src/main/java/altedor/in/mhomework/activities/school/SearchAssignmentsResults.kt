/*
 * Lists homework items passed in the launching Intent and lets a teacher open one for checking.
 * Tapping a row records its position and starts ViewCheckStudentSubmittedHomeWork for a result. An
 * OK result marks that item checked and redraws only its row. The tapped position is kept in the
 * saved instance state, so after recreation the result can still be matched to the right row.
 */
package altedor.`in`.mhomework.activities.school

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.adapters.AssignmentSearchListSchoolAdapter
import altedor.`in`.mhomework.models.HomeWorkModel

class SearchAssignmentsResults : AppCompatActivity(), AssignmentSearchListSchoolAdapter.IAssignmentItemClicked {

    var homeWorkModelList: ArrayList<HomeWorkModel> = ArrayList()
    lateinit var context: Context
    lateinit var listener: AssignmentSearchListSchoolAdapter.IAssignmentItemClicked

    /**
     * Request code that ties startActivityForResult to onActivityResult; both must use this value.
     */
    val CHECK_CODE: Int = 56
    /**
     * Index of the last tapped row; -1 means no row has been tapped yet.
     */
    var selectedPos: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_assignments_results)
        context = this
        listener = this


        // The caller must put an ArrayList of HomeWorkModel under this key; the cast to a non-null
        // list throws if the extra is absent.
        homeWorkModelList =
            intent.getSerializableExtra("HomeWorkModelList") as ArrayList<HomeWorkModel>
        selectedPos = savedInstanceState?.getInt("selectedPos", -1) ?: -1

        val searchAssignmentsList = findViewById<RecyclerView>(R.id.sar_list_rv)

        searchAssignmentsList.layoutManager = LinearLayoutManager(searchAssignmentsList.context)

        val adapter = AssignmentSearchListSchoolAdapter(
            searchAssignmentsList.context,
            homeWorkModelList,
            this.listener
        )

        searchAssignmentsList.adapter = adapter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selectedPos", selectedPos)
    }

    override fun assignmentClicked(pos: Int) {
        selectedPos = pos

        val intent = Intent(context, ViewCheckStudentSubmittedHomeWork::class.java)
            .putExtra("HomeWorkModel", homeWorkModelList[pos])

        startActivityForResult(intent, CHECK_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHECK_CODE && resultCode == Activity.RESULT_OK) {
            // Sets the flag on the model at the tapped position, then asks the adapter to rebind
            // just that row rather than the whole list.
            homeWorkModelList[selectedPos].isChecked = true

            val searchResultList = findViewById<RecyclerView>(R.id.sar_list_rv)
            searchResultList.adapter?.notifyItemChanged(selectedPos)
        }
    }
}
