/*
 * Lets the user place a cut-out photo over a background and decorate it, then passes a flattened
 * snapshot to the second editing screen. The foreground starts as
 * Beach_EraseImg_Screen.currentBitmap. Erase, cut and background choices run in other screens
 * launched for a result, and their bitmaps come back through those screens' static fields rather
 * than the intent; the one exception is a chosen background's file path. Toolbar taps all reach
 * one onClick switch, which opens or closes the edit, adjust or sticker panel or the text dialog
 * and resets the other panels. Image stickers share one StickerView, while each text sticker is
 * its own TextStickerView added to canvasLayout and tracked in textStickers; the color slider,
 * font list and text dialog all act on the static selectedText. Done hides the handles, captures
 * canvasLayout into savedBitmap and finishes.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.beachbackgroundphotoeditor.ImageStickerClass.StickerView;
import com.jalnomex.beachbackgroundphotoeditor.Library.ColorSlider;
import com.jalnomex.beachbackgroundphotoeditor.Text_sticker.ResizeTextView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.drawing.AppUtils;
import app.drawing.FilterFactory;
import sticker.DrawableSticker;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import touch.CellTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as click listener for every toolbar button and the canvas, switching on view id, and as
 * change listener for the four seek bars. A new button or bar must be registered in onCreate and
 * given a case here.
 */
