package website.giffo.wreckmycarprank;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.knef.stickerview.StickerImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import website.giffo.wreckmycarprank.Fragments.PhotoEditorFragment;

/**
 * The start: holds the photo editor in R.id.canvas, the toolbar menu, and brings the photo from
 * the camera or the gallery to the editor.
 */
public class MainActivity extends AppCompatActivity {

    // THE STICKERS LAID ON THE CURRENT PHOTO
    public static ArrayList<StickerImageView> activeStickers = new ArrayList<>();

    static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
    public static final int REQUEST_CAMERA_PERMISSION = 494;

    PhotoEditorFragment photoEditorFragment;
    Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The list is static and outlives the activity. A new or recreated activity drops the
        // sticker views of the previous one, so the dialog cannot tint views that are gone.
        activeStickers.clear();

        // A RECREATED ACTIVITY GETS ITS EDITOR BACK FROM THE FRAGMENT MANAGER
        if (savedInstanceState != null) {
            // Adding a new editor here would stack a second one over the restored one in
            // R.id.canvas.
            photoEditorFragment = (PhotoEditorFragment) getSupportFragmentManager().findFragmentByTag("photoEditorFragment");
            return;
        }
        photoEditorFragment = new PhotoEditorFragment();
        photoEditorFragment.setup(this, getSupportFragmentManager());
        getSupportFragmentManager().beginTransaction().add(R.id.canvas, photoEditorFragment, "photoEditorFragment").commit();
    }

    // THE FRAGMENTS HANDLE THE ITEMS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //  OPENS THE CAMERA, WHICH WRITES THE PHOTO TO A NEW FILE OF THE APP
    public void dispatchTakePictureIntent() {
        try {
            // A unique cache file keeps photos from overwriting each other. getUriForFile needs
            // the cache directory among the provider's paths.
            File photoFile = File.createTempFile("photo_", ".jpg", getCacheDir());
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the camera is not started and photoUri keeps its previous value.
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo to photoUri instead of returning it, so
        // the result is read from photoUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Without this grant the camera app cannot write to the provider's Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void getImageFromGallery() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from either source leaves the editor unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            photoEditorFragment.setBitmapToImageView(photoUri);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            photoEditorFragment.setBitmapToImageView(data.getData());
        }
    }

    // THE CAMERA OPENS ONCE THE PERMISSION ASKED BY GalleryOrCameraDialog IS GRANTED
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent();
        }
    }
}
