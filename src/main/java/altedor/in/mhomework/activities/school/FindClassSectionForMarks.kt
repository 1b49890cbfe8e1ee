/*
 * Shows the activity_find_class_section_for_marks layout; no input handling or navigation is coded
 * here.
 */
package altedor.`in`.mhomework.activities.school

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import altedor.`in`.mhomework.R

class FindClassSectionForMarks : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_class_section_for_marks)
    }
}