public class Beach_FirstEditing_Screen extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * True while the adjust panel is open. The adjust button reads it to decide whether a tap
     * opens or closes the panel, and the other panel actions set it false.
     */
    public boolean adjustVisible;
    public static ImageView adjustButton;
    public static LinearLayout adjustLayout;
    /**
     * Set true just before each startActivityForResult in onClick and set false again on RESULT_OK
     * or RESULT_CANCELED; any other result code leaves it true.
     */
    public static boolean awaitingResult;
    /**
     * The foreground bitmap. Flip and the erase and cut results replace it, while applyAdjustments
     * filters it into adjustedBitmap without reassigning it. Each adjustment therefore starts
     * again from this unfiltered image, and a later flip shows it unadjusted.
     */
    public static Bitmap mainBitmap;
    /**
     * Filled by captureCanvas on Done, just before the second editing screen is started and this
     * one finishes.
     */
    public static Bitmap savedBitmap;
    /**
     * The text sticker that the color slider, font list and text dialog act on. It is set when a
     * sticker is added or tapped, and it is null before the first one and after onDestroy.
     */
    public static TextStickerView selectedText;
    public static boolean resultPending;

    public static ImageView textButton;
    public static LinearLayout fontLayout;

    public static StickerView stickerView;
    ImageView backButton;
    LinearLayout editLayout;
    ImageView editButton;
    RelativeLayout canvasLayout;
    RelativeLayout mainContainer;
    ImageView mainImage;
    ImageView backgroundImage;
    boolean editVisible = false;
    ImageView flipButton;
    ImageView doneButton;
    ImageView cutButton;

    ImageView eraseButton;
    ImageView backgroundButton;
    Bitmap backgroundBitmap;
    ImageView stickerButton;

    LinearLayout stickerLayout;
    SeekBar opacitySeekBar;
    SeekBar brightnessSeekBar;

    RecyclerView stickerList;
    StickerAdapter stickerAdapter;

    TextView opacityText;
    TextView brightnessText;
    TextView contrastText;
    TextView saturationText;


    /**
     * Alpha for mainImage in the 0 to 255 range of View.setAlpha(int), matching the opacity bar's
     * max of 255; 255 is fully opaque.
     */
    int opacity = 255;
    FontAdapter fontAdapter;
    int mode = 1;
    RecyclerView fontList;
    /**
     * Font row highlighted by FontAdapter; -1 highlights none. It is copied from a sticker's
     * fontStyle when the sticker is added or tapped, and set by a tap on a font row.
     */
    int selectedFontIndex = -1;


    SeekBar contrastSeekBar;
    SeekBar saturationSeekBar;
    ColorSlider colorSlider;

    ArrayList<String> stickerPaths = new ArrayList<String>();
    ArrayList<String> stickerNames = new ArrayList<String>();

    /**
     * Color ints parsed once in onCreate from R.array.colorcode. The slider shows them, and
     * updateTextSticker uses a sticker's colorPosition as an index into this array when it
     * recolors the sticker.
     */
    int[] colorCodes;
    boolean stickerVisible = false;


    public boolean editingText = false;
    int selectedStickerIndex = -1;

    Handler handler = new Handler();
    Runnable hideRunnable;
    int delayMs = 500;
    boolean pendingInit = false;
    ArrayList<Typeface> fonts = new ArrayList<Typeface>();
    /**
     * Together with lastClickTime, debounces the Done button. The first tap passes because
     * hasClicked is false, and later taps within 1000 ms of the last accepted one are dropped.
     */
    private boolean hasClicked = false;
    private long lastClickTime = 0;
    private ArrayList<StickerView> stickers;
    /**
     * Every text sticker that addTextSticker placed, in order. updateTextSticker searches it by id
     * and Done scans it for placeholder text; a sticker removed with its close button leaves the
     * layout but stays in this list.
     */
    private ArrayList<TextStickerView> textStickers;
    /**
     * One GPUImage reused for every adjustment; applyAdjustments replaces its filter each time
     * before rendering.
     */
    private GPUImage imageProcessor;
    private int contrastValue = 50;
    private int brightnessValue = 50;
    private int saturationValue = 50;
    private int screenHeight;
    private int screenWidth;


    /**
     * Slider callback that stores both the color and its index on the selected sticker. The index
     * lets the slider reselect that entry when the sticker is tapped again. With no sticker
     * selected, a pick does nothing.
     */
    private ColorSlider.ColorListener colorListener = new ColorSlider.ColorListener() {

        @Override
        public void onColorSelected(int position, int color) {
            if (Beach_FirstEditing_Screen.selectedText != null) {
                Beach_FirstEditing_Screen.selectedText.setColorText(color);
                Beach_FirstEditing_Screen.selectedText.setColorposition(position);
            }


        }
    };

    /**
     * Written by the adjustment worker thread and read by the dialog's dismiss listener; null
     * marks a failed run.
     */
    Bitmap adjustedBitmap;

    private void applyAdjustments() {
        // Adjustments run on a worker thread behind a modal, non-cancelable progress dialog. The
        // worker dismisses the dialog, and the dismiss listener then shows adjustedBitmap on the
        // UI thread. If filtering throws or runs out of memory, the dialog is still dismissed, the
        // shown image stays and a toast says the adjustment failed.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "loading....", true);
        dialog.setCancelable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All three filters are built fresh on each call from the bars' current
                    // positions. So one release of any bar reapplies contrast, brightness and
                    // saturation together to the unfiltered mainBitmap.
                    GPUImageFilter contrastFilter = FilterFactory.createFilter(Beach_FirstEditing_Screen.this, FilterFactory.FilterType.CONTRAST);
                    GPUImageFilter brightnessFilter = FilterFactory.createFilter(Beach_FirstEditing_Screen.this, FilterFactory.FilterType.BRIGHTNESS);
                    GPUImageFilter saturationFilter = FilterFactory.createFilter(Beach_FirstEditing_Screen.this, FilterFactory.FilterType.SATURATION);

                    // Brightness is capped at 80 percent.
                    int brightnessPercent = AppUtils.percentOf(brightnessSeekBar.getProgress(), brightnessSeekBar.getMax());
                    // For example, a computed 95 is sent to the brightness filter as 80, while the
                    // brightness label still shows 95% because onProgressChanged uses the uncapped
                    // value.
                    if (brightnessPercent >= 80) {
                        brightnessPercent = 80;
                    }
                    new FilterFactory.FilterAdjuster(contrastFilter).adjust(AppUtils.percentOf(contrastSeekBar.getProgress(), contrastSeekBar.getMax()));
                    new FilterFactory.FilterAdjuster(brightnessFilter).adjust(brightnessPercent);
                    new FilterFactory.FilterAdjuster(saturationFilter).adjust(AppUtils.percentOf(saturationSeekBar.getProgress(), saturationSeekBar.getMax()));


                    // The group runs its filters in the order added: contrast first, then
                    // brightness, then saturation.
                    GPUImageFilterGroup filterChain = new GPUImageFilterGroup();
                    filterChain.addFilter(contrastFilter);
                    filterChain.addFilter(brightnessFilter);
                    filterChain.addFilter(saturationFilter);

                    imageProcessor.setFilter(filterChain);
                    imageProcessor.requestRender();
                    // The filtered result goes only to adjustedBitmap; mainBitmap is not
                    // reassigned.
                    adjustedBitmap = imageProcessor.getBitmapWithFilterApplied(mainBitmap);

                } catch (Exception | OutOfMemoryError e) {
                    adjustedBitmap = null;
                }
                dialog.dismiss();
            }
        });
        thread.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adjustedBitmap != null) {
                    mainImage.setImageBitmap(adjustedBitmap);
                } else {
                    Toast.makeText(Beach_FirstEditing_Screen.this, "Adjustment failed. Try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Called by a text sticker's edit button. Setting editingText first makes showTextDialog
     * prefill the selected sticker's text and send the result to updateTextSticker instead of
     * making a new sticker.
     */
    private void openTextEditor() {
        editingText = true;
        showTextDialog(Beach_FirstEditing_Screen.this);
    }

    /**
     * Mirrors left to right with an x scale of -1, returning a bitmap of the same size with
     * filtering on. A pixel in column 0 ends up in column width-1.
     */
    public static Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

    }

    /**
     * Rebuilds stickerPaths from the files in the folder; a missing folder leaves it empty. The
     * adapter holds the same list object, so it must be told after a refill.
     */
    private void loadStickerList(String dirPath) {
        stickerNames.clear();
        stickerPaths.clear();
        File f = new File(dirPath);
        File[] files = f.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                stickerPaths.add(file.getAbsolutePath());
            }
        }

        // Lexicographic order of full paths, compared character by character. For example,
        // ".../10.png" comes before ".../2.png" because '1' sorts below '2'.
        Collections.sort(stickerPaths, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return first.compareTo(second);
            }
        });

    }

    /**
     * Any failure is swallowed and the call becomes a no-op. One example is a NullPointerException
     * when no view has focus and getCurrentFocus returns null.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

    }

    /**
     * Creates a text sticker, makes it selectedText and gives it the next id. Only non-empty text
     * is placed: the sticker is added to canvasLayout and textStickers, styled black with color
     * index 37 and no font, and shown with the font panel. An empty string builds the view but
     * never adds it; showTextDialog, the caller, refuses empty input.
     */
    private void addTextSticker(String text) {
        final TextStickerView sticker = selectedText = new TextStickerView(this);
        // idCounter starts at -1, so the first sticker's id is 0, the next 1, and so on.
        // updateTextSticker finds stickers by this id and clearStickerSelection looks them up by
        // it.
        this.idCounter++;
        sticker.setColorText(Color.WHITE);
        sticker.setId(this.idCounter);
        // Tag 2 is read back as contentType on touch-down, where it makes the close button
        // visible.
        sticker.setnum(2);
        sticker.setstring(""
                + "Double Tap To Enter Text");
        if (!text.equalsIgnoreCase("")) {
            if (!text.equals("")) {
                sticker.setstring(text);
                sticker.setColorText(Color.BLACK);
                sticker.setColorposition(37);
                sticker.setfontstyleposition(-1);
            }
            // Hides the handles on the existing text stickers and the image stickers' border and
            // icons, so only the new sticker looks selected while the font panel opens.
            clearStickerSelection();
            this.fontLayout.setVisibility(View.VISIBLE);
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
            sticker.setfontstyleposition(-1);
            sticker.setColorposition(37);
            // Adding the sticker to canvasLayout puts it in the Done snapshot and makes
            // canvasLayout its parent for dragging, rotating and removal.
            this.canvasLayout.addView(sticker);
            this.textStickers.add(sticker);


            // The slider and font list now show the new sticker's settings; with font index -1, no
            // row is highlighted. fontAdapter stays null if font loading in onCreate threw first,
            // hence the check.
            this.colorSlider.setSelection(selectedText.getColorposition());
            this.selectedFontIndex = selectedText.getfontstyleposition();
            RecyclerView.Adapter adapter = this.fontAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }


            // A tap on the sticker runs this listener; the touch listener also triggers it on
            // every touch-down via performClick. It makes the sticker selectedText, raises it
            // above the other children, shows the font panel with its font and color, and closes
            // the sticker, edit and adjust panels.
            sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Beach_FirstEditing_Screen.selectedText = sticker;
                    sticker.bringToFront();
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    fontLayout.setVisibility(View.VISIBLE);
                    textButton.setImageResource(R.drawable.text_press);
                    clearStickerSelection();
                    selectedFontIndex = selectedText.getfontstyleposition();
                    fontAdapter.notifyDataSetChanged();
                    // Only a real font index is scrolled to; -1 means the default typeface.
                    if (selectedFontIndex > -1) {
                        fontList.scrollToPosition(selectedFontIndex);
                    }
                    colorSlider.setSelection(selectedText.getColorposition());
                    stickerLayout.setVisibility(View.GONE);
                    stickerButton.setImageResource(R.drawable.stickers_normal);
                    stickerButton.setBackgroundColor(0);
                    editButton.setImageResource(R.drawable.edit_normal);
                    editLayout.setVisibility(View.GONE);
                    adjustVisible = false;
                    adjustLayout.setVisibility(View.GONE);
                    adjustButton.setImageResource(R.drawable.adjust_normal);

                }
            });


        }
    }

    private int idCounter = -1;


    /**
     * Finds the entry in textStickers whose id matches selectedText and sets its text. It then
     * recolors the entry from colorCodes at its stored colorPosition and, if its fontStyle is 0 or
     * more, reapplies that font from fonts. Example: a sticker with colorPosition 3 and fontStyle
     * 1 is redrawn in colorCodes[3] with fonts.get(1). Clears editingText on the way out.
     */
    public void updateTextSticker(String text) {
        int id = Beach_FirstEditing_Screen.selectedText.getId();
        int i = 0;
        while (true) {
            if (i <= this.textStickers.size()) {
                if (id == ((TextStickerView) this.textStickers.get(i)).getId()) {
                    selectedText = (TextStickerView) this.textStickers.get(i);
                    selectedText.setstring(text);
                    selectedText.setColorposition(selectedText.getColorposition());
                    // Recoloring from the stored index reapplies the last slider choice after the
                    // text changes.
                    selectedText.setColorText(this.colorCodes[selectedText.getColorposition()]);
                    selectedText.setfontstyleposition(selectedText.getfontstyleposition());
                    // A negative fontStyle, -1 for no chosen font, keeps the current typeface and
                    // skips fonts.get.
                    if (selectedText.getfontstyleposition() < 0) {
                        break;
                    }

                    TextStickerView textStickerView = selectedText;
                    textStickerView.textView.setTypeface((Typeface) this.fonts.get(textStickerView.getfontstyleposition()));
                    break;
                } else {
                    i++;
                }
            } else {
                break;
            }
        }
        this.editingText = false;
    }

    /**
     * Shows the add-or-edit text dialog. Back and outside taps cannot cancel it, so it ends only
     * through Add with non-empty text or through the close icon. editingText decides whether Add
     * edits selectedText or creates a new sticker.
     */
    public void showTextDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_text);
        final ImageView text_ADD = (ImageView) dialog.findViewById(R.id.text_ADD);
        final EditText input = (EditText) dialog.findViewById(R.id.EditText_Custom);
        input.requestFocus();
        // Value 4 is SOFT_INPUT_STATE_VISIBLE, so the keyboard opens with the dialog on the
        // focused input.
        dialog.getWindow().setSoftInputMode(4);
        ImageView text_close = (ImageView) dialog.findViewById(R.id.text_close);

        // In edit mode the field starts with the sticker's current text and the cursor at its end.
        if (Beach_FirstEditing_Screen.this.editingText) {
            input.setText(Beach_FirstEditing_Screen.selectedText.getstring().toString());
            input.setSelection(Beach_FirstEditing_Screen.selectedText.getstring().toString().length());
        }
        text_ADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the empty string is refused, with a toast and the dialog left open; a
                // single space is accepted as text.
                if (!input.getText().toString().equalsIgnoreCase("")) {
                    dialog.dismiss();
                    if (!Beach_FirstEditing_Screen.this.editingText) {
                        Beach_FirstEditing_Screen.this.addTextSticker(input.getText().toString());
                        return;
                    }
                    // Cleared before updating so the next dialog opens in add mode.
                    Beach_FirstEditing_Screen.this.editingText = false;
                    Beach_FirstEditing_Screen.this.updateTextSticker(input.getText().toString());
                } else {
                    Toast.makeText(Beach_FirstEditing_Screen.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing resets editingText too, so an edit begun from a sticker and then
                // abandoned does not turn the next Add into an update.
                Beach_FirstEditing_Screen.this.editingText = false;
                Beach_FirstEditing_Screen.textButton.setImageResource(R.drawable.text_normal);
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dims the screen behind the dialog by 70 percent.
        params.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Request codes match the launches in onClick: 302 is erase, 303 freehand cut and 304
     * background. New bitmaps come from the other screens' static fields, and awaitingResult is
     * cleared on OK or cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 302) {


            if (RESULT_OK == resultCode) {
                // The erase result is read from that screen's static currentBitmap rather than
                // from data, and it replaces mainBitmap outright.
                mainBitmap = Beach_EraseImg_Screen.currentBitmap;
                if (mode == 1) {
                    mainImage.setImageBitmap(mainBitmap);
                } else {
                    mainImage.setImageBitmap(mainBitmap);
                }
                awaitingResult = false;
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }

        }

        if (requestCode == 303) {
            if (RESULT_OK == resultCode) {
                // The cut result is read the same way, from the cut screen's static resultBitmap.
                mainBitmap = Beach_FreeHandCut_Screen.resultBitmap;
                if (mode == 1) {
                    mainImage.setImageBitmap(mainBitmap);
                } else {
                    mainImage.setImageBitmap(mainBitmap);
                }
                awaitingResult = false;
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        if (requestCode == 304) {
            if (RESULT_OK == resultCode) {
                // The background screen's static cropPending tells which kind of result arrived.
                // When it is false, the file named by the "bg_path" extra is decoded and stretched
                // with FIT_XY; if decoding fails, decodeFile returns null and the background is
                // cleared. When it is true, the crop screen's static croppedBitmap is shown with
                // CENTER_CROP and the flag is reset, so the next plain pick is read from the
                // intent again.
                if (!Beach_Background_Screen.cropPending) {
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backgroundBitmap = BitmapFactory.decodeFile(data.getStringExtra("bg_path"));
                    backgroundImage.setImageBitmap(backgroundBitmap);
                    awaitingResult = false;
                } else {
                    backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Beach_Background_Screen.cropPending = false;
                    backgroundImage.setImageBitmap(Beach_Crop_Screen.croppedBitmap);
                    awaitingResult = false;
                }
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        if (requestCode == 305) {
            if (RESULT_OK == resultCode) {
                awaitingResult = false;
                resultPending = false;
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
                resultPending = false;
            }
        }
    }

    /**
     * Back first closes whichever of the four panels is open. Only when none is open does it ask
     * before discarding the work; text sticker handles are hidden in both cases.
     */
    @Override
    public void onBackPressed() {
        clearStickerSelection();
        if (editLayout.getVisibility() == View.VISIBLE || stickerLayout.getVisibility() == View.VISIBLE || fontLayout.getVisibility() == View.VISIBLE || adjustLayout.getVisibility() == View.VISIBLE) {
            editVisible = false;
            editLayout.setVisibility(View.GONE);
            editButton.setImageResource(R.drawable.edit_normal);
            stickerVisible = false;

            stickerLayout.setVisibility(View.GONE);
            stickerButton.setImageResource(R.drawable.stickers_normal);

            fontLayout.setVisibility(View.GONE);
            textButton.setImageResource(R.drawable.text_normal);


            adjustVisible = false;
            adjustLayout.setVisibility(View.GONE);
            adjustButton.setImageResource(R.drawable.adjust_normal);


        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Finishing here sends nothing onward, so the canvas is lost.
                            Beach_FirstEditing_Screen.this.finish();
                            return;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            return;
                        default:
                            return;
                    }
                }
            };
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("Are you sure to discard currently work ?").setPositiveButton("YES", dialogClickListener).setNegativeButton("NO", dialogClickListener).show();
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            // These buttons exist only after show(), which is why they are styled here.
            TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The typeface is loaded from assets again each time the prompt is shown.
            Typeface face = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            messageText.setTextSize(18.0f);
            negativeButton.setTextSize(16.0f);
            positiveButton.setTextSize(16.0f);
            messageText.setTypeface(face);
            negativeButton.setTypeface(face);
            positiveButton.setTypeface(face);
            positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }


    /**
     * All toolbar buttons and the canvas itself land here. The panel buttons follow one pattern:
     * hide the text sticker handles and the keyboard, close the other panels and reset their
     * icons, then toggle their own panel by its boolean. Erase, cut and background instead launch
     * another screen for a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnimgeditback:
                onBackPressed();

                return;
            case R.id.btnimgedit:
                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);
                clearStickerSelection();
                fontLayout.setVisibility(View.GONE);
                textButton.setImageResource(R.drawable.text_normal);
                if (Beach_FirstEditing_Screen.selectedText != null) {
                    ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(Beach_FirstEditing_Screen.selectedText.getWindowToken(), 0);
                }

                textButton.setBackgroundColor(0);
                textButton.setImageResource(R.drawable.text_normal);

                stickerVisible = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_normal);
                stickerButton.setBackgroundColor(0);

                adjustVisible = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_normal);
                adjustButton.setBackgroundColor(0);

                // A second tap on the edit button closes the panel it opened.
                if (!editVisible) {
                    editVisible = true;
                    editLayout.setVisibility(View.VISIBLE);
                    editButton.setImageResource(R.drawable.edit_press);
                    editButton.setBackgroundColor(this.getResources().getColor(R.color.whole_presscolor));
                } else {
                    editVisible = false;
                    editLayout.setVisibility(View.GONE);
                    editButton.setImageResource(R.drawable.edit_normal);
                    editButton.setBackgroundColor(0);
                }
                return;
            case R.id.btnimgediterase:
                Intent eraseIntent = new Intent(this, Beach_EraseImg_Screen.class);
                Beach_FirstEditing_Screen.awaitingResult = true;
                startActivityForResult(eraseIntent, 302);
                return;
            case R.id.btnimgeditcut:
                Intent cutIntent = new Intent(this, Beach_FreeHandCut_Screen.class);
                Beach_FirstEditing_Screen.awaitingResult = true;
                startActivityForResult(cutIntent, 303);
                return;
            // The flipped bitmap replaces mainBitmap and is shown as is, so an adjustment visible
            // before the flip is not carried over.
            case R.id.btnimgeditflip:
                mainBitmap = flipBitmap(mainBitmap);
                mainImage.setImageBitmap(mainBitmap);
                return;
            case R.id.btnimgeditdone:
                // Ignore repeated taps within one second.
                if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000 && this.hasClicked) {
                    return;
                }
                // Example: a tap accepted at 0 ms; a tap at 600 ms is dropped, and one at 1200 ms
                // passes.
                this.lastClickTime = SystemClock.elapsedRealtime();
                this.hasClicked = true;
                fontLayout.setVisibility(View.GONE);


                textButton.setImageResource(R.drawable.text_normal);
                if (selectedText != null) {
                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(selectedText.getWindowToken(), 0);
                }

                clearStickerSelection();
                Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
                // Placeholder text on any sticker the user never filled in is replaced by a space,
                // so it does not appear in the snapshot; the match ignores case.
                for (int i = 0; i < this.textStickers.size(); i++) {
                    if (this.textStickers.get(i).getstring().equalsIgnoreCase("Double Tap To Enter Text")) {
                        this.textStickers.get(i).setstring(" ");
                    }
                }
                // The image stickers' border and icons are hidden before capture so they are not
                // drawn into savedBitmap.
                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);
                // The snapshot is taken before the next screen starts, and finish() removes this
                // screen, so back from the next screen does not return here.
                savedBitmap = captureCanvas();
                startActivity(new Intent(this, Beach_SecondEditing_Screen.class));
                finish();
                return;
            case R.id.btnimgadjust:
                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);
                clearStickerSelection();
                fontLayout.setVisibility(View.GONE);
                textButton.setImageResource(R.drawable.text_normal);
                if (Beach_FirstEditing_Screen.selectedText != null) {
                    ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(Beach_FirstEditing_Screen.selectedText.getWindowToken(), 0);
                }

                textButton.setBackgroundColor(0);
                textButton.setImageResource(R.drawable.text_normal);

                editVisible = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_normal);
                editButton.setBackgroundColor(0);

                stickerVisible = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_normal);
                stickerButton.setBackgroundColor(0);

                if (!adjustVisible) {
                    adjustVisible = true;
                    adjustLayout.setVisibility(View.VISIBLE);
                    adjustButton.setImageResource(R.drawable.adjust_press);
                    adjustButton.setBackgroundColor(this.getResources().getColor(R.color.whole_presscolor));
                } else {
                    adjustVisible = false;
                    adjustLayout.setVisibility(View.GONE);
                    adjustButton.setImageResource(R.drawable.adjust_normal);
                    adjustButton.setBackgroundColor(0);
                }

                return;
            case R.id.btnimgbackgroung:
                clearStickerSelection();
                fontLayout.setVisibility(View.GONE);
                textButton.setImageResource(R.drawable.text_normal);
                if (Beach_FirstEditing_Screen.selectedText != null) {
                    ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(Beach_FirstEditing_Screen.selectedText.getWindowToken(), 0);
                }

                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);
                textButton.setImageResource(R.drawable.text_normal);

                editVisible = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_normal);
                editButton.setBackgroundColor(0);

                adjustVisible = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_normal);
                adjustButton.setBackgroundColor(0);

                stickerVisible = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_normal);
                stickerButton.setBackgroundColor(0);

                // Launches with code 304 and then shows a loaded interstitial over it;
                // showInterstitial does nothing if none is loaded.
                Intent i = new Intent(this, Beach_Background_Screen.class);
                Beach_FirstEditing_Screen.awaitingResult = true;
                startActivityForResult(i, 304);
                showInterstitial();
                return;
            // The button held in textButton. It closes the other panels, marks itself pressed and
            // opens the text dialog, which adds a new sticker unless editingText is still true.
            case R.id.btnimgcolor:
                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);

                editVisible = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_normal);
                editButton.setBackgroundColor(0);

                adjustVisible = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_normal);
                adjustButton.setBackgroundColor(0);

                stickerVisible = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_normal);
                stickerButton.setBackgroundColor(0);


                fontLayout.setVisibility(View.GONE);
                textButton.setImageResource(R.drawable.text_normal);

                textButton.setImageResource(R.drawable.text_press);
                textButton.setBackgroundColor(this.getResources().getColor(R.color.whole_presscolor));

                showTextDialog(this);
                return;
            case R.id.btnimgsticker:
                clearStickerSelection();
                fontLayout.setVisibility(View.GONE);
                textButton.setImageResource(R.drawable.text_normal);
                if (Beach_FirstEditing_Screen.selectedText != null) {
                    ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(Beach_FirstEditing_Screen.selectedText.getWindowToken(), 0);
                    clearStickerSelection();
                }


                textButton.setImageResource(R.drawable.text_normal);
                textButton.setBackgroundColor(0);

                editVisible = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_normal);
                editButton.setBackgroundColor(0);

                adjustVisible = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_normal);
                adjustButton.setBackgroundColor(0);

                // Opening the panel rescans the sticker folder and refreshes the adapter, so files
                // added there since onCreate appear.
                if (!this.stickerVisible) {
                    this.loadStickerList(this.getFilesDir() + "/BeachAssetsData/Sticker");
                    this.stickerAdapter.notifyDataSetChanged();
                    this.stickerVisible = true;
                    this.stickerLayout.setVisibility(View.VISIBLE);
                    this.stickerButton.setImageResource(R.drawable.stickers_press);
                    this.stickerButton.setBackgroundColor(this.getResources().getColor(R.color.whole_presscolor));
                } else {
                    this.stickerVisible = false;
                    this.stickerLayout.setVisibility(View.GONE);
                    this.stickerButton.setImageResource(R.drawable.stickers_normal);
                    this.stickerButton.setBackgroundColor(0);
                }
                return;
            // Reached by a tap on empty canvas, or by a removed text sticker's performClick on its
            // parent. It hides all sticker handles, the keyboard and the font panel.
            case R.id.main_rel:
                if (selectedText != null) {
                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(selectedText.getWindowToken(), 0);
                }
                clearStickerSelection();
                fontLayout.setVisibility(View.GONE);
                textButton.setImageResource(R.drawable.text_normal);
                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);
                return;
            default:
                return;
        }
    }


    /**
     * Setup order matters. colorCodes must be parsed before the slider gets them, the sticker
     * lists must exist before any sticker is added, and the labels are filled last, after every
     * bar is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_firstediting_screen);
        new AppUtils(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;

        // Each entry must be a color string that Color.parseColor accepts, such as "#RRGGBB". A
        // malformed entry throws IllegalArgumentException here and onCreate fails.
        String[] colorStrings = getResources().getStringArray(R.array.colorcode);
        this.colorCodes = new int[colorStrings.length];
        for (int i = 0; i < colorStrings.length; i++) {
            this.colorCodes[i] = Color.parseColor(colorStrings[i]);
        }
        this.imageProcessor = new GPUImage(this);

        this.stickers = new ArrayList();
        this.textStickers = new ArrayList();
        this.mainImage = (ImageView) findViewById(R.id.mainimgedit);
        // The starting foreground is whatever the erase screen left in its static currentBitmap;
        // if that is null, the image view starts empty.
        mainBitmap = Beach_EraseImg_Screen.currentBitmap;
        this.mainImage.setImageBitmap(mainBitmap);
        this.backgroundImage = (ImageView) findViewById(R.id.mainbgedit);
        this.backButton = (ImageView) findViewById(R.id.btnimgeditback);
        this.editButton = (ImageView) findViewById(R.id.btnimgedit);


        backgroundButton = (ImageView) findViewById(R.id.btnimgbackgroung);
        stickerButton = (ImageView) findViewById(R.id.btnimgsticker);
        textButton = (ImageView) findViewById(R.id.btnimgcolor);

        this.editLayout = (LinearLayout) findViewById(R.id.imgedtlay);
        this.eraseButton = (ImageView) findViewById(R.id.btnimgediterase);
        this.mainContainer = (RelativeLayout) findViewById(R.id.mainnnnnn);


        this.cutButton = (ImageView) findViewById(R.id.btnimgeditcut);
        this.flipButton = (ImageView) findViewById(R.id.btnimgeditflip);
        this.canvasLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.doneButton = (ImageView) findViewById(R.id.btnimgeditdone);

        adjustButton = (ImageView) findViewById(R.id.btnimgadjust);

        adjustLayout = (LinearLayout) findViewById(R.id.imgadjstlay);

        stickerLayout = (LinearLayout) findViewById(R.id.stickerlay);
        stickerView = (StickerView) findViewById(R.id.img_stckview);


        this.colorSlider = (ColorSlider) findViewById(R.id.color_hpicker);
        this.colorSlider.setColors(this.colorCodes);
        this.colorSlider.setListener(this.colorListener);


        fontLayout = (LinearLayout) findViewById(R.id.fontlay);

        stickerList = (RecyclerView) findViewById(R.id.stickerdisplayview);

        opacityText = (TextView) findViewById(R.id.Opacity_sb_txt);
        brightnessText = (TextView) findViewById(R.id.brightness_sb_txt);
        contrastText = (TextView) findViewById(R.id.contrast_sb_txt);
        saturationText = (TextView) findViewById(R.id.saturation_sb_txt);

        fontList = (RecyclerView) findViewById(R.id.typeface_view);


        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerList.setLayoutManager(stickerLayoutManager);
        loadStickerList(this.getFilesDir() + "/BeachAssetsData/Sticker");
        // The adapter keeps a reference to stickerPaths itself. So loadStickerList, followed by
        // notifyDataSetChanged, changes what the list shows.
        stickerAdapter = new StickerAdapter(stickerPaths);
        stickerList.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();

        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fontList.setLayoutManager(fontLayoutManager);


        // Max 255 so the progress can be used directly as the alpha.
        opacitySeekBar = (SeekBar) findViewById(R.id.sb_opalpha);
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(this.opacity);

        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_bright);

        contrastSeekBar = (SeekBar) findViewById(R.id.sb_contrast);

        saturationSeekBar = (SeekBar) findViewById(R.id.sb_saturation);

        opacitySeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);


        this.editButton.setOnClickListener(this);
        this.backgroundButton.setOnClickListener(this);

        this.stickerButton.setOnClickListener(this);

        this.textButton.setOnClickListener(this);


        this.backButton.setOnClickListener(this);
        this.eraseButton.setOnClickListener(this);
        this.cutButton.setOnClickListener(this);
        this.flipButton.setOnClickListener(this);
        this.canvasLayout.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);

        adjustButton.setOnClickListener(this);


        this.mainImage.setOnTouchListener(new ImageTouchListener());


        // Fonts load in the order listFiles returns, which is not sorted, and each sticker's
        // fontStyle is an index into this list. An exception from any file stops the loading
        // there. If it comes before the adapter is built, fontAdapter stays null and the font list
        // is empty.
        try {
            File[] fontFiles = new File(this.getFilesDir() + "/BeachAssetsData/" + "typeface").listFiles();
            if (fontFiles != null) {
                for (int i = 0; i < fontFiles.length; i++) {
                    Typeface tf = Typeface.createFromFile(fontFiles[i].getAbsolutePath());
                    this.fonts.add(tf);
                }
            }

            fontList.setHasFixedSize(false);
            fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            fontAdapter = new FontAdapter(this.fonts);
            fontList.setAdapter(fontAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The labels show each bar's starting value with a percent sign.
        opacityText.setText(AppUtils.percentOf(opacitySeekBar.getProgress(), opacitySeekBar.getMax()) + "%");
        brightnessText.setText(AppUtils.percentOf(brightnessSeekBar.getProgress(), brightnessSeekBar.getMax()) + "%");
        contrastText.setText(AppUtils.percentOf(contrastSeekBar.getProgress(), contrastSeekBar.getMax()) + "%");
        saturationText.setText(AppUtils.percentOf(saturationSeekBar.getProgress(), saturationSeekBar.getMax()) + "%");

    }


    /**
     * Opacity applies live on every move. The three adjustment bars share one fall-through case
     * that only refreshes the three labels and stored values; the image is filtered once the
     * finger lifts, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_opalpha:
                this.opacity = progress;
                mainImage.setAlpha(progress);
                opacityText.setText(AppUtils.percentOf(opacitySeekBar.getProgress(), opacitySeekBar.getMax()) + "%");

                break;
            case R.id.sb_bright:

            case R.id.sb_contrast:

            case R.id.sb_saturation:
                brightnessText.setText(AppUtils.percentOf(brightnessSeekBar.getProgress(), brightnessSeekBar.getMax()) + "%");
                contrastText.setText(AppUtils.percentOf(contrastSeekBar.getProgress(), contrastSeekBar.getMax()) + "%");
                saturationText.setText(AppUtils.percentOf(saturationSeekBar.getProgress(), saturationSeekBar.getMax()) + "%");

                brightnessValue = brightnessSeekBar.getProgress();
                contrastValue = contrastSeekBar.getProgress();
                saturationValue = saturationSeekBar.getProgress();


                break;
        }

    }


    /**
     * Requests a new interstitial each time the screen resumes, including on return from the
     * background screen, so one may be ready for the next background tap.
     */
    @Override
    protected void onResume() {
        loadInterstitial();
        super.onResume();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onStop() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The static views would keep this finished screen and its bitmaps alive. A newer visit may
        // already have set its own, and those stay.
        if (stickerView == findViewById(R.id.img_stckview)) {
            adjustButton = null;
            adjustLayout = null;
            selectedText = null;
            textButton = null;
            fontLayout = null;
            stickerView = null;
        }
        super.onDestroy();
    }

    /**
     * Filtering, with its progress dialog, runs once per release of an adjustment bar rather than
     * on every move; the opacity bar needs nothing here.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_bright:

            case R.id.sb_contrast:

            case R.id.sb_saturation:
                brightnessText.setText(AppUtils.percentOf(brightnessSeekBar.getProgress(), brightnessSeekBar.getMax()) + "%");
                contrastText.setText(AppUtils.percentOf(contrastSeekBar.getProgress(), contrastSeekBar.getMax()) + "%");
                saturationText.setText(AppUtils.percentOf(saturationSeekBar.getProgress(), saturationSeekBar.getMax()) + "%");

                brightnessValue = brightnessSeekBar.getProgress();
                contrastValue = contrastSeekBar.getProgress();
                saturationValue = saturationSeekBar.getProgress();
                applyAdjustments();


                break;
        }

    }

    /**
     * Walks canvasLayout's children and hides the handles of every TextStickerView, hiding the
     * keyboard for each. Image stickers are not touched; callers hide the StickerView border and
     * icons themselves.
     */
    public void clearStickerSelection() {
        for (int i = 0; i < this.canvasLayout.getChildCount(); i++) {
            // Each matching child is fetched again through findViewById with the id that
            // addTextSticker set from idCounter.
            if (this.canvasLayout.getChildAt(i) instanceof TextStickerView) {
                ((TextStickerView) findViewById(this.canvasLayout.getChildAt(i).getId())).hideControls();
                hideKeyboard(this);
            }
        }
    }


    /**
     * The main image's touch handling of CellTouchListener (move with one finger, move, scale and
     * rotate with two), after first deselecting the stickers.
     */
    public class ImageTouchListener extends CellTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (selectedText != null) {
                selectedText.hideControls();
                textButton.setImageResource(R.drawable.text_normal);
                fontLayout.setVisibility(View.GONE);
            }

            if (stickerView != null) {
                stickerView.setShowBorder(false);
                stickerView.setShowIcons(false);
            }
            return super.onTouch(view, event);
        }
    }

    /**
     * Lists the activity's fonts list itself, with each row drawn in its own typeface. The row at
     * selectedFontIndex is tinted colorPrimary and the rest are black.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private List<Typeface> fontTypefaces;

        public class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView fontNameView;

            public FontViewHolder(View view) {
                super(view);
                this.fontNameView = (TextView) view.findViewById(R.id.ffont1);
            }
        }

        public FontAdapter(ArrayList<Typeface> fonts) {
            this.fontTypefaces = fonts;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fontitem, parent, false));
        }

        @Override
        public void onBindViewHolder(final FontViewHolder holder, final int position) {
            holder.fontNameView.setTypeface((Typeface) this.fontTypefaces.get(position));
            holder.fontNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a font sets it on selectedText and stores its index there, then
                    // rebinds every row so the highlight moves. With no sticker selected, only the
                    // highlight changes.
                    Beach_FirstEditing_Screen.this.selectedFontIndex = position;
                    if (Beach_FirstEditing_Screen.selectedText != null) {
                        Beach_FirstEditing_Screen.selectedText.textView.setTypeface((Typeface) FontAdapter.this.fontTypefaces.get(position));
                        Beach_FirstEditing_Screen.selectedText.setfontstyleposition(position);
                    }

                    FontAdapter.this.notifyDataSetChanged();
                }
            });
            if (Beach_FirstEditing_Screen.this.selectedFontIndex == position) {
                holder.fontNameView.setTextColor(Beach_FirstEditing_Screen.this.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.fontNameView.setTextColor(Color.BLACK);
            }
        }

        @Override
        public int getItemCount() {
            return this.fontTypefaces.size();
        }
    }


    /**
     * Shows the files in stickerPaths through Glide. A tap decodes the file at full size and adds
     * it as a DrawableSticker to the single shared stickerView, so all image stickers live in that
     * one view.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private List<String> stickerPathList;

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView stickerImage;
            public LinearLayout stickerContainer;

            public StickerViewHolder(View view) {
                super(view);
                this.stickerImage = (ImageView) view.findViewById(R.id._image);
                this.stickerContainer = (LinearLayout) view.findViewById(R.id.linearLayout1);
            }
        }

        public StickerAdapter(ArrayList<String> paths) {
            this.stickerPathList = paths;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            Glide.with(Beach_FirstEditing_Screen.this).load(this.stickerPathList.get(position)).into(holder.stickerImage);
            holder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Beach_FirstEditing_Screen.this.selectedStickerIndex = position;
                    Bitmap stickerBitmap = BitmapFactory.decodeFile(StickerAdapter.this.stickerPathList.get(position));
                    BitmapDrawable drawable = new BitmapDrawable(stickerBitmap);
                    stickerView.addSticker(new DrawableSticker(drawable));
                    stickers.add(stickerView);
                    // Raising stickerView puts every image sticker above the text stickers added
                    // so far, and its border and icons mark the new sticker as selected.
                    stickerView.bringToFront();
                    stickerView.setShowIcons(true);
                    stickerView.setShowBorder(true);

                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return this.stickerPathList.size();
        }
    }


    /**
     * Loads asynchronously. On success the ad is kept in interstitialAd; on failure the field is
     * cleared so showInterstitial skips it.
     */
    void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.pbe_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Beach_FirstEditing_Screen.this.interstitialAd = interstitialAd;

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });

    }

    /**
     * Shows only a loaded ad. After it is dismissed the field is cleared so the same ad is not
     * shown twice, and onResume loads the next one.
     */
    void showInterstitial() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(Beach_FirstEditing_Screen.this);
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
        }

    }

    private InterstitialAd interstitialAd;

    /**
     * Snapshots canvasLayout as drawn now through its drawing cache, then releases the cache.
     * postInvalidate only schedules a redraw, so handles must already be hidden and placeholders
     * cleared, as Done does, before this call.
     */
    public Bitmap captureCanvas() {
        canvasLayout.postInvalidate();
        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
        canvasLayout.destroyDrawingCache();
        return bitmap;
    }


    /**
     * A draggable, resizable, rotatable text box. It inflates text_art into itself, and its
     * handles edit its own RelativeLayout params: the margins give its position, width and height
     * its size, and setRotation its angle. As an inner class it reaches the activity's stickerView
     * and openTextEditor.
     */
    public class TextStickerView extends RelativeLayout {
        /**
         * Index into colorCodes of the current text color, kept so the slider can reselect it.
         */
        public int colorPosition;
        /**
         * Copied from the text view's tag on each touch-down; 2 shows the close button.
         */
        public int contentType;



        /**
         * Index into the activity's fonts; -1 means no font chosen.
         */
        public int fontStyle;
        public LayoutInflater inflater;
        public ResizeTextView textView;
        private ImageView closeButton;
        private CloseListener closeListener;
        private Context context;
        private ImageView editTextButton;
        private int colorBlue = 0;
        private int colorGreen = 0;
        private int colorRed = 0;
        /**
         * Shared by three handlers with different meanings. Drag stores the finger's offset from
         * the margins, zoom the raw start point, and rotate the start vector from the box's
         * center.
         */
        private int downX;
        private int downY;
        private RelativeLayout itemLayout;
        /**
         * While true, every touch handler ignores input, and the close and edit buttons do
         * nothing.
         */
        private boolean locked = false;
        private ImageView outlineView;
        private RelativeLayout parentLayout;
        private int pivotX;
        private int pivotY;
        private ImageView rotateButton;
        private int shadowColor = 0;
        private int shadowDx = 5;
        private int shadowDy = 5;
        /**
         * Size and margins captured at zoom touch-down; each move is computed from these values,
         * not from the last move.
         */
        private int startHeight;
        private float startLeft;
        private float startRotation;
        private float startTop;
        private int startWidth;
        private float textScale = 1.0f;
        private int textColor = Color.BLACK;
        private int textSkew = 0;
        private ImageView zoomButton;

        @SuppressLint({"ClickableViewAccessibility"})
        public TextStickerView(Context context) {
            super(context);
            this.context = context;
            this.itemLayout = this;
            this.downX = 0;
            this.downY = 0;
            this.pivotX = 0;
            this.pivotY = 0;
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            this.inflater.inflate(R.layout.text_art, this, true);
            // Starts at 320 by 160 pixels in the parent's top-left corner.
            this.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(320, 160));
            this.textView = (ResizeTextView) findViewById(R.id.textviewart);
            this.textView.setText("Double Tap To Enter Text");
            this.textView.setTextColor(this.textColor);
            // 17 is Gravity.CENTER.
            this.textView.setGravity(17);
            this.textView.setEnableSizeCache(true);
            this.textView.setTextSize(900.0f);
            this.closeButton = (ImageView) findViewById(R.id.close);
            this.rotateButton = (ImageView) findViewById(R.id.rotate);
            this.zoomButton = (ImageView) findViewById(R.id.zoom);
            this.outlineView = (ImageView) findViewById(R.id.outring);
            this.editTextButton = (ImageView) findViewById(R.id.edit_text);
            this.textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
            });




            this.textView.setOnTouchListener(new View.OnTouchListener() {
                // A double tap empties the box if it still holds one of the placeholder strings,
                // leaving real text alone; returning false lets the event continue.
                final GestureDetector gestureDetector = new GestureDetector(TextStickerView.this.context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        TextStickerView.this.textView.setFocusable(false);
                        TextStickerView.this.textView.setFocusableInTouchMode(false);
                        TextStickerView.this.textView.setClickable(true);
                        TextStickerView.this.textView.setSelected(true);
                        TextStickerView.this.textView.setCursorVisible(false);
                        if (TextStickerView.this.textView.getText().toString().equals("Double Tap To Enter His Name")) {
                            TextStickerView.this.textView.setText("");
                        } else if (TextStickerView.this.textView.getText().toString().equals("Double Tap To Enter Text")) {
                            TextStickerView.this.textView.setText("");
                        } else if (TextStickerView.this.textView.getText().toString().equals("Double Tap To Enter Her Name")) {
                            TextStickerView.this.textView.setText("");
                        } else if (TextStickerView.this.textView.getText().toString().equals("Double Tap To Enter Name")) {
                            TextStickerView.this.textView.setText("");
                        }
                        return false;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {



                    // Every touch on the text first deselects the image stickers. While the text
                    // view has focus, touches go no further here.
                    stickerView.deselect();
                    if (TextStickerView.this.locked) {
                        return TextStickerView.this.locked;
                    }
                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) TextStickerView.this.itemLayout.getLayoutParams();
                    if (TextStickerView.this.textView.isFocused()) {
                        return false;
                    }
                    int eid = event.getAction();
                    int rawX;
                    int rawY;
                    switch (eid) {
                        // Action 0 is ACTION_DOWN. performClick runs the click listener from
                        // addTextSticker, selecting this sticker, and the handles are shown. The
                        // finger's offset from the current margins is recorded so the box does not
                        // jump on the first move.
                        case 0:
                            TextStickerView.this.itemLayout.performClick();
                            // The tag must be an Integer, which setnum stores; addTextSticker sets
                            // 2.
                            TextStickerView.this.contentType = ((Integer) TextStickerView.this.textView.getTag()).intValue();
                            if (TextStickerView.this.contentType == 2) {
                                TextStickerView.this.closeButton.setVisibility(0);
                            } else {
                                TextStickerView.this.closeButton.setVisibility(8);
                            }
                            TextStickerView.this.rotateButton.setVisibility(0);
                            TextStickerView.this.zoomButton.setVisibility(0);
                            TextStickerView.this.outlineView.setVisibility(0);
                            TextStickerView.this.editTextButton.setVisibility(0);
                            TextStickerView.this.downX = (int) (event.getRawX() - ((float) parms.leftMargin));
                            TextStickerView.this.downY = (int) (event.getRawY() - ((float) parms.topMargin));
                            break;
                        case 1:
                            break;
                        // Action 2 is ACTION_MOVE. Each axis moves independently, and only while
                        // the box stays partly inside. It may hang up to two-thirds of its size
                        // past the left or top edge, and it must keep more than a third of its
                        // size before the right or bottom edge. Example: a box 300 wide in a
                        // 1000-wide parent accepts left margins from -199 to 899.
                        case 2:
                            rawX = (int) event.getRawX();
                            rawY = (int) event.getRawY();
                            TextStickerView.this.parentLayout = (RelativeLayout) TextStickerView.this.getParent();
                            if (rawX - TextStickerView.this.downX > (-TextStickerView.this.itemLayout.getWidth()) * 2 / 3 && rawX - TextStickerView.this.downX < TextStickerView.this.parentLayout.getWidth() - (TextStickerView.this.itemLayout.getWidth() / 3)) {
                                parms.leftMargin = rawX - TextStickerView.this.downX;
                            }
                            if (rawY - TextStickerView.this.downY > (-TextStickerView.this.itemLayout.getHeight()) * 2 / 3 && rawY - TextStickerView.this.downY < TextStickerView.this.parentLayout.getHeight() - (TextStickerView.this.itemLayout.getHeight() / 3)) {
                                parms.topMargin = rawY - TextStickerView.this.downY;
                            }
                            // Large negative right and bottom margins keep RelativeLayout from
                            // shrinking the box when it nears those edges.
                            parms.rightMargin = -1000;
                            parms.bottomMargin = -1000;
                            TextStickerView.this.itemLayout.setLayoutParams(parms);
                            break;
                        default:
                            break;
                    }
                    TextStickerView.this.itemLayout.invalidate();

                    // Every event is fed to the gesture detector so double taps are caught; its
                    // answer becomes this listener's return value.
                    return this.gestureDetector.onTouchEvent(event);
                }
            });


            // Dragging the zoom handle resizes the box symmetrically about where it started. Each
            // move projects the finger's displacement onto the box's rotated axes, grows width and
            // height by twice those projections, and moves the margins back by one projection.
            this.zoomButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (TextStickerView.this.locked) {
                        return TextStickerView.this.locked;
                    }
                    int newWidth;
                    int newHeight;
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) TextStickerView.this.itemLayout.getLayoutParams();
                    int eid = event.getAction();
                    float fAngle;
                    int distX;
                    int distY;
                    int alongLine;
                    int acrossLine;
                    switch (eid) {
                        case 0:
                            TextStickerView.this.downX = x;
                            TextStickerView.this.downY = y;
                            TextStickerView.this.startWidth = TextStickerView.this.itemLayout.getWidth();
                            TextStickerView.this.startHeight = TextStickerView.this.itemLayout.getHeight();
                            TextStickerView.this.itemLayout.getLocationOnScreen(new int[2]);
                            TextStickerView.this.startLeft = (float) parms.leftMargin;
                            TextStickerView.this.startTop = (float) parms.topMargin;
                            break;
                        // Action 1 is ACTION_UP; together with 3, ACTION_CANCEL, and 6,
                        // ACTION_POINTER_UP, it fires the box's long-click handling.
                        case 1:
                            TextStickerView.this.itemLayout.performLongClick();
                            break;
                        case 2:
                            // Angle of the drag in degrees, moved into 0 to 360 before the box's
                            // rotation is subtracted below.
                            fAngle = (float) Math.toDegrees(Math.atan2((double) (y - TextStickerView.this.downY), (double) (x - TextStickerView.this.downX)));
                            if (fAngle < 0.0f) {
                                fAngle += 360.0f;
                            }
                            distX = x - TextStickerView.this.downX;
                            distY = y - TextStickerView.this.downY;
                            // Example with rotation 0: a drag 30 px right gives angle 0, alongLine
                            // 30 and acrossLine 0, so width grows by 60 and leftMargin drops by
                            // 30. A drag 40 px down gives angle 90, alongLine 0 and acrossLine 40,
                            // so height grows by 80 and topMargin drops by 40.
                            alongLine = (int) (Math.sqrt((double) ((distX * distX) + (distY * distY))) * Math.cos(Math.toRadians((double) (fAngle - TextStickerView.this.itemLayout.getRotation()))));
                            acrossLine = (int) (Math.sqrt((double) ((alongLine * alongLine) + (distY * distY))) * Math.sin(Math.toRadians((double) (fAngle - TextStickerView.this.itemLayout.getRotation()))));
                            newWidth = (alongLine * 2) + TextStickerView.this.startWidth;
                            newHeight = (acrossLine * 2) + TextStickerView.this.startHeight;
                            // Each axis changes only while its new size stays above 150 px; a
                            // shrink below that leaves the old width or height and margin in
                            // place.
                            if (newWidth > 150) {
                                parms.width = newWidth;
                                parms.leftMargin = (int) (TextStickerView.this.startLeft - ((float) alongLine));
                            }
                            if (newHeight > 150) {
                                parms.height = newHeight;
                                parms.topMargin = (int) (TextStickerView.this.startTop - ((float) acrossLine));
                            }
                            TextStickerView.this.itemLayout.setLayoutParams(parms);
                            TextStickerView.this.itemLayout.invalidate();
                            break;
                        case 3:
                        case 6:
                            TextStickerView.this.itemLayout.performLongClick();
                            break;
                    }
                    TextStickerView.this.itemLayout.invalidate();
                    TextStickerView.this.textView.invalidateSizeCache();
                    TextStickerView.this.textView.invalidate();
                    TextStickerView.this.invalidate();
                    return true;
                }
            });
            // Rotates the box by the angle the finger sweeps around the box's center, in parent
            // coordinates. Touch-down stores the starting rotation, the center (margins plus half
            // the size) and the start vector. The y of that vector is flipped so angles grow
            // counter-clockwise.
            this.rotateButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (TextStickerView.this.locked) {
                        return TextStickerView.this.locked;
                    }
                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) TextStickerView.this.itemLayout.getLayoutParams();
                    TextStickerView.this.parentLayout = (RelativeLayout) TextStickerView.this.getParent();
                    int[] location = new int[2];
                    TextStickerView.this.parentLayout.getLocationOnScreen(location);
                    int moveX = ((int) event.getRawX()) - location[0];
                    int moveY = ((int) event.getRawY()) - location[1];
                    int eid = event.getAction();
                    int newY;
                    double startAngle;
                    double currentAngle;
                    int angle;
                    switch (eid) {
                        case 0:
                            TextStickerView.this.startRotation = TextStickerView.this.itemLayout.getRotation();
                            TextStickerView.this.pivotX = parms.leftMargin + (TextStickerView.this.getWidth() / 2);
                            TextStickerView.this.pivotY = parms.topMargin + (TextStickerView.this.getHeight() / 2);
                            TextStickerView.this.downX = moveX - TextStickerView.this.pivotX;
                            TextStickerView.this.downY = TextStickerView.this.pivotY - moveY;
                            break;
                        case 2:
                            newY = TextStickerView.this.pivotY - moveY;
                            startAngle = Math.toDegrees(Math.atan2((double) TextStickerView.this.downY, (double) TextStickerView.this.downX));
                            currentAngle = Math.toDegrees(Math.atan2((double) newY, (double) (moveX - TextStickerView.this.pivotX)));
                            // Example: a start vector of (100, 0) is 0°. Moving the finger
                            // straight below the center gives (0, -100), which is -90°, so angle
                            // is 90 and the rotation grows by 90, turning the box clockwise on
                            // screen with the finger. The remainder keeps the result within -360
                            // to 360.
                            angle = (int) (startAngle - currentAngle);
                            // Layer type 2 is LAYER_TYPE_HARDWARE.
                            TextStickerView.this.itemLayout.setLayerType(2, null);
                            TextStickerView.this.itemLayout.setRotation((TextStickerView.this.startRotation + ((float) angle)) % 360.0f);
                            break;
                    }
                    TextStickerView.this.itemLayout.invalidate();
                    TextStickerView.this.textView.invalidate();
                    TextStickerView.this.textView.invalidateSizeCache();
                    return true;
                }
            });
            // Runs the optional closeListener, then clicks the parent so the canvas case in
            // onClick hides the handles and the font panel, then removes the box from the layout;
            // the box stays in textStickers.
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextStickerView.this.locked) {
                        if (TextStickerView.this.closeListener != null) {
                            TextStickerView.this.closeListener.close();
                        }
                        TextStickerView.this.parentLayout = (RelativeLayout) TextStickerView.this.getParent();
                        TextStickerView.this.parentLayout.performClick();
                        TextStickerView.this.parentLayout.removeView(TextStickerView.this.itemLayout);
                        stickerView.deselect();

                    }
                }
            });
            // Opens the text dialog in edit mode on selectedText, which a touch on this box's text
            // sets to this box.
            this.editTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextStickerView.this.locked) {
                        openTextEditor();
                    }
                }
            });
        }

        public int getfontstyleposition() {
            return this.fontStyle;
        }

        public int getColorposition() {
            return this.colorPosition;
        }

        public void setfontstyleposition(int position) {
            this.fontStyle = position;
        }

        public void setColorposition(int position) {
            this.colorPosition = position;
        }

        /**
         * Close becomes GONE while the other handles become INVISIBLE, and the text view stops
         * taking focus or clicks; the next touch-down shows the handles again.
         */
        public void hideControls() {
            this.closeButton.setVisibility(View.GONE);
            this.rotateButton.setVisibility(View.INVISIBLE);
            this.zoomButton.setVisibility(View.INVISIBLE);
            this.outlineView.setVisibility(View.INVISIBLE);
            this.editTextButton.setVisibility(View.INVISIBLE);
            this.textView.setFocusable(false);
            this.textView.setFocusableInTouchMode(false);
            this.textView.setClickable(false);
            this.textView.setSelected(false);
            this.textView.setCursorVisible(false);

        }

        /**
         * Pushes the stored RGB, shadow and scale-skew values into the text view; a shadowColor of
         * 0 clears the shadow instead of drawing one.
         */
        public void applyTextStyle() {
            this.textView.setRgbColor(this.colorRed, this.colorGreen, this.colorBlue);
            if (this.shadowColor != 0) {
                this.textView.setShadow(10.0f, this.shadowDx, this.shadowDy, this.shadowColor);
            } else {
                this.textView.clearShadow();
            }
            this.textView.setScaleSkew(this.textScale, this.textSkew);
            this.itemLayout.invalidate();
            this.textView.invalidate();
            this.textView.invalidateSizeCache();
            invalidate();
        }


        /**
         * Zeroes the RGB fields before applyTextStyle and sets the text color after it, so the
         * chosen color is the last one applied to the view.
         */
        public void setColorText(int color) {
            this.textColor = color;
            this.colorRed = 0;
            this.colorGreen = 0;
            this.colorBlue = 0;
            applyTextStyle();
            this.textView.setTextColor(this.textColor);
        }


        public int getCurrentTextColor() {
            return this.textView.getCurrentTextColor();
        }

        public String getstring() {
            return this.textView.getText().toString();
        }

        public void setstring(String text) {
            this.textView.setText(text);
        }

        /**
         * Stored as the text view's tag and read back as contentType on touch-down.
         */
        public void setnum(int num) {
            this.textView.setTag(Integer.valueOf(num));
        }

    }

    /**
     * Optional hook the close button calls before the box is removed.
     */
    interface CloseListener {
        void close();
    }

}
