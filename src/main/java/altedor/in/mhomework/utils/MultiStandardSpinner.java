/*
 * Keeps each class's tick in its selected flag and passes OK on to the listener given with the
 * items, so the screen can react once the choice is closed.
 */
package altedor.in.mhomework.utils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import altedor.in.mhomework.models.StandardModel;

/** Picks several classes; OK tells the screen, which then loads their sections and subjects. */
public class MultiStandardSpinner extends MultiChoiceSpinner<StandardModel> {

    private StandardOkClick listener;

    public MultiStandardSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface StandardOkClick {
        void standardOkClicked();
    }

    public void setItems(List<StandardModel> items, StandardOkClick listener) {
        this.items = items;
        this.listener = listener;
        showSelection();
    }

    @Override
    void onOk() {
        // With no listener set yet, OK only refreshes the summary.
        if (listener != null) listener.standardOkClicked();
    }

    @Override
    boolean isTicked(StandardModel item) {
        return item.isSelected();
    }

    @Override
    void setTicked(StandardModel item, boolean ticked) {
        item.setSelected(ticked);
    }
}
