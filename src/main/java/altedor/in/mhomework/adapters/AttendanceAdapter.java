/*
 * Shows a read-only attendance list, one rv_item_attendance row per AttendanceModel with a serial
 * number, date and status text. No click handling is attached. The list given to the constructor
 * is kept by reference, and its size is the item count.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.models.AttendanceModel;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.MyViewHolder> {

    private ArrayList<AttendanceModel> attendanceModelArrayList = new ArrayList<>();

    private Context context;

    public AttendanceAdapter(Context context, ArrayList<AttendanceModel> attendanceModelArrayList) {
        this.context = context;
        this.attendanceModelArrayList = attendanceModelArrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView att_sn_tv, att_date_tv, att_status_tv;
        public AppCompatButton sst_sync_button;

        public MyViewHolder(View view) {
            super(view);
            att_sn_tv = (TextView) view.findViewById(R.id.att_sn_tv);
            att_date_tv = (TextView) view.findViewById(R.id.att_date_tv);
            att_status_tv = (TextView) view.findViewById(R.id.att_status_tv);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_attendance, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AttendanceAdapter.MyViewHolder holder, final int position) {
        AttendanceModel stb = attendanceModelArrayList.get(position);
        // The serial number is the adapter position plus one, so the first row shows 1 and the
        // numbering follows list order, not any value in the model.
        holder.att_sn_tv.setText(String.valueOf(position + 1));
        holder.att_date_tv.setText(stb.getDate());
        // Date and status are shown exactly as the model returns them, with no formatting here.
        holder.att_status_tv.setText(stb.getStatus());
    }


    @Override
    public int getItemCount() {
        return attendanceModelArrayList.size();
    }
}
