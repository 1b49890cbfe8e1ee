/*
 * Lists alerts as rows showing a title, subtitle and received time. The background marks unread
 * alerts in light gray and read ones in white. A tap on a row is passed to the caller as a
 * position through AlertRowClicked, leaving any reaction to the caller.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.models.AlertsModel;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.MyViewHolder> {
    private ArrayList<AlertsModel> alertsModelArrayList = new ArrayList<>();
    private AlertRowClicked listener;
    private Context context;

    /**
     * Keeps the caller's list object itself rather than a copy, so the caller must notify the
     * adapter after changing it.
     */
    public AlertsAdapter(Context context, ArrayList<AlertsModel> alertsModelArrayList, AlertRowClicked listener) {
        this.context = context;
        this.alertsModelArrayList = alertsModelArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rv_alert_container;
        public TextView rv_alert_title;
        public TextView rv_alert_sub_title;
        public TextView rv_alert_timing;

        public MyViewHolder(View itemView) {
            super(itemView);
            rv_alert_container = itemView.findViewById(R.id.rv_alert_container);
            rv_alert_title = itemView.findViewById(R.id.rv_alert_title);
            rv_alert_sub_title = itemView.findViewById(R.id.rv_alert_sub_title);
            rv_alert_timing = itemView.findViewById(R.id.rv_alert_timing);
        }
    }

    public interface AlertRowClicked {
         void rowClicked(int position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_alerts_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final AlertsModel model = alertsModelArrayList.get(position);

        holder.rv_alert_title.setText(model.getAlertTitle());
        holder.rv_alert_sub_title.setText(model.getAlertSubTitle());
        holder.rv_alert_timing.setText(model.getTimeReceived());

        // The colour is set in both branches because a recycled row may still carry the colour of
        // the alert it showed before.
        if(!model.isReadStatus()) {
            holder.rv_alert_container.setBackgroundColor(context.getResources().getColor(R.color.row_light_gray));
        } else {
            holder.rv_alert_container.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The click reports the position this row had when it was bound; the caller looks up the
        // alert in its own list with it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.rowClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list's current size.
        return alertsModelArrayList.size();
    }
}
