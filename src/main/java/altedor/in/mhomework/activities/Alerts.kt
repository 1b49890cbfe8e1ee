/*
 * Shows the alerts list handed over by the launching intent and marks a row read when it is
 * tapped. onCreate reads the list, gives it to AlertsAdapter with this activity as the click
 * listener, and attaches the adapter to the RecyclerView. The adapter then calls back into
 * rowClicked with a row position.
 */
package altedor.`in`.mhomework.activities

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.adapters.AlertsAdapter
import altedor.`in`.mhomework.models.AlertsModel
import altedor.`in`.mhomework.utils.LocaleHelper

import kotlinx.android.synthetic.main.activity_alerts.*

class Alerts : AppCompatActivity(),AlertsAdapter.AlertRowClicked {
    var alertsModelList:ArrayList<AlertsModel> = ArrayList()
    var alertsAdapter:AlertsAdapter?=null
    var context:Context?=null
    var listener:AlertsAdapter.AlertRowClicked?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        context = this
       listener = this
        // The launching intent must carry a serializable ArrayList of AlertsModel under the key
        // "Alerts"; without it this cast throws.
        alertsModelList = intent.getSerializableExtra("Alerts") as ArrayList<AlertsModel>
        rv_alerts_list.layoutManager = LinearLayoutManager(context)
        rv_alerts_list.setHasFixedSize(true)
        alertsAdapter = AlertsAdapter(context, alertsModelList, listener)
        rv_alerts_list.adapter = alertsAdapter
        alertsAdapter?.notifyDataSetChanged()
    }
    private fun prepareList() {
        val limit = 10
        // The range is inclusive, so eleven rows are built, with IDs 0, 100, up to 1000.
        for (i in 0..limit) {
            val model=  AlertsModel()
            model.setID((i * 100).toString())
            model.setAlertTitle("title $i")
            model.setAlertSubTitle("sub title $i")
            model.setTimeReceived("Time $i")
            alertsModelList.add(model)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun rowClicked(pos: Int) {
        // pos must be a valid index into alertsModelList; notifyItemChanged redraws only that row.
        alertsModelList[pos].setReadStatus(true)
        alertsAdapter?.notifyItemChanged(pos)
    }
}
