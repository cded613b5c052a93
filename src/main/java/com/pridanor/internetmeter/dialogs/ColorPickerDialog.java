/*
 * Lets the user mix a color with red, green and blue seek bars, showing it live on a card and
 * reporting it to a ColorPickerListener. The three channels start from the given theme color and
 * are held in fields that the seek bar callback updates. currentColor builds the color from those
 * fields. The OK button passes the color to onConfirmed but does not dismiss the dialog itself;
 * the listener receives the dialog so it can do that.
 */
package com.pridanor.internetmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.pridanor.internetmeter.R;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private final ColorPickerListener listener;
    private int red, green, blue;
    private CardView cardView;

    public ColorPickerDialog(Activity activity, int themeColor, ColorPickerListener listener) {
        super(activity);
        this.listener = listener;
        red = Color.red(themeColor);
        green = Color.green(themeColor);
        blue = Color.blue(themeColor);
    }

    private int currentColor() {
        return Color.rgb(red, green, blue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);

        // cardView is found before the listeners are attached, because the setProgress calls below
        // can fire onProgressChanged, which paints the card.
        cardView = (CardView) findViewById(R.id.colorView);

        SeekBar redSeekBar = (SeekBar) findViewById(R.id.redSeekBar);
        SeekBar greenSeekBar = (SeekBar) findViewById(R.id.greenSeekBar);
        SeekBar blueSeekBar = (SeekBar) findViewById(R.id.blueSeekBar);

        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);

        // Progress is set after this listener is attached, so the preview callback may run during
        // setup with the starting color.
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);

        cardView.setCardBackgroundColor(Color.rgb(red, green, blue));

        Button okColorButton = (Button) findViewById(R.id.okColorButton);
        okColorButton.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        okColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmed(ColorPickerDialog.this, currentColor());
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three bars share this callback and are told apart by id. An unknown id leaves the
        // channels unchanged, but the card is still repainted and the listener still notified.
        switch (seekBar.getId()) {
            case R.id.redSeekBar:
                red = progress;
                break;
            case R.id.greenSeekBar:
                green = progress;
                break;
            case R.id.blueSeekBar:
                blue = progress;
                break;
        }
        int color = currentColor();
        cardView.setCardBackgroundColor(color);
        // Runs on every change, whether it comes from the user or from code, so the listener sees
        // each drag step.
        listener.onPreviewChanged(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onTrackingStarted(this, currentColor());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onTrackingStopped(this, currentColor());
    }


    /**
     * The callbacks have empty bodies, so a caller overrides only the ones it needs.
     */
    public static abstract class ColorPickerListener {

        public void onConfirmed(ColorPickerDialog dialog, int newColor) {
        }

        public void onTrackingStarted(ColorPickerDialog dialog, int currentColor) {
        }

        public void onTrackingStopped(ColorPickerDialog dialog, int currentColor) {
        }

        public void onPreviewChanged(int newColor) {
        }

    }

}
