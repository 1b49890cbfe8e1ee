/*
 * Shows one editable row per student for entering marks, and writes every change straight back
 * into that student's AddMarkModel, so the caller's list ends up holding the entered values. Each
 * bind fills the row from the model and hooks a status spinner. The spinner's choice stores a
 * status code and recolours, enables or blanks the four mark fields. The bind also attaches one
 * text watcher per field. Watchers are parked in each field's tag so the next bind of a recycled
 * row can detach them before refilling, which keeps edits tied to the student now shown. Status
 * changes are also reported to the caller through AlertRowClicked.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.models.AddMarkModel;

public class AddMarkAdapter extends RecyclerView.Adapter<AddMarkAdapter.MyViewHolder> {
    /**
     * The constructor replaces this with the caller's list object itself, so edits made through
     * the rows land in the caller's list, and adding or removing entries there changes what this
     * adapter shows.
     */
    private ArrayList<AddMarkModel> addMarkModelArrayList = new ArrayList<>();
    /**
     * Spinner labels in index order: Present is 0, Absent is 1, Medical is 2. The status switch in
     * the bind uses the same index order.
     */
    private ArrayList<String> statusType = new ArrayList<>();
    /**
     * Receives the spinner index each time a row's status selection fires.
     */
    private AlertRowClicked listener;
    private Context context;

    public AddMarkAdapter(Context context, ArrayList<AddMarkModel> addMarkArrayList, AlertRowClicked listener) {
        this.context = context;
        this.addMarkModelArrayList = addMarkArrayList;
        this.listener = listener;
        statusType = new ArrayList<>();
        statusType.clear();
        statusType.add("Present");
        statusType.add("Absent");
        statusType.add("Medical");
    }

    /**
     * Holds the views found once per inflated row, so each later bind of a recycled row reuses
     * them without searching the layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatSpinner rvam_status;
        AppCompatTextView rvam_roll_no;
        AppCompatTextView rvam_name;
        AppCompatTextView rvam_obtain_text;
        AppCompatTextView rvam_practical_text;
        AppCompatTextView rvam_theory_text;
        AppCompatTextView rvam_oral_text;
        AppCompatEditText rvam_obtain_et;
        AppCompatEditText rvam_theory_et;
        AppCompatEditText rvam_practical_et;
        AppCompatEditText rvam_oral_et;

        MyViewHolder(View itemView) {
            super(itemView);
            rvam_status = itemView.findViewById(R.id.rvam_status);
            rvam_roll_no = itemView.findViewById(R.id.rvam_roll_no);
            rvam_name = itemView.findViewById(R.id.rvam_name);
            rvam_obtain_text = itemView.findViewById(R.id.rvam_obtain_text);
            rvam_practical_text = itemView.findViewById(R.id.rvam_practical_text);
            rvam_theory_text = itemView.findViewById(R.id.rvam_theory_text);
            rvam_oral_text = itemView.findViewById(R.id.rvam_oral_text);
            rvam_obtain_et = itemView.findViewById(R.id.rvam_obtain_et);
            rvam_theory_et = itemView.findViewById(R.id.rvam_theory_et);
            rvam_practical_et = itemView.findViewById(R.id.rvam_practical_et);
            rvam_oral_et = itemView.findViewById(R.id.rvam_oral_et);
        }
    }

    /**
     * Callback for a status choice; its argument is the chosen spinner index, not the row's
     * position in the list.
     */
    public interface AlertRowClicked {
        void rowClicked(int position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_add_marks, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final AddMarkModel model = addMarkModelArrayList.get(position);
        // A recycled row still holds the watchers added for the student it showed before. They
        // come off first, or refilling the fields below would write into that student's marks.
        holder.rvam_obtain_et.removeTextChangedListener((TextWatcher) holder.rvam_obtain_et.getTag());
        holder.rvam_practical_et.removeTextChangedListener((TextWatcher) holder.rvam_practical_et.getTag());
        holder.rvam_theory_et.removeTextChangedListener((TextWatcher) holder.rvam_theory_et.getTag());
        holder.rvam_oral_et.removeTextChangedListener((TextWatcher) holder.rvam_oral_et.getTag());

        holder.rvam_roll_no.setText(model.getRollNumber());
        holder.rvam_name.setText(model.getStudentName());
        // Picks the spinner index whose label equals the model's status text; there is no break,
        // so the last match wins, and if nothing matches the spinner keeps whatever index the
        // recycled row last had.
        for(int i = 0; i < statusType.size(); i++){
            if(statusType.get(i).equals(model.getStatusType())){
                holder.rvam_status.setSelection(i);
            }
        }


        // Each header shows the field name and its maximum, e.g. a maximum of 20 reads
        // "Obtain/20".
        holder.rvam_obtain_text.setText("Obtain/" + model.getMaxObtain());
        holder.rvam_practical_text.setText("Practical/" + model.getMaxPractical());
        holder.rvam_theory_text.setText("Activity/" + model.getMaxActual());
        holder.rvam_oral_text.setText("Oral/" + model.getMaxOral());

        // These run while the old watchers are off and before the new ones are added, so filling
        // the fields does not write back into any model.
        holder.rvam_obtain_et.setText(String.valueOf(model.getObtainMark()));
        holder.rvam_practical_et.setText(String.valueOf(model.getPracticalMark()));
        holder.rvam_theory_et.setText(String.valueOf(model.getActualMark()));
        holder.rvam_oral_et.setText(String.valueOf(model.getOralMark()));

        // A new listener replaces the previous one on every bind, so it always acts on this bind's
        // model and holder.
        holder.rvam_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int newPosition, long id) {

                // Maps the chosen index to a stored status code and a field state. Present ("1")
                // enables the fields and shows the model's marks. Absent ("2") disables the fields
                // and empties them. Medical ("3") disables the fields and shows "0" in each. Any
                // other index stores "1" but still disables the fields and shows "0" with a
                // neutral colour.
                switch(newPosition){
                    case 0:
                        model.setStatusType("1");
                        holder.rvam_oral_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_present));
                        holder.rvam_theory_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_present));
                        holder.rvam_practical_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_present));
                        holder.rvam_obtain_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_present));
                        holder.rvam_oral_et.setEnabled(true);
                        holder.rvam_theory_et.setEnabled(true);
                        holder.rvam_practical_et.setEnabled(true);
                        holder.rvam_obtain_et.setEnabled(true);
                        // Switching back to Present puts the model's stored marks back in the
                        // fields, since Absent or Medical replaced the visible text.
                        holder.rvam_oral_et.setText(model.getOralMark());
                        holder.rvam_theory_et.setText(model.getActualMark());
                        holder.rvam_practical_et.setText(model.getPracticalMark());
                        holder.rvam_obtain_et.setText(model.getObtainMark());
                        break;
                    case 1:
                        model.setStatusType("2");
                        holder.rvam_oral_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_absent));
                        holder.rvam_theory_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_absent));
                        holder.rvam_practical_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_absent));
                        holder.rvam_obtain_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_absent));
                        holder.rvam_oral_et.setEnabled(false);
                        holder.rvam_theory_et.setEnabled(false);
                        holder.rvam_practical_et.setEnabled(false);
                        holder.rvam_obtain_et.setEnabled(false);
                        // If a watcher is attached when these run, the empty text makes it store
                        // "0" for each mark rather than an empty value.
                        holder.rvam_oral_et.setText("");
                        holder.rvam_theory_et.setText("");
                        holder.rvam_practical_et.setText("");
                        holder.rvam_obtain_et.setText("");
                        break;
                    case 2:
                        model.setStatusType("3");
                        holder.rvam_oral_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_medical));
                        holder.rvam_theory_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_medical));
                        holder.rvam_practical_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_medical));
                        holder.rvam_obtain_et.setBackgroundColor(context.getResources().getColor(R.color.color_add_mark_medical));
                        holder.rvam_oral_et.setEnabled(false);
                        holder.rvam_theory_et.setEnabled(false);
                        holder.rvam_practical_et.setEnabled(false);
                        holder.rvam_obtain_et.setEnabled(false);
                        holder.rvam_oral_et.setText("0");
                        holder.rvam_theory_et.setText("0");
                        holder.rvam_practical_et.setText("0");
                        holder.rvam_obtain_et.setText("0");
                        break;
                    default:
                        model.setStatusType("1");
                        holder.rvam_oral_et.setBackgroundColor(context.getResources().getColor(R.color.color_66809E));
                        holder.rvam_theory_et.setBackgroundColor(context.getResources().getColor(R.color.color_66809E));
                        holder.rvam_practical_et.setBackgroundColor(context.getResources().getColor(R.color.color_66809E));
                        holder.rvam_obtain_et.setBackgroundColor(context.getResources().getColor(R.color.color_66809E));
                        holder.rvam_oral_et.setEnabled(false);
                        holder.rvam_theory_et.setEnabled(false);
                        holder.rvam_practical_et.setEnabled(false);
                        holder.rvam_obtain_et.setEnabled(false);
                        holder.rvam_oral_et.setText("0");
                        holder.rvam_theory_et.setText("0");
                        holder.rvam_practical_et.setText("0");
                        holder.rvam_obtain_et.setText("0");
                        break;
                }
                // Passes the spinner index, so choosing Medical reports 2 whichever row it came
                // from.
                listener.rowClicked(newPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the spinner from the stored code, so a code written by the status switch ("1" to
        // "3") shows as index 0 to 2 again when the row is rebound. The status must not be null
        // here, or equals throws.
        if(model.getStatusType().equals("1")) {
            holder.rvam_status.setSelection(0);
        }
        if(model.getStatusType().equals("2")) {
            holder.rvam_status.setSelection(1);
        }
        if(model.getStatusType().equals("3")) {
            holder.rvam_status.setSelection(2);
        }

        // Runs on every edit. Any non-empty text is stored as typed, and an empty field stores
        // "0", so the model never holds an empty mark for these four fields. Each watcher is kept
        // as its field's tag, so the row's next bind can take it off.
        holder.rvam_obtain_et.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    model.setObtainMark(s.toString());
                } else {
                    model.setObtainMark("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.rvam_obtain_et.addTextChangedListener((TextWatcher) holder.rvam_obtain_et.getTag());

        // Same pattern as the obtain watcher, kept in this field's tag and writing the practical
        // mark.
        holder.rvam_practical_et.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    model.setPracticalMark(s.toString());
                } else {
                    model.setPracticalMark("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.rvam_practical_et.addTextChangedListener((TextWatcher) holder.rvam_practical_et.getTag());

        // The field is headed "Activity" but its watcher writes the model's actual mark, matching
        // the getter used to fill it.
        holder.rvam_theory_et.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    model.setActualMark(s.toString());
                } else {
                    model.setActualMark("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.rvam_theory_et.addTextChangedListener((TextWatcher) holder.rvam_theory_et.getTag());

        // Last of the four watchers; after this every mark field on the row writes only into the
        // model bound here.
        holder.rvam_oral_et.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    model.setOralMark(s.toString());
                } else {
                    model.setOralMark("0");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.rvam_oral_et.addTextChangedListener((TextWatcher) holder.rvam_oral_et.getTag());

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the list must not change size without a notify call,
        // or the count and the shown rows fall out of step.
        return addMarkModelArrayList.size();
    }
}
