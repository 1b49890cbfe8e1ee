/*
 * Lists students with a name, roll number and present/absent checkbox for marking attendance. On
 * each bind the checkbox state, label and text colour are all rebuilt from
 * MarkViewAttendanceModel.isPresent, so the model decides what is shown. A tap only passes the row
 * position to the MarkViewAttendance listener through markAttendance. Any change the listener
 * makes to the model appears when the row is bound again.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.school.MarkViewAttendance;
import altedor.in.mhomework.models.MarkViewAttendanceModel;

public class MarkViewAttendanceAdapter extends RecyclerView.Adapter<MarkViewAttendanceAdapter.MyViewHolder> {

    private ArrayList<MarkViewAttendanceModel> attendanceModelArrayList = new ArrayList<>();
    private MarkViewAttendance listener;

    private Context context;

    public MarkViewAttendanceAdapter(Context context, ArrayList<MarkViewAttendanceModel> attendanceModelArrayList, MarkViewAttendance listener) {
        this.context = context;
        this.attendanceModelArrayList = attendanceModelArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView att_name, att_roll_no;
        public AppCompatButton sst_sync_button;
        CheckBox att_present;

        public MyViewHolder(View view) {
            super(view);
            att_name = (TextView) view.findViewById(R.id.att_name);
            att_roll_no = (TextView) view.findViewById(R.id.att_roll_no);
            att_present = (CheckBox) view.findViewById(R.id.att_present);

        }
    }

    /**
     * Callback contract that carries the position of the row whose checkbox was tapped.
     */
    public interface AttendanceChecked {
        void markAttendance(int pos);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_mark_attendance, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        MarkViewAttendanceModel attendanceModel = attendanceModelArrayList.get(position);
        holder.att_name.setText(attendanceModel.getStudentName());
        holder.att_roll_no.setText(attendanceModel.getRollNo());
        // Both branches set the checked state, text and colour, so a recycled row never keeps
        // another student's look. For example, isPresent false gives an unchecked box labelled
        // Absent in the secondary text colour.
        if (attendanceModel.isPresent()) {
            holder.att_present.setChecked(true);
            holder.att_present.setText("Present");
            holder.att_present.setTextColor(context.getResources().getColor(R.color.colorPrimaryText));
        } else {
            holder.att_present.setChecked(false);
            holder.att_present.setText("Absent");
            holder.att_present.setTextColor(context.getResources().getColor(R.color.colorSecondaryText));
        }

        // The checkbox toggles on screen as soon as it is clicked, and the position passed to
        // markAttendance lets the listener update the matching model entry.
        holder.att_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceModel.isPresent();
                listener.markAttendance(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return attendanceModelArrayList.size();
    }
}
