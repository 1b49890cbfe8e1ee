/*
 * Shows a dialog with a message and an OK button that closes both the dialog and its host
 * activity. newInstance stores the message in the arguments Bundle, onCreate reads it into
 * content, and onCreateView puts it in the text view, so the message only appears when the
 * fragment is made through newInstance.
 */
package altedor.`in`.mhomework.fragments

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import altedor.`in`.mhomework.R

class SuccessFragment : DialogFragment() {

    private var content : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance; content then stays
        // null and the text view is left blank.
        arguments?.let {
            content = it.getString("content")
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_success_dialog, container, false)

        val okBut = view.findViewById<Button>(R.id.dialog_success_ok)
        val content = view.findViewById<TextView>(R.id.textViewContent)

        content.text = this.content
        okBut.setOnClickListener {
            Toast.makeText(activity, "action cancelled", Toast.LENGTH_SHORT).show()
            // The dialog is dismissed first, then the activity that showed it is finished, which
            // leaves that screen as well.
            dismiss()
            activity.finish()
        }

        return view
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SuccessFragment.
         */
        fun newInstance(content: String) =
            SuccessFragment().apply {
                arguments = Bundle().apply {
                    putString("content", content)
                }
            }
    }
}
