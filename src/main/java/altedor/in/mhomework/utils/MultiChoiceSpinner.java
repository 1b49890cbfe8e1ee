/*
 * Shows one summary entry naming the ticked items, and on a tap opens a multi-choice dialog
 * instead of the usual dropdown. Subclasses fill items and say where each tick lives through
 * isTicked and setTicked. Each box change is written to its item at once; OK only refreshes the
 * summary and then calls onOk.
 */
package altedor.in.mhomework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a list to tick several items; it then shows the ticked names. The
 * ticks are kept in the items themselves.
 */
abstract class MultiChoiceSpinner<T> extends AppCompatSpinner {

    protected List<T> items = new ArrayList<>();

    MultiChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items is already an empty list here, so the spinner starts out showing Select.
        showSelection();
    }

    abstract boolean isTicked(T item);

    abstract void setTicked(T item, boolean ticked);

    /** Called when the list is closed with OK. */
    void onOk() {
    }

    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (T item : items) if (isTicked(item)) selected.add(item);
        return selected;
    }

    @Override
    public boolean performClick() {
        // The dialog reports positions, which map back into items, so the list must keep its order
        // while the dialog is open.
        String[] names = new String[items.size()];
        boolean[] ticked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).toString();
            ticked[i] = isTicked(items.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, ticked, (dialog, which, isChecked) -> setTicked(items.get(which), isChecked))
                .setPositiveButton("OK", (dialog, which) -> {
                    showSelection();
                    onOk();
                })
                .show();
        // Super is not called, so the spinner's own dropdown never opens; true marks the click as
        // handled.
        return true;
    }

    void showSelection() {
        List<String> names = new ArrayList<>();
        for (T item : getSelectedItems()) names.add(item.toString());
        // Ticked items A and B show as "A, B".
        String shown = names.isEmpty() ? "Select" : android.text.TextUtils.join(", ", names);
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{shown}));
    }
}
