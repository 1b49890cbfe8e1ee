/*
 * Keeps each section's tick in its selected flag. setItems swaps in a new list and setSelection
 * re-ticks it, and both refresh the summary.
 */
package altedor.in.mhomework.utils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import altedor.in.mhomework.models.SectionModel;

/** Picks several sections of the chosen classes. */
public class MultiSelectionSpinner extends MultiChoiceSpinner<SectionModel> {

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<SectionModel> items) {
        this.items = items;
        showSelection();
    }

    public void setSelection(List<SectionModel> selected) {
        // Sections absent from selected are unticked; membership goes by contains, so by
        // SectionModel equality.
        for (SectionModel item : items) item.setSelected(selected.contains(item));
        showSelection();
    }

    @Override
    boolean isTicked(SectionModel item) {
        return item.isSelected();
    }

    @Override
    void setTicked(SectionModel item, boolean ticked) {
        item.setSelected(ticked);
    }
}
