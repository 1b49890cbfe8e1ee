/*
 * Binds each SubjectModel of one day to a row of rv_item_assignment_subject_row that shows the
 * subject name and status. A tap on the row is passed to the AssignmentSubjectClicked listener as
 * subjectClicked, and a tap on the response text as viewAssignmentResponse, each with the bound
 * position, so the caller looks the index up in its own list. The model's checked flag decides two
 * things: whether the response text or the file-type icon is visible, and the row background. The
 * checked flag wins over the submitted flag. The caller's list is kept by reference, so its size
 * is the item count.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.models.SubjectModel;

/**
 * Adapter to display all assignment subjects of a day
 */


public class AssignmentSubjectForDayAdapter extends RecyclerView.Adapter<AssignmentSubjectForDayAdapter.MyViewHolder> {

    /**
     * The empty initializer is always replaced by the constructor argument, which is stored as the
     * same reference rather than a copy.
     */
    private ArrayList<SubjectModel> subjectModelArrayList = new ArrayList<>();
    private AssignmentSubjectClicked listener;

    private Context context;

    public AssignmentSubjectForDayAdapter(Context context, ArrayList<SubjectModel> subjectModelArrayList, AssignmentSubjectClicked listener) {
        this.context = context;
        this.subjectModelArrayList = subjectModelArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView rv_subject_tv, rv_status_tv, rv_view_response_tv;
        ImageView rv_video_icon;

        public MyViewHolder(View view) {
            super(view);
            rv_subject_tv = (TextView) view.findViewById(R.id.rv_subject_tv);
            rv_status_tv = (TextView) view.findViewById(R.id.rv_status_tv);
            rv_view_response_tv = view.findViewById(R.id.rv_view_response_tv);
            rv_video_icon = view.findViewById(R.id.rv_video_icon);
        }
    }

    /**
     * subjectClicked fires for a tap anywhere on the row. viewAssignmentResponse fires only from
     * the response text, which is visible only for checked subjects.
     */
    public interface AssignmentSubjectClicked {
        void subjectClicked(int pos);
        void viewAssignmentResponse(int pos);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_assignment_subject_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SubjectModel subjectModel = subjectModelArrayList.get(position);
        holder.rv_subject_tv.setText(subjectModel.getSubjectName());
        holder.rv_status_tv.setText(subjectModel.getStatus());
        // The position is captured when the row is bound, and that index is what the listener
        // receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.subjectClicked(position);

            }
        });
        holder.rv_view_response_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.viewAssignmentResponse(position);
            }
        });

        if (subjectModel.isChecked()) { // if the assignment is checked, show the response button
            holder.rv_view_response_tv.setVisibility(View.VISIBLE);
            holder.rv_video_icon.setVisibility(View.GONE);
        } else { // If not checked then show an icon for the file type
            holder.rv_view_response_tv.setVisibility(View.GONE);
            holder.rv_video_icon.setVisibility(View.VISIBLE);
            // Picks the icon from the upper-case file-type string: "MP4" gives the play icon,
            // "3GP" the mic icon and "PDF" the PDF icon. Any other value, such as "mp4", clears
            // the image so a recycled row shows no earlier icon. Switching on a null String throws
            // NullPointerException, so getFileType must return a value.
            switch (subjectModel.getFileType()) {
                case "MP4":
                    holder.rv_video_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));

                    break;
                case "3GP":
                    holder.rv_video_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mic_black_24dp));

                    break;
                case "PDF":
                    holder.rv_video_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_picture_as_pdf_black_24dp));
                    break;
                default:
                    holder.rv_video_icon.setImageDrawable(null);
                    break;
            }
        }

        //change row color based on the status of the assignment
        if (subjectModel.isChecked()) {
            // The order of the checks sets priority: a model that is both checked and submitted
            // gets the checked colour. The incomplete colour applies only when neither flag is
            // set.
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.assignment_checked));
        } else if (subjectModel.isSubmitted()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.assignment_submitted));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.assignment_incomplete));
        }
    }


    @Override
    public int getItemCount() {
        return subjectModelArrayList.size();
    }
}
