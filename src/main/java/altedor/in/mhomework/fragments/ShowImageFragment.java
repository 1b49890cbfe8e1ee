/*
 * Full-screen dialog that shows a Base64-encoded image in a zoomable view and rotates it clockwise
 * in 90-degree steps. Only when opened from ViewAssignment can it also save the image as a JPEG
 * file. The encoded text and the file name arrive as newInstance arguments and are read back in
 * onCreate. Display and save each decode that same text. The host must implement
 * iShowImageFragment, or onAttach throws.
 */
package altedor.in.mhomework.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.ViewAssignment;
import altedor.in.mhomework.utils.Commons;

public class ShowImageFragment extends DialogFragment {

    private ZoomageView myZoomageView;
    private iShowImageFragment mListener;
    ImageView download_img;


    /**
     * Argument keys: param1 carries the Base64 image text and param2 the file name used when
     * saving.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Running clockwise rotation in degrees. Each animation starts where the previous one ended.
     */
    private int rotationAngle = 0;

    public ShowImageFragment() {
        // Required empty public constructor
    }

    public static ShowImageFragment newInstance(String param1, String param2) {
        ShowImageFragment fragment = new ShowImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zoom_image, container, false);

        try {
            int flagsToUse = 0;

            // Text starting with "_9j" is decoded with the URL-safe alphabet ('-' and '_' in place
            // of '+' and '/') and no line wrapping. Anything else uses flags 0, the default
            // alphabet.
            if (mParam1 != null && mParam1.startsWith("_9j")) {
                flagsToUse = Base64.NO_WRAP | Base64.URL_SAFE;
            }

            byte[] b = Base64.decode(mParam1, flagsToUse);

            // decodeByteArray returns null when the bytes are not a readable image, and the view
            // is then left without a picture.
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

            myZoomageView = (ZoomageView) view.findViewById(R.id.myZoomageView);
            myZoomageView.setImageBitmap(bitmap);


            view.findViewById(R.id.rotate_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rotateImage();
                }
            });

            // The download button is shown and wired only inside ViewAssignment. Elsewhere it
            // keeps the visibility set in the layout.
            if (getActivity() instanceof ViewAssignment) {
                view.findViewById(R.id.download_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.download_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveToDevice();
                    }
                });
            }

        } catch (Exception e) {
            // Any failure in decoding or setup is only logged. The dismiss button below is still
            // wired, so the dialog can always be closed.
            e.printStackTrace();
        }

        Button button = (Button) view.findViewById(R.id.show_cloth_dismiss);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Decodes the argument text again, writes it as a file named by param2 into the directory from
     * Commons, and toasts the resulting path or a generic error.
     */
    private void saveToDevice(){

        try {
            // Flags: NO_PADDING when the text is null or empty, NO_WRAP|URL_SAFE for a "_9j"
            // prefix, DEFAULT otherwise. For example, "_9j..." gets NO_WRAP|URL_SAFE and "iVBO..."
            // gets DEFAULT.
            int flagsToUse = Base64.NO_PADDING;

            if (mParam1 != null && !mParam1.isEmpty()) {
                flagsToUse = mParam1.startsWith("_9j") ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.DEFAULT;
            }

            byte[] b = Base64.decode(mParam1, flagsToUse);

            Bitmap image = BitmapFactory.decodeByteArray(b, 0, b.length);

            String dir = Commons.getInstance().getAssignmentSaveURL();
            String fileName = this.mParam2;

            // FileOutputStream truncates an existing file, so saving twice under the same name
            // overwrites the first copy.
            File myFile = new File(dir, fileName);
            File myDir = new File(dir);
            OutputStream out = null;
            try {
                // mkdirs also creates missing parent folders. If the folder cannot be made,
                // opening the stream throws and the error toast follows.
                if(!myDir.exists()){
                    myDir.mkdirs();
                }

                out = new FileOutputStream(myFile);
                // Re-encoded as JPEG at quality 70, whatever the source format. A write that fails
                // (e.g. a full disk) makes compress return false rather than throw.
                if (!image.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                    throw new IOException("Could not write " + myFile);
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was saved, so the outer catch reports the error instead of the success toast.
                throw e;
            } finally {
                // The stream is closed whether the write succeeded or threw.
                if (out != null) {
                    out.close();
                }
            }

            // The URI is built only to print the absolute path in the toast.
            Uri uri = Uri.parse(myFile.getAbsolutePath());

            Toast.makeText(getContext(), "Image saved at\n" + uri, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Reached for a decode failure, a null bitmap (its compress call throws), a failed
            // write or a failed close. The user sees one generic message for all of them.
            e.printStackTrace();
            Toast.makeText(getContext(), "Error while saving image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes a URI to the host listener. Once onDetach has cleared the listener, the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host that lacks the callback fail as soon as the dialog attaches,
        // not at first use.
        if (context instanceof iShowImageFragment) {
            mListener = (iShowImageFragment) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement iShowImageFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * The angle advances only after the animation starts, so each tap animates from the old total
     * to old+90. Three taps run 0→90, 90→180 and 180→270. If starting throws, the total stays
     * where it was.
     */
    private void rotateImage() {
        try {
            rotate_Clockwise(myZoomageView);
            rotationAngle += 90;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Animates the view's rotation property over 500 ms, from rotationAngle to rotationAngle+90.
     * The caller must then add 90 itself, or the next tap starts from the same angle.
     */
    public void rotate_Clockwise(View view) {


        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", rotationAngle, rotationAngle + 90f);
        anim.setDuration(500);

        anim.start();

    }


    public interface iShowImageFragment {
        void onFragmentInteraction(Uri uri);
    }
}
