package website.giffo.wreckmycarprank.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.knef.stickerview.StickerImageView;

import website.giffo.wreckmycarprank.MainActivity;
import website.giffo.wreckmycarprank.R;

/**
 * Dialog whose red, green and blue sliders tint every sticker on the photo, so that the damage
 * matches the photo's colours. A slider at 100 leaves its channel as it is.
 */
public class ColorBalanceDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    // THE BALANCE LAST SET, SHOWN AGAIN WHEN THE DIALOG REOPENS
    static int red = 100, green = 100, blue = 100;

    Context context;
    View view;
    SeekBar redSeekBar, greenSeekBar, blueSeekBar;


    //  SETTING UP THE DIALOG
    public void setup(Context context) {
        this.context = context;
    }


    //  CREATING DIALOG
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // setup is not called again when the system recreates this dialog
        context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With a null root the AlertDialog gives the view its parent, so the layout's own root
        // layout params are dropped.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_color_balance, null);

        redSeekBar = view.findViewById(R.id.red_seekbar);
        greenSeekBar = view.findViewById(R.id.green_seekbar);
        blueSeekBar = view.findViewById(R.id.blue_seekbar);

        // The progress is restored before the listeners are attached, so opening the dialog does
        // not retint the stickers.
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);

        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);

        builder.setView(view);
        return builder.create();
    }

    //  EACH MOVE OF A SLIDER TINTS ALL THE STICKERS
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three bars are read whichever one moved, because the matrix needs every channel.
        red = redSeekBar.getProgress();
        green = greenSeekBar.getProgress();
        blue = blueSeekBar.getProgress();

        ColorMatrix colorMatrix = new ColorMatrix();
        // Each channel is scaled by progress/100, and alpha is kept: red at 40 keeps 40% of red.
        colorMatrix.setScale(red / 100f, green / 100f, blue / 100f, 1);
        for (StickerImageView sticker : MainActivity.activeStickers) {
            // Stickers laid after the last move get no tint until a slider moves again.
            sticker.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
