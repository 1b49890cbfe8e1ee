/*
 * Shows a bottom sheet whose one button asks the host screen to record today's attendance, but
 * only when that host is a ViewAssignmentForDay. The sheet then closes. Back and outside taps are
 * turned off, so the user has to press the button.
 */
package altedor.in.mhomework.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.ViewAssignmentForDay;

public class MarkPresentTodayFragment extends BottomSheetDialogFragment {

    public static final String TAG = "ActionBottomDialog";

    private Context context;

    public MarkPresentTodayFragment() {
        // Required empty public constructor
    }

    public static MarkPresentTodayFragment newInstance() {
        return new MarkPresentTodayFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        return inflater.inflate(R.layout.fragment_mark_present_today, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With cancelling off, the button's dismiss() call below is how the user leaves this
        // sheet.
        setCancelable(false);
        view.findViewById(R.id.button_present_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof check keeps other hosts from a ClassCastException. For any other
                // host, the tap only closes the sheet.
                if(getActivity() instanceof ViewAssignmentForDay){
                    ((ViewAssignmentForDay)getActivity()).markPresentToday();
                }
                dismiss();
            }
        });
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface iMarkPresentToday {
    }

}
