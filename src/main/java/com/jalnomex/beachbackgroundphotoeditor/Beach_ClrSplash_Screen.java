/*
 * Runs a color-splash editing screen for the photo left in
 * Beach_SecondEditing_Screen.currentBitmap. It builds a desaturated copy and gives the drawing
 * view either the color or the gray version as its source, depending on the tool chosen. Three
 * tool buttons (original, erase, color) share the panelOpen flag, which opens and closes the
 * adjustment panel. Opening the panel through a tool changes the view's source bitmap, brush mode
 * and tint. Two seek bars drive brush size and tint opacity through onProgressChanged. Done writes
 * the view's work bitmap back to the same static field and returns RESULT_OK, while a confirmed
 * back press returns RESULT_CANCELED without touching it.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.drawing.AppUtils;
import yuku.ambilwarna.AmbilWarnaDialog;

public class Beach_ClrSplash_Screen extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    ImageView originalButton;
    /**
     * Same object as Beach_SecondEditing_Screen.currentBitmap when onCreate ran; the original tool
     * and a picker cancel make it the view's source.
     */
    static Bitmap originalBitmap;
    ImageView eraseButton;
    /**
     * Static and shared by every instance of this screen: onCreate replaces it, and onDestroy
     * clears it only while it still points at this screen's view.
     */
    static Beach_CustomClrSplashView splashView;
    /**
     * Desaturated copy of originalBitmap, built once in onCreate; the erase tool makes it the
     * view's source.
     */
    static Bitmap grayscaleBitmap;
    ImageView resetButton;
    SeekBar brushSizeBar;
    ImageView colorButton;
    ImageView doneButton;
    ImageView backButton;
    /**
     * Computed once when the class loads; clearTempDir creates and empties this directory.
     */
    static String tempDirPath = Environment.getExternalStorageDirectory().getPath() + "/initialdraw";
    static File tempDir;
    /**
     * Each tool that changes the view's state first points this at splashView and sets its mode to
     * 0.
     */
    Beach_CustomClrSplashView currentSplashView;
    TextView brushSizeText;
    TextView opacityText;
    TextView modeText;
    RelativeLayout colorAdjustLayout;
    LinearLayout opacityLayout;
    ImageView closeAdjustButton;
    /**
     * Starting color handed to the picker dialog.
     */
    int pickerColor = Color.YELLOW;
    /**
     * Alpha for the picked tint, limited to 0..140 by opacityBar's max; it starts at 40, so the
     * first tint is 40 of 255 alpha.
     */
    int opacity = 40;
    /**
     * Last color confirmed in the picker; its own alpha is replaced by opacity before it reaches
     * the view.
     */
    int pickedColor = Color.YELLOW;
    /**
     * True only after a picker OK; it decides whether moving the opacity bar re-tints the view.
     */
    boolean pickingColor = false;
    /**
     * This flag is static, but onCreate clears it, so each visit starts with the panel closed.
     */
    public static boolean panelOpen = false;
    static Beach_PaintBrushView magnifyingView;
    SeekBar opacityBar;

    /**
     * Shows a one-off how-to dialog at the end of onCreate. The window background is transparent,
     * so only the layout's own drawing shows, and dimAmount 0.7 darkens the screen behind it. The
     * close button dismisses it, and because it is cancelable the back key does too.
     */
    private void showInstructionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_instruction);
        ImageView btnClose = dialog.findViewById(R.id.btn_close);
        TextView inst_text = dialog.findViewById(R.id.inst_text);
        inst_text.setText("Drag your finger on image to apply color splash effect on image.");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        //now that the dialog is set up, it's time to show it
        dialog.show();

    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a saturation-0 color
     * matrix. Each pixel becomes a gray of its weighted luminance and keeps its alpha. The source
     * bitmap itself is not changed.
     */
    Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap BMP = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(BMP);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return BMP;
    }

    /**
     * Creates the directory if it is missing, then deletes each direct child; File.delete fails
     * quietly on a directory that is not empty. Any exception, including one raised when list()
     * returns null, is swallowed so the screen keeps loading.
     */
    void clearTempDir() {
        try {

            tempDir = new File(tempDirPath);

            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            if (tempDir.isDirectory()) {
                String[] children = tempDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(tempDir, children[i]).delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the picker at pickerColor. The color button passes false, so the picker offers no
     * alpha and the tint's alpha comes from the opacity bar instead.
     */
    void openColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(Beach_ClrSplash_Screen.this, pickerColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Setting the flag lets later opacity-bar moves re-tint the view with this color.
                pickingColor = true;
                pickedColor = color;
                // For example, an opaque red picked while opacity is 40 reaches the view as red at
                // alpha 40 of 255.
                int pickedColorOpacity = androidx.core.graphics.ColorUtils.setAlphaComponent(pickedColor, opacity);
                splashView.setOtherColor(pickedColorOpacity);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // Cancel falls back to the same state as the original tool button: brush mode on
                // originalBitmap, no tint, opacity row hidden.
                opacityLayout.setVisibility(View.GONE);
                pickingColor = false;
                currentSplashView = splashView;
                currentSplashView.mode = 0;
                originalButton.setImageResource(R.drawable.original_press);
                originalButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                eraseButton.setImageResource(R.drawable.erase_normal);
                eraseButton.setBackgroundColor(Color.TRANSPARENT);
                colorButton.setImageResource(R.drawable.color_normal);
                colorButton.setBackgroundColor(Color.TRANSPARENT);
                splashView.colorBitmap = originalBitmap;
                splashView.updateSourceBitmap();
                splashView.refreshPaint();
                splashView.brushMode = true;
                splashView.setOtherColor(Color.TRANSPARENT);
                modeText.setText("Brush");
            }
        });

        colorPickerDialog.show();

    }

    /**
     * Empties the temp directory and has the view rebuild its bitmaps. Zoom is set back to 1
     * before fitImage and the brush updates, so those work from an unzoomed scale.
     */
    void resetImage() {
        clearTempDir();
        splashView.setupBitmaps();
        splashView.zoom = 1;
        splashView.fitImage();
        splashView.updateBrushScale();
        splashView.updateBrush();
    }

    @Override
    public void onBackPressed() {
        // While the panel is showing, back only closes it and stays on this screen.
        if (colorAdjustLayout.getVisibility() == View.VISIBLE) {
            panelOpen = false;
            originalButton.setImageResource(R.drawable.original_normal);
            colorAdjustLayout.setVisibility(View.GONE);

        } else {
            // Otherwise back asks first. Yes returns RESULT_CANCELED with an empty intent and
            // finishes, leaving Beach_SecondEditing_Screen.currentBitmap as it was.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes button clicked
                            Intent returnIntent = new Intent();
                            setResult(Beach_Main_Screen.RESULT_CANCELED, returnIntent);
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // No button clicked
                            dialog.cancel();
                            break;
                    }
                }
            };

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage("Do you want to go back without edit image?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener);

            // An AlertDialog creates its message view and buttons only when shown, so the styling
            // below must come after show().
            AlertDialog alertDialog = alertDialogBuilder.show();
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            TextView btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            Typeface face = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            textView.setTextSize(18);
            btnNegative.setTextSize(16);
            btnPositive.setTextSize(16);
            textView.setTypeface(face);
            btnNegative.setTypeface(face);
            btnPositive.setTypeface(face);
            btnPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnNegative.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }


    @Override
    public void onClick(View view) {
        // Each of the three tool buttons acts as a toggle. With the panel closed, it opens the
        // panel and selects that tool. With the panel open, any of them closes it and resets the
        // icons without switching tools.
        switch (view.getId()) {
            case R.id.pcb_btncoriginal:
                // The original tool uses brush mode on the color bitmap, clears any tint and hides
                // the opacity row.
                if (panelOpen == false) {
                    panelOpen = true;
                    colorAdjustLayout.setVisibility(View.VISIBLE);
                    opacityLayout.setVisibility(View.GONE);
                    pickingColor = false;
                    currentSplashView = splashView;
                    currentSplashView.mode = 0;
                    originalButton.setImageResource(R.drawable.original_press);
                    originalButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                    eraseButton.setImageResource(R.drawable.erase_normal);
                    eraseButton.setBackgroundColor(Color.TRANSPARENT);
                    colorButton.setImageResource(R.drawable.color_normal);
                    colorButton.setBackgroundColor(Color.TRANSPARENT);
                    splashView.colorBitmap = originalBitmap;
                    splashView.updateSourceBitmap();
                    splashView.refreshPaint();
                    splashView.brushMode = true;
                    splashView.setOtherColor(Color.TRANSPARENT);
                    modeText.setText("Brush");
                } else {
                    // Closing leaves the view's source, brush mode and tint as they are; only the
                    // panel and icons change.
                    panelOpen = false;
                    originalButton.setImageResource(R.drawable.original_normal);
                    colorAdjustLayout.setVisibility(View.GONE);
                    colorButton.setImageResource(R.drawable.color_normal);
                    eraseButton.setImageResource(R.drawable.erase_normal);
                }
                break;
            case R.id.pcb_btncuttingreset:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                resetImage();

                                // When the value changes, setProgress fires onProgressChanged,
                                // which sets brushSize to (70 + 50) / zoom = 120 because
                                // resetImage just set zoom to 1. The next line then sets the
                                // preview ratio to progress over max, 70 / 150 ≈ 0.47.
                                brushSizeBar.setProgress(70);
                                magnifyingView.setShapeRadiusRatio(((float) brushSizeBar.getProgress() / (float) brushSizeBar.getMax()));

                                originalButton.setImageResource(R.drawable.original_press);
                                originalButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                                eraseButton.setImageResource(R.drawable.erase_normal);
                                eraseButton.setBackgroundColor(Color.TRANSPARENT);
                                colorButton.setImageResource(R.drawable.color_normal);
                                colorButton.setBackgroundColor(Color.TRANSPARENT);
                                modeText.setText("Brush");
                                brushSizeText.setText(AppUtils.percentOf(brushSizeBar.getProgress(), brushSizeBar.getMax()) + "%");


                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked
                                dialog.cancel();

                                break;
                        }
                    }
                };
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setMessage("Do you want to reset image?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);

                 final AlertDialog alertDialog = alertDialogBuilder.show();
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                TextView btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                TextView btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                Typeface face = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                textView.setTextSize(18);
                btnNegative.setTextSize(16);
                btnPositive.setTextSize(16);
                textView.setTypeface(face);
                btnNegative.setTypeface(face);
                btnPositive.setTypeface(face);
                btnPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnNegative.setTextColor(getResources().getColor(R.color.colorPrimary));

                break;
            case R.id.pcb_btnccolor:
                // The color tool shows the opacity row and opens the picker. It leaves the view's
                // source and brush mode as they were, and the tint changes only when the picker
                // returns OK.
                if (panelOpen == false) {
                    panelOpen = true;
                    colorAdjustLayout.setVisibility(View.VISIBLE);
                    opacityLayout.setVisibility(View.VISIBLE);
                    originalButton.setImageResource(R.drawable.original_normal);
                    originalButton.setBackgroundColor(Color.TRANSPARENT);
                    eraseButton.setImageResource(R.drawable.erase_normal);
                    eraseButton.setBackgroundColor(Color.TRANSPARENT);
                    colorButton.setImageResource(R.drawable.color_press);
                    colorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                    openColorPicker(false);
                    modeText.setText("Brush");
                } else {
                    panelOpen = false;
                    originalButton.setImageResource(R.drawable.original_normal);
                    colorAdjustLayout.setVisibility(View.GONE);
                    colorButton.setImageResource(R.drawable.color_normal);
                    eraseButton.setImageResource(R.drawable.erase_normal);
                }
                break;
            case R.id.pcb_btncerase:
                // The erase tool makes the gray copy the source with brushMode off and clears any
                // tint.
                if (panelOpen == false) {
                    panelOpen = true;
                    colorAdjustLayout.setVisibility(View.VISIBLE);
                    opacityLayout.setVisibility(View.GONE);
                    pickingColor = false;
                    currentSplashView = splashView;
                    currentSplashView.mode = 0;
                    originalButton.setImageResource(R.drawable.original_normal);
                    originalButton.setBackgroundColor(Color.TRANSPARENT);
                    eraseButton.setImageResource(R.drawable.erase_press);
                    eraseButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                    colorButton.setImageResource(R.drawable.color_normal);
                    colorButton.setBackgroundColor(Color.TRANSPARENT);
                    splashView.colorBitmap = grayscaleBitmap;
                    splashView.updateSourceBitmap();
                    splashView.refreshPaint();
                    splashView.brushMode = false;
                    splashView.setOtherColor(Color.TRANSPARENT);
                    modeText.setText("Erase");
                } else {
                    panelOpen = false;
                    originalButton.setImageResource(R.drawable.original_normal);
                    colorAdjustLayout.setVisibility(View.GONE);
                    colorButton.setImageResource(R.drawable.color_normal);
                    eraseButton.setImageResource(R.drawable.erase_normal);
                }
                break;

            case R.id.pcb_btncsplashdone:
                // Hands the view's work bitmap back through the static field that onCreate read,
                // then returns RESULT_OK.
                Beach_SecondEditing_Screen.currentBitmap = splashView.workBitmap;
                Intent intent = new Intent();
                setResult(Beach_Main_Screen.RESULT_OK, intent);
                finish();
                break;
            case R.id.pcb_btncsplashback:
                onBackPressed();

                break;

            case R.id.pbc_closeadjust:
                // Closes the panel but keeps the current tool's state in the view.
                panelOpen = false;
                originalButton.setImageResource(R.drawable.original_normal);
                colorAdjustLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_clrsplash_screen);
        // Each visit starts with the tool panel closed, whatever the last visit left open.
        panelOpen = false;
        new AppUtils(this);
        // The view is looked up first because later lines read its brushSize and call setupBitmaps
        // on it.
        splashView = findViewById(R.id.pcb_drawingImageView);

        // Taken by reference from the previous screen; it must already be set, because toGrayscale
        // dereferences it two lines below.
        originalBitmap = Beach_SecondEditing_Screen.currentBitmap;

        originalButton = findViewById(R.id.pcb_btncoriginal);
        grayscaleBitmap = toGrayscale(originalBitmap);
        eraseButton = findViewById(R.id.pcb_btncerase);
        resetButton = findViewById(R.id.pcb_btncuttingreset);
        brushSizeBar = findViewById(R.id.pcb_seekbrushsize);
        colorButton = findViewById(R.id.pcb_btnccolor);
        doneButton = findViewById(R.id.pcb_btncsplashdone);
        backButton = findViewById(R.id.pcb_btncsplashback);
        modeText = findViewById(R.id.pcb_splashtxt);
        colorAdjustLayout = findViewById(R.id.pcb_coloradjustlay);
        opacityLayout = findViewById(R.id.pcb_coloropacityview);
        closeAdjustButton = findViewById(R.id.pbc_closeadjust);
        brushSizeText = findViewById(R.id.pcb_brushsize_sb_txt);
        opacityText = findViewById(R.id.pcb_coloropacity_sb_txt);
        opacityBar = findViewById(R.id.pcb_seekcoloropacity);
        // The max is set before the progress so the start value is checked against 140 rather than
        // the default 100.
        opacityBar.setMax(140);

        opacityBar.setProgress(opacity);
        magnifyingView = findViewById(R.id.pcb_magnifyingView);
        // Without this max the initial brush progress would be clamped to 100; here it is clamped
        // to 0..150. The ratio below is progress over max, for example 70 / 150 ≈ 0.47.
        brushSizeBar.setMax(150);

        brushSizeBar.setProgress((int) splashView.brushSize);
        magnifyingView.setShapeRadiusRatio(((float) brushSizeBar.getProgress() / (float) brushSizeBar.getMax()));

        // Listeners are attached only after the initial setProgress calls, so those starting
        // values do not run onProgressChanged.
        originalButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        // No case in onClick matches this panel's id, so clicks on it do nothing. Being clickable,
        // though, it takes touches that would otherwise reach the views beneath it.
        colorAdjustLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeAdjustButton.setOnClickListener(this);
        brushSizeBar.setOnSeekBarChangeListener(this);
        opacityBar.setOnSeekBarChangeListener(this);

        // The temp directory is emptied before the view sets up its bitmaps, in the same order
        // resetImage uses.
        clearTempDir();

        splashView.setupBitmaps();


        showInstructionDialog();
        // The labels are filled here because onProgressChanged did not run for the initial values.
        brushSizeText.setText(AppUtils.percentOf(brushSizeBar.getProgress(), brushSizeBar.getMax()) + "%");
        opacityText.setText(AppUtils.percentOf(opacityBar.getProgress(), opacityBar.getMax()) + "%");


    }


    @Override
    protected void onDestroy() {
        // The static views would keep this finished screen and its bitmaps alive. A newer visit may
        // already have set its own, and those stay.
        if (splashView == findViewById(R.id.pcb_drawingImageView)) {
            splashView = null;
            magnifyingView = null;
            grayscaleBitmap = null;
        }
        super.onDestroy();
    }

    static int lastValue;



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.pcb_seekbrushsize:
                // The preview is drawn filled and fully opaque while the brush size is being
                // changed.
                magnifyingView.filled = true;
                magnifyingView.brushShape.setFillAlpha(255);
                // brush size is offset by 50 and scaled by the current zoom level
                magnifyingView.setShapeRadiusRatio((seekBar.getProgress() + 50) / splashView.zoom);
                magnifyingView.invalidate();
                // Progress 70 gives size 120 at zoom 1 and 60 at zoom 2, so a higher zoom yields a
                // smaller value for the same bar position.
                splashView.brushSize = (seekBar.getProgress() + 50) / splashView.zoom;
                splashView.updateBrush();
                brushSizeText.setText(AppUtils.percentOf(brushSizeBar.getProgress(), brushSizeBar.getMax()) + "%");

                break;
            case R.id.pcb_seekcoloropacity:
                // Opacity is stored even with no tint picked, so the next picker OK uses it.
                opacity = progress;
                opacityText.setText(AppUtils.percentOf(opacityBar.getProgress(), opacityBar.getMax()) + "%");
                // The view is re-tinted only after a picker OK; in the original or erase tool, or
                // after a cancel, the tint stays transparent.
                if (pickingColor == true) {
                    int pickedColorOpacity = androidx.core.graphics.ColorUtils.setAlphaComponent(pickedColor, opacity);
                    splashView.setOtherColor(pickedColorOpacity);
                }
                break;
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; all the work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
