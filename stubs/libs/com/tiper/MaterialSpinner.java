package com.tiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Stand-in for com.tiper:material-spinner (MaterialSpinner), which no registry here serves: a
 * TextInputLayout (so error text and error colour are its own) holding a spinner, with the
 * adapter, the selection and a selection listener that reports this view as the parent.
 */
public class MaterialSpinner extends TextInputLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);

        void onNothingSelected(MaterialSpinner parent);
    }

    private final AppCompatSpinner spinner;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new AppCompatSpinner(context);
        addView(spinner, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View item, int position, long id) {
                listener.onItemSelected(MaterialSpinner.this, item, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
                listener.onNothingSelected(MaterialSpinner.this);
            }
        });
    }
}
