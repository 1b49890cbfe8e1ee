/*
 * Spinner adapter that shows each string of a list in custom_spinner_layout, and can mark a shown
 * item with an error and red text.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import altedor.in.mhomework.R;

public class SpinnerCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> names;

    public SpinnerCustomAdapter(Context applicationContext, List<String> name) {
        this.names = name;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call instead of reusing the passed-in view.
        // BaseAdapter's getDropDownView defaults to this method, so drop-down rows use the same
        // layout.
        view = inflater.inflate(R.layout.custom_spinner_layout, viewGroup, false);
      TextView textView = view.findViewById(R.id.list_item_custom);
        textView.setText(names.get(i).toString());
        return view;
    }
    /**
     * The view passed in must contain list_item_custom, such as the spinner's selected view. This
     * sets the TextView's error indicator and turns its text red.
     */
    public void setError(View view,CharSequence error){
        TextView tv = view.findViewById(R.id.list_item_custom);
        tv.setError(error);
        tv.setTextColor(view.getResources().getColor(R.color.red));
    }

}
