/*
 * Shows a student's fees, one rv_item_student_fee row per StudentFeeModel with name, amount,
 * adjustment, received, balance and total. Each value is placed exactly as its getter returns it,
 * and the adapter does no arithmetic, so balance and total must already be worked out in the
 * model. Rows have no click handling, and the constructor's list is kept by reference as the data
 * source.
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
import altedor.in.mhomework.models.StudentFeeModel;

public class StudentFeeAdapter extends RecyclerView.Adapter<StudentFeeAdapter.MyViewHolder> {

    private ArrayList<StudentFeeModel> studentFeeModelArrayList = new ArrayList<>();

    private Context context;

    public StudentFeeAdapter(Context context, ArrayList<StudentFeeModel> studentFeeModelArrayList) {
        this.context = context;
        this.studentFeeModelArrayList = studentFeeModelArrayList;
    }

    /**
     * Holds the six fee TextViews looked up once per inflated row, so binding needs no further
     * view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView fee_name, fee_amount, fee_adjust, fee_received, fee_balance, fee_total;
        public AppCompatButton sst_sync_button;

        public MyViewHolder(View view) {
            super(view);
            fee_name = (TextView) view.findViewById(R.id.fee_name);
            fee_amount = (TextView) view.findViewById(R.id.fee_amount);
            fee_adjust = (TextView) view.findViewById(R.id.fee_adjust);
            fee_received = (TextView) view.findViewById(R.id.fee_received);
            fee_balance = (TextView) view.findViewById(R.id.fee_balance);
            fee_total = (TextView) view.findViewById(R.id.fee_total);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_student_fee, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudentFeeAdapter.MyViewHolder holder, final int position) {
        StudentFeeModel stb = studentFeeModelArrayList.get(position);
        // All six views are set on every bind, so a recycled row never shows an earlier fee's
        // values.
        holder.fee_adjust.setText(stb.getFeeAdjust());
        holder.fee_amount.setText(stb.getFeeAmount());
        holder.fee_name.setText(stb.getFeeName());
        holder.fee_received.setText(stb.getFeeReceived());
        holder.fee_balance.setText(stb.getFeeBalance());
        holder.fee_total.setText(stb.getFeeTotal());
    }


    @Override
    public int getItemCount() {
        return studentFeeModelArrayList.size();
    }
}
