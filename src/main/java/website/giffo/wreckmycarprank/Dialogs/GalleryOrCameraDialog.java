package website.giffo.wreckmycarprank.Dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import website.giffo.wreckmycarprank.MainActivity;
import website.giffo.wreckmycarprank.R;

/**
 * Dialog that lets the user choose between the camera and the gallery as the source of the main
 * photo. It relies on the hosting activity being a MainActivity, because both choices call into
 * it.
 */
public class GalleryOrCameraDialog extends DialogFragment implements View.OnClickListener{

    Context context;
    View view;
    ImageView cameraButton , galleryButton;


    //  SETTING UP THE DIALOG
    public void setup(Context context){
        this.context = context;
    }


    //  CREATING DIALOG
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // setup is not called again when the system recreates this dialog
        context = getActivity();

        // create alert dialog builder
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        context
                );
        //initiate view
        view = LayoutInflater.from(context).inflate(R.layout.dialog_gallery_or_camera, null);

        //initiate the two buttons
        cameraButton = view.findViewById(R.id.go_to_camera);
        galleryButton = view.findViewById(R.id.go_to_gallery);

        //  SETTING CLICK LISTENERS
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);



        //  SETTING THE VIEW TO THE DIALOG
        builder.setView(view);

        // creating the dialog and make it transparent
        Dialog dialog = builder.create();
        // The transparent window background lets only the inflated layout show, without the
        // default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return dialog;
    }

    @Override
    public void onClick(View view) {

        // dismissing the dialog after user clicks
        dismiss();

        // Any other view id does nothing beyond the dismiss above.
        switch (view.getId()){

            //  IF USER PRESS CAMERA WE FIRST ASKING FOR PERMISSION
            //  AND ONLY AFTER WE AS PERMITTED WE TAKE HIM TO CAMERA
            case R.id.go_to_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Any result but PERMISSION_GRANTED asks for permission instead of opening
                    // the camera, so the camera is not opened on this click after a grant.
                    if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The request code identifies this camera request when the permission
                        // result comes back to the activity.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, MainActivity.REQUEST_CAMERA_PERMISSION);
                    } else {
                        ((MainActivity)getActivity()).dispatchTakePictureIntent();
                    }
                } else {
                    ((MainActivity) getActivity()).dispatchTakePictureIntent();
                }
                dismiss();
                break;

            case R.id.go_to_gallery:
                ((MainActivity) getActivity()).getImageFromGallery();
                dismiss();
                break;

        }
    }
}
