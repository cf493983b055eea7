/*
 * Builds the saved-images screen from the files in the wreck_my_car folder under external storage.
 * Names are sorted in reverse string order, and one full-width ImageView per .jpg is added to a
 * LinearLayout. Glide loads each image asynchronously, so the drawables arrive after onCreateView
 * returns.
 */
package website.giffo.wreckmycarprank.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import website.giffo.wreckmycarprank.R;

/**
 * Lists the JPEGs that the editor saved in the wreck_my_car folder, newest first.
 */
public class MySavedImagesFragment extends Fragment {

    Context context;
    FragmentManager fragmentManager;


    public void setup(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // SETUP IS NOT CALLED AGAIN WHEN THE SYSTEM RECREATES THIS FRAGMENT
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_saved_images, container, false);
        LinearLayout savedImagesList = view.findViewById(R.id.saved_images_list);

        // THE NAMES ARE yyyyMMddHHmmss.jpg, SO THE NEWEST SORT LAST; NONE BEFORE THE FIRST SAVE
        File folder = new File(Environment.getExternalStorageDirectory(), "wreck_my_car");
        // File.list gives null when the folder does not exist or cannot be read, and an empty
        // array when it is empty.
        String[] names = folder.list();
        if (names == null) {
            return view;
        }
        // With fixed-width digit names, reverse string order puts 20190202000000.jpg ahead of
        // 20190101000000.jpg.
        Arrays.sort(names, Collections.reverseOrder());

        for (String name : names) {
            // Files of any other type in the folder are not shown.
            if (!name.endsWith(".jpg")) {
                continue;
            }
            ImageView imageView = new ImageView(context);
            // Together with a WRAP_CONTENT height, this lets each row's height follow the image's
            // aspect ratio at the full width.
            imageView.setAdjustViewBounds(true);
            savedImagesList.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Binding the load to this fragment ties the request to its lifecycle.
            Glide.with(this).load(new File(folder, name)).into(imageView);
        }
        return view;
    }
}
