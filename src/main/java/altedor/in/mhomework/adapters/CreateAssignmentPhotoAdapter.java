/*
 * Decodes each Base64 string in the list into a bitmap and shows it as a thumbnail beside a delete
 * icon. A tap on the thumbnail calls viewPhoto, and a tap on the delete icon calls deletePhoto, on
 * the OnItemClicked listener with the bound position. Removing the entry and refreshing the
 * adapter are left to the listener. Decoding runs on every bind, on the thread that binds the row.
 */
package altedor.in.mhomework.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;

/***
 * Adapter showing the Base64 encoded photos of an assignment being created
 */

public class CreateAssignmentPhotoAdapter extends RecyclerView.Adapter<CreateAssignmentPhotoAdapter.MyViewHolder> {

    private ArrayList<String> photoArrayList = new ArrayList<>();

    private OnItemClicked listener;
    private Context context;

    public CreateAssignmentPhotoAdapter(Context context, ArrayList<String> photoArrayList, OnItemClicked listener) {
        this.context = context;
        this.photoArrayList = photoArrayList;
        this.listener = listener;
    }

    public interface OnItemClicked {
        void viewPhoto(int pos);
        void deletePhoto(int pos);

    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView create_ass_img, create_delete_img;


        MyViewHolder(View view) {
            super(view);
            create_ass_img = (AppCompatImageView) view.findViewById(R.id.create_ass_img);
            create_delete_img = (AppCompatImageView) view.findViewById(R.id.create_delete_img);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_create_assignment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String b64 = this.photoArrayList.get(position);
        byte[] decodedString;
        // Strings starting with "_9j" are decoded with the URL-safe alphabet and no line wrapping;
        // all others use the default alphabet. Base64.decode throws IllegalArgumentException on
        // malformed input. BitmapFactory returns null for bytes that are not an image, which
        // leaves the thumbnail empty.
        if (b64.startsWith("_9j"))
            decodedString = Base64.decode(b64, Base64.NO_WRAP | Base64.URL_SAFE);
        else
            decodedString = Base64.decode(b64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        holder.create_ass_img.setImageBitmap(decodedByte);
        // Both listeners are set again on every bind, so a recycled holder reports the position it
        // currently shows.
        holder.create_ass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.viewPhoto(position);
            }
        });
        holder.create_delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deletePhoto(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }
}
