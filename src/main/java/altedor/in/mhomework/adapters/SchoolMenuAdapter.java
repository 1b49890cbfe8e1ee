/*
 * Builds school home menu entries from SchoolMenuModel objects, each showing a name and an icon
 * taken from a drawable resource id. A tap on an entry's menu layout calls
 * ISchoolMenu.schoolMenuClicked with the bound position. The listener therefore picks the action
 * by its index into the same list it handed to the constructor.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.models.SchoolMenuModel;

public class SchoolMenuAdapter extends RecyclerView.Adapter<SchoolMenuAdapter.MyViewHolder> {

    private ArrayList<SchoolMenuModel> schoolMenuModelArrayList = new ArrayList<>();
    private ISchoolMenu listener;
    private Context context;

    public SchoolMenuAdapter(Context context, ArrayList<SchoolMenuModel> schoolMenuModelArrayList, ISchoolMenu listener) {
        this.context = context;
        this.schoolMenuModelArrayList = schoolMenuModelArrayList;
        this.listener = listener;
    }

    /**
     * A single callback carries the index of the tapped entry, so entry order in the list defines
     * which action each position triggers.
     */
    public interface ISchoolMenu {
        void schoolMenuClicked(int pos);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout school_home_menu;
        TextView school_home_tv;
        ImageView school_home_iv;

        MyViewHolder(View view) {
            super(view);
            school_home_menu = (LinearLayout) view.findViewById(R.id.school_home_menu);
            school_home_tv = (TextView) view.findViewById(R.id.school_home_tv);
            school_home_iv = view.findViewById(R.id.school_home_iv);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item_school_home, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SchoolMenuModel model = schoolMenuModelArrayList.get(position);
        holder.school_home_tv.setText(model.getMenuName());
        // getMenuIcon is used as a drawable resource id; Resources.getDrawable throws
        // Resources.NotFoundException if no drawable has that id.
        holder.school_home_iv.setImageDrawable(context.getResources().getDrawable(model.getMenuIcon()));
        // The listener is set on the LinearLayout with id school_home_menu, so taps count only
        // inside that layout within the row.
        holder.school_home_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.schoolMenuClicked(position);

            }
        });
    }


    @Override
    public int getItemCount() {
        return schoolMenuModelArrayList.size();
    }
}
