package website.giffo.wreckmycarprank.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import website.giffo.wreckmycarprank.Adapters.HorizontalItemsAdapter;
import website.giffo.wreckmycarprank.Dialogs.GalleryOrCameraDialog;
import website.giffo.wreckmycarprank.MainActivity;
import website.giffo.wreckmycarprank.R;

/**
 * Editor screen holding the main photo, a horizontal strip of damage stickers grouped by category,
 * and the toolbar actions for contact, saved images and next. Sticker views are kept in the shared
 * MainActivity.activeStickers list.
 */
public class PhotoEditorFragment extends Fragment implements
        View.OnClickListener, RewardedVideoAdListener {

    Context context;
    FragmentManager fragmentManager;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    HorizontalItemsAdapter horizontalItemsAdapter;
    FrameLayout imageFrameLayout;
    View view;
    ImageView mainImageView, removeImage, openColorBalanceDialog;
    TextView dentTab, glassTab, scratchTab, fireTab, lightTab;
    boolean showNextButton = false;
    LinearLayout uploadImageLayout, recyclerLayout;
    RewardedVideoAd mRewardedVideoAd;


    // SETTING UP THE FRAGMENT WITH CONTEXT REFERENCE AND FRAGMENT MANAGER TO CALL
    // TO OTHER FRAGMENTS FROM INSIDE THIS FRAGMENT
    public void setup(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }


    //  INITIATE HERE ALL THE VIEWS INSIDE THE LAYOUTS
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //  initiate view
        view = inflater.inflate(R.layout.fragment_photo_editor, container, false);

        // initiate views
        recyclerView = view.findViewById(R.id.items_recycler);
        imageFrameLayout = view.findViewById(R.id.image_layout);
        mainImageView = view.findViewById(R.id.main_imageview);
        openColorBalanceDialog = view.findViewById(R.id.open_color_balance_dialog);

        // initiate tab layout for catagories
        dentTab = view.findViewById(R.id.dent_tab);
        glassTab = view.findViewById(R.id.glass_tab);
        scratchTab = view.findViewById(R.id.scratch_tab);
        fireTab = view.findViewById(R.id.fire_tab);
        lightTab = view.findViewById(R.id.light_tab);

        removeImage = view.findViewById(R.id.remove_main_image);
        uploadImageLayout = view.findViewById(R.id.upload_photo_layout);

        recyclerLayout = view.findViewById(R.id.recycler_layout);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup is not called again when the system recreates this fragment
        context = getActivity();
        fragmentManager = getFragmentManager();

        //  initiate the rewarded video ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // The ad starts loading as soon as the view exists, so it may already be loaded by the
        // time the user presses next.
        loadRewardedVideoAd();

        //  setting the menu
        setHasOptionsMenu(true);
        // Starts with no photo, so the next button is hidden until a photo loads.
        showNextButton = false;
        ((MainActivity) context).invalidateOptionsMenu();


        //  setting listeners
        removeImage.setOnClickListener(this);
        dentTab.setOnClickListener(this);
        glassTab.setOnClickListener(this);
        scratchTab.setOnClickListener(this);
        fireTab.setOnClickListener(this);
        lightTab.setOnClickListener(this);
        uploadImageLayout.setOnClickListener(this);

        // initiate the recycler
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // initiate the adapter and sets
        horizontalItemsAdapter = new HorizontalItemsAdapter(context, images, imageFrameLayout, openColorBalanceDialog, fragmentManager);
        recyclerView.setAdapter(horizontalItemsAdapter);

    }


    //  THE IMAGES WE ARE USING IN THE APP
    int[] images = {R.drawable.dent_1, R.drawable.dent_2, R.drawable.dent_3, R.drawable.dent_4, R.drawable.dent_5,
            R.drawable.dent_6, R.drawable.dent_7, R.drawable.dent_8, R.drawable.dent_9, R.drawable.dent_10, R.drawable.dent_11,
            R.drawable.dent_12, R.drawable.dent_13, R.drawable.dent_14, R.drawable.dent_15, R.drawable.dent_16, R.drawable.dent_17,
            R.drawable.dent_18, R.drawable.dent_19, R.drawable.dent_20, R.drawable.dent_21, R.drawable.dent_22,
            R.drawable.glass_1, R.drawable.glass_2, R.drawable.glass_3, R.drawable.glass_4, R.drawable.glass_5,
            R.drawable.glass_6, R.drawable.glass_7, R.drawable.glass_8, R.drawable.glass_9,
            R.drawable.scratch_1, R.drawable.scratch_2, R.drawable.scratch_3, R.drawable.scratch_4, R.drawable.scratch_5,
            R.drawable.scratch_6, R.drawable.scratch_7, R.drawable.scratch_8, R.drawable.scratch_9,
            R.drawable.fire_1, R.drawable.fire_2, R.drawable.fire_3, R.drawable.fire_4, R.drawable.fire_5,
            R.drawable.fire_6, R.drawable.fire_7, R.drawable.fire_8, R.drawable.fire_9, R.drawable.fire_10,
            R.drawable.light_1, R.drawable.light_2, R.drawable.light_3, R.drawable.light_4, R.drawable.light_5,
            R.drawable.light_6, R.drawable.light_7
    };


    //  HANDELING THE CLICK LISTENERS
    @Override
    public void onClick(View view) {

        //  GETTING THE POSITION OF THE LATEST ITEM VISIBLE ON RECYCLER VIEW
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // When the strip is left of a category's first index, the code scrolls three past it. A
        // forward smooth scroll only brings the target to the right edge, so this shows the first
        // item with a few after it. For example, glass tab with last visible 10 scrolls to 25.
        // Otherwise it scrolls back to the first index, which then lands at the left edge.
        switch (view.getId()) {

            //  SETTING THE POSITION OF THE RECYCLER VIEW
            //  LASTVISIBLEPOSITION DECIDES WHICH POSITION OF THE CATEGORY WE SCROLL TO

            case R.id.dent_tab:
                // Dent starts at 0, so it is always reached by scrolling back.
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                break;

            case R.id.glass_tab:
                layoutManager.smoothScrollToPosition(recyclerView, null, lastVisiblePosition < 22 ? 25 : 22);
                break;

            case R.id.scratch_tab:
                layoutManager.smoothScrollToPosition(recyclerView, null, lastVisiblePosition < 31 ? 34 : 31);
                break;

            case R.id.fire_tab:
                layoutManager.smoothScrollToPosition(recyclerView, null, lastVisiblePosition < 40 ? 43 : 40);
                break;

            case R.id.light_tab:
                layoutManager.smoothScrollToPosition(recyclerView, null, lastVisiblePosition < 50 ? 53 : 50);
                break;


            //  UPLOAD PHOTO BUTTON ONLY APPEAR IF NO MAIN PHOTO IS CURRENTLY BEEN USED
            case R.id.upload_photo_layout:

                GalleryOrCameraDialog galleryOrCameraDialog = new GalleryOrCameraDialog();
                galleryOrCameraDialog.setup(context);
                galleryOrCameraDialog.show(fragmentManager, "galleryOrCameraDialog");
                break;


            // IF USER REMOVING THE PHOTO WE SHOULD REMOVE ALL STICKERS BEEN SELECTED
            // AND WE SHOULD AVOID NAVIGATING TO NEXT PHOTO IF NO PICTURE IS BEEN HELD INSIDE OF THE IMAGVIEW
            // AND THE STICKERS ARRAY LIST IS CLEARED
            case R.id.remove_main_image:
                // Clearing the drawable is also what blocks the next action, which checks for a
                // null drawable.
                mainImageView.setImageDrawable(null);
                removeImage.setVisibility(View.GONE);
                recyclerLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.VISIBLE);

                openColorBalanceDialog.setVisibility(View.GONE);
                // Each sticker view is detached from the frame before the shared list is cleared.
                // Clearing first would leave the views on screen with no reference to them.
                for (int i = 0; i < MainActivity.activeStickers.size(); i++) {
                    imageFrameLayout.removeView(MainActivity.activeStickers.get(i));
                }
                MainActivity.activeStickers.clear();
                showNextButton = false;
                ((MainActivity) context).invalidateOptionsMenu();
                break;

        }


    }


    // SETTING THE BITMAP FOR THE MAIN PHOTO WE USING IN OUR APP
    // AFTER SETTING THE PHOTO WE SHOULD MAKE THE REMOVE BUTTON VISIBLE
    // WE SET VISIBILITY OF RECYCLER TO VISIBLE
    // AND MAKE THE UPLOAD PHOTO BUTTON NOT VISIBLE ANYMORE
    // AT LAST WE ENABLE THE NEXT BUTTON ON THE TOOLBAR
    public void setBitmapToImageView(Uri uri) {

        // The remove button, the sticker strip and the next button appear only once Glide has
        // actually delivered the image. A failed load leaves the upload layout in place.
        Glide.with(context).load(uri).listener(new RequestListener<Uri, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                removeImage.setVisibility(View.VISIBLE);
                recyclerLayout.setVisibility(View.VISIBLE);
                uploadImageLayout.setVisibility(View.GONE);
                showNextButton = true;
                ((MainActivity) context).invalidateOptionsMenu();

                // Returning false lets Glide go on and set the drawable into mainImageView itself.
                return false;
            }
        }).into(mainImageView);

    }


    // THIS METHOD IS HANDLING THE APP MENU ON THE TOOLBAR
    // IF CONTACT US PRESSED WE OPEN AN EMAIL TO OUR EMAIL ACCOUNT
    // IF MY LIBRARY PRESSED WE SHOULD TAKE THE USER TO HIS SAVED IMAGES
    // IF NEXT BUTTON IS PRESSED WE SHOULD LET THE USER SAVE THE PHOTO OR WATCH THE REWARDED VIDEO
    @SuppressLint("IntentReset")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_contact:
                try {
                    Intent Email = new Intent(Intent.ACTION_SENDTO);
                    Email.setType("text/plain");
                    Email.putExtra(Intent.EXTRA_SUBJECT, "Help & Feedback - Wreck My Car");
                    Email.setData(Uri.parse("mailto:feedback@contact.example"));
                    Email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Email);
                } catch (Exception ignored) {

                }
                // If no email app handles the intent, the exception is swallowed and nothing is
                // shown.
                break;

            case R.id.action_my_saved_images:
                MySavedImagesFragment mySavedImagesFragment = new MySavedImagesFragment();
                mySavedImagesFragment.setup(context, fragmentManager);

                // Added, not replaced, so this editor stays underneath, and back returns to it
                // with the photo and stickers intact.
                fragmentManager
                        .beginTransaction()
                        .add(R.id.canvas, mySavedImagesFragment)
                        .addToBackStack("mySavedImagesFragment")
                        .commit();
                break;

            // Saving needs a photo, at least one sticker and, from API 23, write permission. The
            // first press without permission only asks for it, and the user must press next again.
            case R.id.action_next:

                if (mainImageView.getDrawable() == null) {
                    Toast.makeText(context, "Please upload image ...", Toast.LENGTH_LONG).show();
                } else if (MainActivity.activeStickers.size() < 1) {
                    Toast.makeText(context, "Add Stickers first ...", Toast.LENGTH_LONG).show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 553);
                        } else {
                            // When an ad is loaded, the save happens only in onRewarded. Closing
                            // the ad without a reward saves nothing.
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }else {
                                saveImage();
                            }
                        }
                    } else {
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        }else {
                            saveImage();
                        }
                    }
                }
                break;
        }


        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    // CREATING THE NEXT BUTTON AT THE TOOLBAR
    // IF USER CREATING FOR THE FIRST TIME OR NO MAIN PHOTO EXIST WE WILL SET
    // THE BUTTON TO NO VISIBLE
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the next action is the first item of the menu inflated by the activity.
        menu.getItem(0).setVisible(showNextButton);
    }


    // WHEN THE USER PRESS ON NEXT BUTTON ON THE TOOLBAR WE SAVE THE PHOTO
    private void saveImage() {

        // WE ARE HIDING ALL THE CONTROL ELEMENTS OF THE STICKERS BEFORE SAVING THE PHOTO
        for (int i = 0; i < MainActivity.activeStickers.size(); i++) {
            MainActivity.activeStickers.get(i).setControlItemsHidden(true);
        }

        // SETTING UP THE NAME OF THE PHOTO WITH DATE FORMAT yyyyMMddHHmmss
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());


        File myDir = new File(Environment.getExternalStorageDirectory(), "wreck_my_car");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, date + ".jpg");

        try {
            OutputStream fOut = new FileOutputStream(file);

            // Captures the whole frame, photo plus stickers, at JPEG quality 100.
            getBitmapFromView(imageFrameLayout).compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.close();

            // Also inserts a copy into the system media store so that the image shows up in
            // gallery apps.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

        } catch (IOException e) {
            e.printStackTrace();
            // NOTHING WAS SAVED, SO THE STICKERS STAY AND THE EDITOR STAYS OPEN
            Toast.makeText(context, "Could not save image ...", Toast.LENGTH_LONG).show();
            return;
        }

        //  AFTER THE PHOTO ALL SAVED WE CLEAN THE STICKERS LIST AND GOIN T OSAVED IMAGES
        MainActivity.activeStickers.clear();

        MySavedImagesFragment mySavedImagesFragment = new MySavedImagesFragment();
        mySavedImagesFragment.setup(context, fragmentManager);

        // Replace removes this editor from the container; back pops the transaction and brings it
        // back. A reward may arrive while the ad covers the activity, after its state was saved.
        fragmentManager
                .beginTransaction()
                .replace(R.id.canvas, mySavedImagesFragment)
                .addToBackStack("mySavedImagesFragment")
                .commitAllowingStateLoss();
    }


    //  RETURNS THE DRAWING CACHE OF THE LAYOUT AS A BITMAP
    public Bitmap getBitmapFromView(FrameLayout layout) {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        return layout.getDrawingCache();
    }


    //  METHODS FOR REWARDED VIDEO. LOADING THE VIDEO IS DONE ON CREATING THE FRAGMENT
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reword),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * A fresh ad is loaded after each close, so a rewarded video can be shown on every save.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        saveImage();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }


    // ON RESUME THE REWARDED VIDEO RESUME
    @Override
    public void onResume() {
        // Refreshes the context from the current activity before the ad resumes, so the ad and
        // later casts use the live activity.
        context = getActivity();
        mRewardedVideoAd.resume(context);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(context);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(context);
        super.onDestroy();
    }

}
