/*
 * Lists homework entries as rows showing subject, given date, student name and a status word. The
 * status word and the row colour come from two model flags. A tap reports the row's position to
 * the caller through IAssignmentItemClicked, and the caller resolves it against its own list.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.models.HomeWorkModel;

public class AssignmentSearchListSchoolAdapter extends RecyclerView.Adapter<AssignmentSearchListSchoolAdapter.MyViewHolder> {
    private ArrayList<HomeWorkModel> homeWorkModelArrayList = new ArrayList<>();
    private IAssignmentItemClicked listener;
    private Context context;

    public AssignmentSearchListSchoolAdapter(Context context, ArrayList<HomeWorkModel> homeWorkModelsArrayList, IAssignmentItemClicked listener) {
        this.context = context;
        // Stores the caller's list object itself, so rows reflect that list and changes to it need
        // a notify call before they show.
        this.homeWorkModelArrayList = homeWorkModelsArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView row_av_subject;
        public TextView row_av_date;
        public TextView row_av_student;
        public TextView row_av_status;

        public MyViewHolder(View itemView) {
            super(itemView);
            row_av_subject = itemView.findViewById(R.id.row_av_subject);
            row_av_date = itemView.findViewById(R.id.row_av_date);
            row_av_student = itemView.findViewById(R.id.row_av_student);
            row_av_status = itemView.findViewById(R.id.row_av_status);
        }
    }

    public interface IAssignmentItemClicked {
         void assignmentClicked(int position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_assignement_school, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final HomeWorkModel model = homeWorkModelArrayList.get(position);

        holder.row_av_subject.setText(model.getSubjectName());
        holder.row_av_date.setText(model.getHomeWorkGivenDate());
        holder.row_av_student.setText(model.getStudentName());

        // The listener captures the position passed to this bind and sends it back unchanged when
        // the row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.assignmentClicked(position);

            }
        });

        // Checked takes priority over submitted: an entry with both flags true shows "Checked". An
        // entry submitted but not checked shows "Pending", and one with neither flag shows
        // "Unchecked". Every branch sets both the colour and the text, so a recycled row never
        // keeps the previous entry's state.
        if(model.isChecked()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.assignment_checked));
            holder.row_av_status.setText("Checked");
        } else if (model.isSubmitted()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.assignment_submitted));
            holder.row_av_status.setText("Pending");
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.assignment_incomplete));
            holder.row_av_status.setText("Unchecked");
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the shared list's current size.
        return homeWorkModelArrayList.size();
    }
}
