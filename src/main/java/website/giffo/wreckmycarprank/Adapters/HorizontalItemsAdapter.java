/*
 * Fills a horizontal strip with image resources and turns a tap on any item into a new
 * StickerImageView centred in the photo's FrameLayout. Each new sticker is also appended to the
 * static MainActivity.activeStickers list, and the colour balance button is revealed. One onClick
 * serves both the button and every strip item, telling them apart by identity. The resource id
 * travels from onBindViewHolder to onClick in the item's tag.
 */
package website.giffo.wreckmycarprank.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.knef.stickerview.StickerImageView;

import website.giffo.wreckmycarprank.Dialogs.ColorBalanceDialog;
import website.giffo.wreckmycarprank.MainActivity;
import website.giffo.wreckmycarprank.R;

/**
 * The sticker strip of the editor: a tap on an item lays that image as a sticker over the photo.
 * It also opens the colour balance dialog from the editor's button.
 */
public class HorizontalItemsAdapter extends RecyclerView.Adapter<HorizontalItemsAdapter.ViewHolder>
        implements View.OnClickListener {

    Context context;
    /**
     * Drawable resource ids: the array order sets each item's adapter position, and its length is
     * the item count.
     */
    int[] images;
    /**
     * The container over the photo that receives every sticker.
     */
    FrameLayout imageFrameLayout;
    ImageView openColorBalanceDialog;
    FragmentManager fragmentManager;

    public HorizontalItemsAdapter(Context context, int[] images, FrameLayout imageFrameLayout,
                                  ImageView openColorBalanceDialog, FragmentManager fragmentManager) {
        this.context = context;
        this.images = images;
        this.imageFrameLayout = imageFrameLayout;
        this.openColorBalanceDialog = openColorBalanceDialog;
        this.fragmentManager = fragmentManager;
        // Registering this adapter as the button's listener is why onClick must test for the
        // button before treating a view as a strip item.
        openColorBalanceDialog.setOnClickListener(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root of item_sticker to be an ImageView; attachToRoot is false
        // because RecyclerView attaches the item itself.
        ImageView item = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        item.setOnClickListener(this);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imageView.setImageResource(images[position]);
        // Recycled holders are rebound here, so the tag always matches the image currently shown
        // and onClick needs no position lookup.
        holder.imageView.setTag(images[position]);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    @Override
    public void onClick(View view) {

        //  THE COLOR BALANCE BUTTON OPENS ITS DIALOG
        if (view == openColorBalanceDialog) {
            // A new dialog is built on every tap; its sliders start from the balance kept in the
            // dialog's static fields.
            ColorBalanceDialog colorBalanceDialog = new ColorBalanceDialog();
            colorBalanceDialog.setup(context);
            colorBalanceDialog.show(fragmentManager, "colorBalanceDialog");
            return;
        }

        //  AN ITEM OF THE STRIP: ITS IMAGE BECOMES A STICKER IN THE MIDDLE OF THE PHOTO
        StickerImageView sticker = new StickerImageView(context);
        // Unboxes the Integer stored in onBindViewHolder.
        sticker.setImageResource((int) view.getTag());
        // WRAP_CONTENT with Gravity.CENTER lays the sticker at its drawable's size in the middle
        // of the frame.
        imageFrameLayout.addView(sticker, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The colour dialog tints the stickers it finds in this list, and the list is cleared in
        // MainActivity.onCreate.
        MainActivity.activeStickers.add(sticker);
        // The button becomes visible once the first sticker exists.
        openColorBalanceDialog.setVisibility(View.VISIBLE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
