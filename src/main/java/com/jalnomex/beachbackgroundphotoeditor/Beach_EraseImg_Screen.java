/*
 * Lets the user remove parts of a photo by freehand erasing, by colour-based "magic" clearing
 * along a drag, or by one-tap "auto" clearing of a connected region of similar colour, and lets
 * them paint removed parts back from the starting image. Once the page layout has a size, the
 * activity takes its source bitmap from static fields of other screens and hosts EraseCanvasView,
 * which draws the edited bitmap through a zoom/pan matrix and sends touches to whichever tool
 * button is activated. Each finished edit pushes an EraseStep and writes a PNG snapshot named
 * after its id into the files "step" directory. Undo and redo move steps between two stacks and
 * reload the top snapshot. Finish stores the result in the static currentBitmap and then either
 * returns RESULT_OK or opens the first editing screen.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import erase.EraseStep;
import app.drawing.AppUtils;
import app.drawing.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class Beach_EraseImg_Screen extends AppCompatActivity {
    /**
     * Static so the other screens can read it. setupCanvas sets it to the source scaled to the
     * page, and Finish replaces it with editedBitmap.
     */
    public static Bitmap currentBitmap;
    TextView sizeLabel;
    TextView offsetLabel;
    FrameLayout pageLayout;
    /**
     * Created in setupCanvas after the first layout pass, so it is null before that; the size and
     * offset seekbar handlers return early in that case.
     */
    EraseCanvasView canvasView;
    /**
     * The page-sized bitmap under edit. editCanvas draws into it, and the select tasks and loaded
     * snapshots replace it with a new instance, so never cache this reference across edits.
     */
    Bitmap editedBitmap;
    /**
     * The id of each EraseStep is its index when pushed and names its snapshot file IMG_<id>.png.
     * The top of this stack is the state on screen.
     */
    ArrayList<EraseStep> undoStack = new ArrayList<>();
    /**
     * Holds steps removed by undo. ACTION_DOWN with any tool other than zoom clears it, because a
     * new edit starts a new branch of history.
     */
    ArrayList<EraseStep> redoStack = new ArrayList<>();
    SeekBar sizeBar;
    ImageView backButton, undoButton, redoButton, finishButton;
    SeekBar featherBar;
    TextView featherLabel;
    SeekBar autoClearBar;
    TextView mClearRadiusLabel;
    ImageView zoomButton;
    ImageView eraseButton;
    SeekBar mClearRadiusBar;
    SeekBar mClearOffsetBar;
    LinearLayout magicToolLayout;
    TextView mClearOffsetLabel;
    LinearLayout eraseToolLayout;
    ImageView magicButton;
    ImageView resetButton;
    TextView autoClearLabel;
    ImageView autoButton;
    LinearLayout autoToolLayout;
    SeekBar offsetBar;
    ImageView restoreButton;
    /**
     * Set by the first setupCanvas call, so later global layout passes do not build a second
     * canvas view.
     */
    boolean pageLoaded = false;
    /**
     * Time
     */
    private long lastClickTime = 0, CLICK_INTERVAL = 500;
    /**
     * False until the first click, so the first click is never dropped even when lastClickTime is
     * 0 and uptime is short. Back sets it false again, so its zoom click is not dropped either.
     */
    private boolean hasClicked = false;

    /**
     * Binds the toolbar and seekbars, gives every button and seekbar a listener from the two
     * factory methods, and defers canvas creation until the page layout has been measured.
     */
    private void initViews() {
        backButton = findViewById(R.id.mivBack);
        undoButton = findViewById(R.id.mivUndo);
        redoButton = findViewById(R.id.mivRedo);
        finishButton = findViewById(R.id.mivFinish);
        pageLayout = findViewById(R.id.mflPage);
        eraseToolLayout = findViewById(R.id.mllErase);
        sizeBar = findViewById(R.id.msbSize);
        offsetBar = findViewById(R.id.msbOffset);
        featherBar = findViewById(R.id.msbfeather);
        zoomButton = findViewById(R.id.mivZoom);
        eraseButton = findViewById(R.id.mivErase);
        autoButton = findViewById(R.id.mivAClear);
        autoToolLayout = findViewById(R.id.mllAClear);
        autoClearBar = findViewById(R.id.msbAClear);

        magicButton = findViewById(R.id.mivMClear);
        magicToolLayout = findViewById(R.id.mllMClear);
        mClearRadiusBar = findViewById(R.id.msbMClearRadius);
        mClearOffsetBar = findViewById(R.id.msbMClearOffset);
        featherLabel = findViewById(R.id.feather_sb_txt);
        mClearRadiusLabel = findViewById(R.id.MClearRadius_sb_txt);
        resetButton = findViewById(R.id.mivReset);
        restoreButton = findViewById(R.id.mivRestore);
        sizeLabel = findViewById(R.id.size_sb_txt);
        offsetLabel = findViewById(R.id.offset_sb_txt);
        autoClearLabel = findViewById(R.id.AClear_sb_txt);
        mClearOffsetLabel = findViewById(R.id.MClearOffset_sb_txt);

        // Every button gets its own listener instance, but all of them run the same dispatch,
        // which compares the clicked view by identity, so they also share lastClickTime and the
        // debounce.
        backButton.setOnClickListener(createToolClickListener());
        undoButton.setOnClickListener(createToolClickListener());
        redoButton.setOnClickListener(createToolClickListener());
        finishButton.setOnClickListener(createToolClickListener());
        zoomButton.setOnClickListener(createToolClickListener());
        eraseButton.setOnClickListener(createToolClickListener());
        autoButton.setOnClickListener(createToolClickListener());
        magicButton.setOnClickListener(createToolClickListener());
        resetButton.setOnClickListener(createToolClickListener());
        restoreButton.setOnClickListener(createToolClickListener());
        sizeBar.setOnSeekBarChangeListener(createSeekBarListener());
        offsetBar.setOnSeekBarChangeListener(createSeekBarListener());
        featherBar.setOnSeekBarChangeListener(createSeekBarListener());
        autoClearBar.setOnSeekBarChangeListener(createSeekBarListener());
        mClearRadiusBar.setOnSeekBarChangeListener(createSeekBarListener());
        mClearOffsetBar.setOnSeekBarChangeListener(createSeekBarListener());


        // Undo and redo start disabled and tinted c4 because both stacks are empty. Every later
        // change to the stacks repeats the same enabled-plus-tint update.
        undoButton.setEnabled(false);
        undoButton.setColorFilter(getResources().getColor(R.color.c4), PorterDuff.Mode.SRC_IN);
        redoButton.setEnabled(false);
        redoButton.setColorFilter(getResources().getColor(R.color.c4), PorterDuff.Mode.SRC_IN);
        // setupCanvas needs the page size, which exists only after layout. This listener fires on
        // every layout pass, and the pageLoaded flag makes all calls after the first return at
        // once.
        ViewTreeObserver vto = pageLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(() -> setupCanvas());

        // Each label shows AppUtils.percentOf of its seekbar's progress and max followed by "%",
        // so the labels match the initial seekbar positions before any drag.
        sizeLabel.setText(AppUtils.percentOf(sizeBar.getProgress(), sizeBar.getMax()) + "%");
        offsetLabel.setText(AppUtils.percentOf(offsetBar.getProgress(), offsetBar.getMax()) + "%");
        featherLabel.setText(AppUtils.percentOf(featherBar.getProgress(), featherBar.getMax()) + "%");
        autoClearLabel.setText(AppUtils.percentOf(autoClearBar.getProgress(), autoClearBar.getMax()) + "%");
        mClearRadiusLabel.setText(AppUtils.percentOf(mClearRadiusBar.getProgress(), mClearRadiusBar.getMax()) + "%");
        mClearOffsetLabel.setText(AppUtils.percentOf(mClearOffsetBar.getProgress(), mClearOffsetBar.getMax()) + "%");

    }

    /**
     * Shown when Finish finds the result blank. The dialog can only be closed with its Ok button,
     * and the user stays on this screen to reset or undo.
     */
    private void showEraseWarning(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;


                }
            }
        };
        // The negative button has an empty label, so only Ok is visible. setCancelable(false)
        // stops back or an outside tap from dismissing it.
        AlertDialog build =
                new AlertDialog.Builder(this).setMessage("You erase whole Image, please click on reset button and erase image" ).setPositiveButton("Ok", dialogClickListener)
                        .setNegativeButton("", dialogClickListener).show();
        build.setCancelable(false);

        TextView messagetext;
        Button PosBtn;

        Button NegBtn;

        // Looked up after show(), because AlertDialog creates its message view and buttons only
        // when it is shown.
        messagetext = build.findViewById(android.R.id.message);

        int colorChangeTheam = getResources().getColor(R.color.colorPrimary);
        PosBtn = build.getButton(AlertDialog.BUTTON_POSITIVE);
        NegBtn = build.getButton(AlertDialog.BUTTON_NEGATIVE);


        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        messagetext.setTextSize(16);
        NegBtn.setTextSize(15);
        PosBtn.setTextSize(15);



        messagetext.setTypeface(typeface);
        NegBtn.setTypeface(typeface);
        PosBtn.setTypeface(typeface);


        PosBtn.setTextColor(colorChangeTheam);
        NegBtn.setTextColor(colorChangeTheam);
    }

    /**
     * Runs once, on the first layout pass. It picks the source bitmap, fits it to the page,
     * creates the canvas view and copies the current seekbar values into it.
     */
    private void setupCanvas() {
        if (pageLoaded)
            return;
        pageLoaded = true;
        // The static flags of the calling screens decide the source. A pending first editing
        // result wins, then a pending echo erase, and otherwise the free-hand cut result is used.
        if (Beach_FirstEditing_Screen.awaitingResult) {
            currentBitmap = Beach_FirstEditing_Screen.mainBitmap;
        } else if (Beach_EchoImg_Screen.erasePending) {
            currentBitmap = Beach_EchoImg_Screen.currentBitmap;
        } else
            currentBitmap = Beach_FreeHandCut_Screen.resultBitmap;

        // The scale is applied only when the page has a non-zero size. The scaled bitmap is also
        // what Reset later starts again from.
        if (pageLayout.getWidth() > 0 && pageLayout.getHeight() > 0)
            currentBitmap = AppUtils.scaleBitmap(
                    currentBitmap,
                    pageLayout.getWidth(),

                    pageLayout.getHeight());

        // Adding the view leads to onSizeChanged, which calls setImageBitmap, so editedBitmap and
        // editCanvas exist only after that.
        canvasView = new EraseCanvasView(this, this, currentBitmap);

        pageLayout.addView(canvasView);
        // These use the same formulas as the seekbar listener, so the view starts out matching the
        // bars. For example, a radius bar at 20 gives an eraseRadius of 25, and an offset bar at
        // 30 gives 60 px.
        canvasView.autoOffset = autoClearBar.getProgress() * 2;
        canvasView.eraseRadius = mClearRadiusBar.getProgress() + 5;
        canvasView.magicOffset = mClearOffsetBar.getProgress() * 2;
        // Selects zoom as the default tool. This first programmatic click is not debounced,
        // because hasClicked is still false.
        zoomButton.callOnClick();
    }

    /**
     * Builds the shared click handler. A click is dropped when it comes within CLICK_INTERVAL of
     * the last accepted one; otherwise it is routed by which view was clicked.
     */
    private View.OnClickListener createToolClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a click accepted at 10,000 ms stores lastClickTime. A second click at
                // 10,300 ms is 300 ms later, which is under 500, so it is ignored. A click at
                // 10,600 ms passes.
                if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_INTERVAL
                        && hasClicked) {

                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                hasClicked = true;
                Intent intent;
                if (v == backButton) {
                    onBackPressed();
                } else if (v == undoButton) {
                    canvasView.undo();
                } else if (v == redoButton) {
                    canvasView.redo();
                } else if (v == finishButton) {

                    // All three source cases refuse a blank result and otherwise publish
                    // editedBitmap through the static currentBitmap. They differ only in where
                    // control goes next.
                    if (Beach_FirstEditing_Screen.awaitingResult) {
                        // When BitmapUtils.isBlank reports the edited bitmap as blank, the warning
                        // dialog is shown and the screen stays open.
                        if (BitmapUtils.isBlank(editedBitmap)){
                            showEraseWarning();
                        }
                        else {
                            currentBitmap = editedBitmap;
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    } else if (Beach_EchoImg_Screen.erasePending) {
                        if (BitmapUtils.isBlank(editedBitmap)){
                            showEraseWarning();
                        }
                        else {
                            currentBitmap = editedBitmap;
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    } else {
                        if (BitmapUtils.isBlank(editedBitmap)){
                            showEraseWarning();
                        }
                        else{
                            currentBitmap = editedBitmap;
                            // For the free-hand cut source there is no caller waiting for a
                            // result, so the first editing screen is started and this one
                            // finishes.
                            intent = new Intent(Beach_EraseImg_Screen.this, Beach_FirstEditing_Screen.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else if (v == zoomButton && (!zoomButton.isActivated())) {
                    zoomButton.setActivated(true);
                    zoomButton.setImageResource(R.drawable.zoom_press);
                    eraseButton.setActivated(false);
                    eraseButton.setImageResource(R.drawable.erase_normal);
                    eraseToolLayout.setVisibility(View.GONE);
                    restoreButton.setActivated(false);
                    restoreButton.setImageResource(R.drawable.restore_normal);
                    autoButton.setActivated(false);
                    autoButton.setImageResource(R.drawable.auto_normal);
                    autoToolLayout.setVisibility(View.GONE);
                    magicButton.setActivated(false);
                    magicButton.setImageResource(R.drawable.magic_normal);
                    magicToolLayout.setVisibility(View.GONE);
                    canvasView.invalidate();
                } else if (v == eraseButton) {
                    if (!eraseButton.isActivated()) {
                        eraseButton.setActivated(true);
                        eraseButton.setImageResource(R.drawable.erase_press);
                        eraseToolLayout.setVisibility(View.VISIBLE);
                        zoomButton.setActivated(false);
                        zoomButton.setImageResource(R.drawable.zoom_normal);
                        restoreButton.setActivated(false);
                        restoreButton.setImageResource(R.drawable.restore_normal);
                        autoButton.setActivated(false);
                        autoButton.setImageResource(R.drawable.auto_normal);
                        autoToolLayout.setVisibility(View.GONE);
                        magicButton.setActivated(false);
                        magicButton.setImageResource(R.drawable.magic_normal);
                        magicToolLayout.setVisibility(View.GONE);
                        // prepareErase removes any restore shader and sets the CLEAR mode again,
                        // because restore mode changes the same stroke paint.
                        canvasView.prepareErase();
                        // inverseMatrix is refreshed from the current zoom so that strokes, which
                        // are drawn with this matrix, land on the bitmap pixels under the cursor.
                        if (editedBitmap != null)
                            canvasView.imageMatrix.invert(canvasView.inverseMatrix);
                        canvasView.invalidate();
                    } else {
                        eraseButton.setActivated(false);
                        eraseButton.setImageResource(R.drawable.erase_normal);
                        eraseToolLayout.setVisibility(View.GONE);

                        if (editedBitmap != null)
                            canvasView.imageMatrix.invert(canvasView.inverseMatrix);
                        canvasView.invalidate();
                    }
                } else if (v == autoButton) {
                    if (!autoButton.isActivated()) {
                        autoButton.setImageResource(R.drawable.auto_press);
                        autoButton.setActivated(true);
                        autoToolLayout.setVisibility(View.VISIBLE);
                        zoomButton.setActivated(false);
                        zoomButton.setImageResource(R.drawable.zoom_normal);
                        eraseButton.setActivated(false);
                        eraseButton.setImageResource(R.drawable.erase_normal);
                        eraseToolLayout.setVisibility(View.GONE);
                        restoreButton.setActivated(false);
                        restoreButton.setImageResource(R.drawable.restore_normal);
                        magicButton.setActivated(false);
                        magicButton.setImageResource(R.drawable.magic_normal);
                        magicToolLayout.setVisibility(View.GONE);
                        canvasView.invalidate();
                    } else {
                        autoButton.setImageResource(R.drawable.auto_normal);
                        autoButton.setActivated(false);
                        autoToolLayout.setVisibility(View.GONE);
                        canvasView.invalidate();
                    }
                } else if (v == magicButton) {
                    if (!magicButton.isActivated()) {
                        magicButton.setActivated(true);
                        magicButton.setImageResource(R.drawable.magic_press);
                        magicToolLayout.setVisibility(View.VISIBLE);
                        zoomButton.setActivated(false);
                        zoomButton.setImageResource(R.drawable.zoom_normal);
                        eraseButton.setActivated(false);
                        eraseButton.setImageResource(R.drawable.erase_normal);
                        eraseToolLayout.setVisibility(View.GONE);
                        restoreButton.setActivated(false);
                        restoreButton.setImageResource(R.drawable.restore_normal);
                        autoButton.setActivated(false);
                        autoButton.setImageResource(R.drawable.auto_normal);
                        autoToolLayout.setVisibility(View.GONE);
                        canvasView.invalidate();
                    } else {
                        magicButton.setActivated(false);
                        magicButton.setImageResource(R.drawable.magic_normal);
                        magicToolLayout.setVisibility(View.GONE);
                        canvasView.invalidate();
                    }
                } else if (v == resetButton) {
                    if (undoStack.isEmpty() && redoStack.isEmpty()) {
                        Toast.makeText(Beach_EraseImg_Screen.this, "No more reset", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Beach_EraseImg_Screen.this);
                        builder.setMessage("Are you sure you want to reset?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                undoStack.clear();
                                redoStack.clear();
                                // setImageBitmap rebuilds editedBitmap from the scaled source in
                                // currentBitmap and clears both stacks again. Snapshot files
                                // already on disk stay there, and later steps overwrite them as
                                // their ids are reused.
                                canvasView.setImageBitmap(currentBitmap);
                                undoButton.setEnabled(!undoStack.isEmpty());
                                redoButton.setEnabled(!redoStack.isEmpty());
                                undoButton.setColorFilter(getResources().getColor(!undoStack.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
                                redoButton.setColorFilter(getResources().getColor(redoStack.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);

                            }
                        });
                        builder.setNegativeButton("No", null);
                        builder.show();
                    }
                } else if (v == restoreButton) {
                    if (!restoreButton.isActivated()) {
                        restoreButton.setActivated(true);
                        restoreButton.setImageResource(R.drawable.restore_press);
                        eraseToolLayout.setVisibility(View.VISIBLE);
                        zoomButton.setActivated(false);
                        zoomButton.setImageResource(R.drawable.zoom_normal);
                        eraseButton.setActivated(false);
                        eraseButton.setImageResource(R.drawable.erase_normal);
                        autoButton.setActivated(false);
                        autoButton.setImageResource(R.drawable.auto_normal);
                        autoToolLayout.setVisibility(View.GONE);
                        magicButton.setActivated(false);
                        magicButton.setImageResource(R.drawable.magic_normal);
                        magicToolLayout.setVisibility(View.GONE);
                        // Switches the stroke paint to a shader built from originalBitmap, so
                        // strokes copy the starting pixels back into editedBitmap.
                        canvasView.setTextureMode(true);

                        if (editedBitmap != null)
                            canvasView.imageMatrix.invert(canvasView.inverseMatrix);
                        canvasView.invalidate();
                    } else {
                        restoreButton.setActivated(false);
                        restoreButton.setImageResource(R.drawable.restore_normal);
                        eraseToolLayout.setVisibility(View.GONE);

                        canvasView.invalidate();
                    }
                }
            }
        };
    }

    /**
     * Builds the shared seekbar handler. Each bar updates one setting on canvasView and its own
     * percent label, then redraws so the cursor preview reflects the change.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == sizeBar) {        //Paint Brush size
                    if (canvasView == null) return;
                    // A value of 25 or less leaves the brush as it was while the label still
                    // updates. For example, progress 60 gives a stroke width of 60 and a
                    // brushRadius of 30.
                    if (progress > 25) {
                        canvasView.strokePaint.setStrokeWidth(progress);
                        canvasView.brushRadius = progress * 1.0f / 2;
                    }
                    sizeLabel.setText(AppUtils.percentOf(sizeBar.getProgress(), sizeBar.getMax()) + "%");
                    canvasView.invalidate();
                } else if (seekBar == offsetBar) { //Brush offset position
                    if (canvasView == null) return;
                    canvasView.eraseOffset = progress * 2;
                    offsetLabel.setText(AppUtils.percentOf(offsetBar.getProgress(), offsetBar.getMax()) + "%");
                    canvasView.invalidate();
                } else if (seekBar == mClearRadiusBar) {
                    //Clear Radius

                    canvasView.eraseRadius = mClearRadiusBar.getProgress() + 5;
                    mClearRadiusLabel.setText(AppUtils.percentOf(mClearRadiusBar.getProgress(), mClearRadiusBar.getMax()) + "%");
                    canvasView.invalidate();
                } else if (seekBar == mClearOffsetBar) {
                    //Clear Offset Position
                    canvasView.magicOffset = mClearOffsetBar.getProgress() * 2;
                    mClearOffsetLabel.setText(AppUtils.percentOf(mClearOffsetBar.getProgress(), mClearOffsetBar.getMax()) + "%");
                    canvasView.invalidate();
                } else if (seekBar == autoClearBar) {
                    //Auto Offset Position
                    canvasView.autoOffset = autoClearBar.getProgress() * 2;
                    autoClearLabel.setText(AppUtils.percentOf(autoClearBar.getProgress(), autoClearBar.getMax()) + "%");
                    canvasView.invalidate();
                } else if (seekBar == featherBar) {
                    // Feather sets the blur radius of the stroke paint's shadow layer to the raw
                    // progress value.
                    canvasView.setShadowSize(progress);
                    featherLabel.setText(AppUtils.percentOf(featherBar.getProgress(), featherBar.getMax()) + "%");
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Back first leaves any open tool panel and returns to zoom mode. Only when no panel is open
     * does it ask whether to leave without a result.
     */
    @Override

    public void onBackPressed() {
        // The restore tool uses the erase panel, so this check also covers restore mode.
        if (eraseToolLayout.getVisibility() == View.VISIBLE || magicToolLayout.getVisibility() == View.VISIBLE || autoToolLayout.getVisibility() == View.VISIBLE) {
            // Resetting hasClicked lets the programmatic zoom click pass the debounce even if the
            // user just tapped a tool.
            hasClicked = false;
            zoomButton.callOnClick();
            eraseButton.setActivated(false);
            eraseButton.setImageResource(R.drawable.erase_normal);
            eraseToolLayout.setVisibility(View.GONE);

            magicButton.setActivated(false);
            magicButton.setImageResource(R.drawable.magic_normal);
            magicToolLayout.setVisibility(View.GONE);
            autoButton.setActivated(false);
            autoButton.setImageResource(R.drawable.auto_normal);
            autoToolLayout.setVisibility(View.GONE);
            restoreButton.setActivated(false);
            restoreButton.setImageResource(R.drawable.restore_normal);
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent resultIntent = new Intent();
                            // Leaving through this dialog returns RESULT_CANCELED and does not
                            // change currentBitmap.
                            setResult(RESULT_CANCELED, resultIntent);
                            finish();
                            break;
                    }
                }
            };
            AlertDialog build = new AlertDialog.Builder(this)
                    .setMessage("Do you want to go back without erase image?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
            TextView messagetext;
            Button PosBtn;

            Button NegBtn;
            messagetext = build.findViewById(android.R.id.message);

            int colorChangeTheam = getResources().getColor(R.color.colorPrimary);
            PosBtn = build.getButton(AlertDialog.BUTTON_POSITIVE);
            NegBtn = build.getButton(AlertDialog.BUTTON_NEGATIVE);


            Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            messagetext.setTextSize(18);
            NegBtn.setTextSize(16);
            PosBtn.setTextSize(16);


            messagetext.setTypeface(typeface);
            NegBtn.setTypeface(typeface);
            PosBtn.setTypeface(typeface);


            PosBtn.setTextColor(colorChangeTheam);
            NegBtn.setTextColor(colorChangeTheam);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_eraseimg_screen);
        new AppUtils(this);
        // initViews only registers the layout listener, so the canvas view itself appears later,
        // from setupCanvas.
        initViews();

    }

    /**
     * Deletes the snapshot directory, so the step ids of the next session, which start again from
     * 0, never load an old session's images.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        File directory = new File(getFilesDir(), "step");
        AppUtils.clearDirectory(directory);
    }

    /**
     * Receives a decoded snapshot on the UI thread. loadStepImage passes null when the file is
     * missing or cannot be opened.
     */
    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Draws editedBitmap through imageMatrix and keeps editCanvas on it. It turns touches into pan
     * and pinch zoom, freehand clear or restore strokes, and the two background fill tasks, each
     * of which ends in an undo step and a snapshot.
     */
    class EraseCanvasView extends View {
        final Beach_EraseImg_Screen owner;
        /**
         * Maps bitmap coordinates to view coordinates. Touch handling applies only set, postScale
         * and postTranslate to it, so it holds only scale and translation.
         */
        public Matrix imageMatrix;
        Bitmap initialBitmap;
        Path strokePath;
        int eraseOffset;
        /**
         * A copy of editedBitmap's pixels taken at ACTION_DOWN in magic mode, in rows of
         * viewWidth. The magic fill compares colours against this copy rather than against pixels
         * already cleared during the drag.
         */
        int[] pixelCache;
        Paint cursorPaint;
        /**
         * True from MagicSelectTask.onPreExecute to its onPostExecute. While it is set, move
         * events start no new fill and finger-up defers the snapshot.
         */
        boolean magicRunning;
        /**
         * Set inside MagicSelectTask.floodFill while a fill runs on a background thread. A fill
         * that finds it set does nothing and returns its copy unchanged.
         */
        boolean fillRunning;
        float brushRadius;
        int magicOffset;
        public boolean autoRunning = false;
        private float lastX;
        private float lastY;
        /**
         * The inverse of imageMatrix. It is set as editCanvas's matrix before stroke drawing, so
         * paths in view coordinates land in bitmap coordinates.
         */
        Matrix inverseMatrix;
        boolean visible;
        Paint strokePaint;
        /**
         * Draws into editedBitmap. The tasks and redrawFromHistory point it at each replacement
         * bitmap through setBitmap.
         */
        Canvas editCanvas;
        /**
         * 0 means no gesture yet, 1 means a one-finger drag that pans, and 2 means a two-finger
         * pinch that scales.
         */
        int touchMode;
        boolean textured = false;
        /**
         * After setImageBitmap, an immutable copy of the freshly composed page-sized editedBitmap.
         * It is the source for restore strokes and the base when undo empties the stack.
         */
        Bitmap originalBitmap;
        /**
         * imageMatrix as it was when the current drag or pinch began. Each move rebuilds
         * imageMatrix from it, so changes do not add up across events.
         */
        public Matrix savedMatrix;
        float rotationAngle;
        float pivotX;
        float anchorX;
        float[] startPoints;
        PointF startPoint;
        /**
         * The magic brush radius in view pixels (radius bar + 5). doInBackground divides it by the
         * zoom scale to get bitmap pixels.
         */
        int eraseRadius;
        float startRotation;
        float lastSpacing;
        float touchX;
        float cursorY;
        PointF midPoint;
        private Shader textureShader;
        float touchY;
        float cursorX;
        int autoOffset;
        public Context context;
        private int viewWidth;
        private int viewHeight;
        float startSpacing;
        /**
         * The id of a magic step whose drag ended while its last fill was still running. That
         * fill's onPostExecute writes the snapshot.
         */
        String pendingStepId;

        /**
         * Sets the defaults: no gesture, a 140 px erase offset and a 25 px brush radius, which
         * gives a stroke width of 50. touchX and touchY place the cursor before any touch. The
         * CLEAR transfer mode makes each drawn path turn pixels transparent.
         */
        public EraseCanvasView(Beach_EraseImg_Screen ownerScreen, Context ctx, Bitmap source) {
            super(ctx);
            owner = ownerScreen;
            visible = true;
            context = ctx;
            imageMatrix = new Matrix();
            savedMatrix = new Matrix();
            touchMode = 0;
            startPoint = new PointF();
            midPoint = new PointF();
            startSpacing = 1f;
            startPoints = null;
            startRotation = 0f;
            pivotX = 0;
            eraseOffset = 140;
            brushRadius = 25;
            initialBitmap = source;
            anchorX = 0;
            touchX = 60;
            touchY = 150;
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(ctx.getResources().getColor(R.color.black));
            strokePaint.setDither(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth(brushRadius * 2);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setStrokeWidth(5);
            cursorPaint.setColor(ctx.getResources().getColor(R.color.black));

            strokePath = new Path();
        }

        /**
         * Stores the point halfway between the first two pointers. Pinch scaling is centred on it.
         */
        private void computeMidpoint(PointF point, MotionEvent event) {
            float sumX = event.getX(0) + event.getX(1);
            float sumY = event.getY(0) + event.getY(1);
            point.set(sumX / 2.0f, sumY / 2.0f);
        }

        /**
         * Returns the distance between the first two pointers and remembers it. If reading pointer
         * 1 throws, the last distance is returned. Example: pointers at (100,100) and (400,500)
         * give sqrt(300²+400²) = 500.
         */
        @SuppressLint("FloatMath")
        private float computeSpacing(MotionEvent motionEvent) {
            try {
                float x = motionEvent.getX(0) - motionEvent.getX(1);
                float y = motionEvent.getY(0) - motionEvent.getY(1);
                lastSpacing = (float) Math.sqrt((x * x) + (y * y));
                return (float) Math.sqrt((x * x) + (y * y));
            } catch (Exception ignored) {
            }
            return lastSpacing;
        }

        /**
         * Returns the angle in degrees of the line from pointer 1 to pointer 0, using atan2, and
         * remembers it for the case where reading a pointer throws.
         */
        private float computeRotation(MotionEvent motionEvent) {
            try {
                rotationAngle = (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
                return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
            } catch (Exception ignored) {
            }
            return rotationAngle;
        }

        /**
         * Begins a new path at the offset cursor point and records it as the last point that
         * extendStroke smooths from.
         */
        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Moves of under 4 px on both axes are ignored to limit path segments. Otherwise a
         * quadratic curve uses the last point as its control and ends at the midpoint. Example:
         * from (100,100) to (110,102) the curve ends at (105,101).
         */
        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }

        /**
         * The path is drawn into editCanvas on each onDraw. Here it is closed out and drawn once
         * more, since no frame may come before the reset, then recorded as a step, written to a
         * snapshot and reset.
         */
        private void finishStroke() {
            strokePath.lineTo(lastX, lastY);
            // The inverse matrix maps the view-space path onto editedBitmap, as onDraw does.
            editCanvas.setMatrix(inverseMatrix);
            editCanvas.drawPath(strokePath, strokePaint);
            EraseStep step = new EraseStep();
            // The id is the stack size before the push. Example: with 3 steps on the stack the new
            // step gets "3" and writes IMG_3.png, replacing a file left by an undone step with
            // that id.
            step.setId("" + undoStack.size());
            owner.undoStack.add(step);
            saveStepImage(step.getId());
            undoButton.setEnabled(!undoStack.isEmpty());
            redoButton.setEnabled(!redoStack.isEmpty());
            undoButton.setColorFilter(getResources().getColor(!undoStack.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
            redoButton.setColorFilter(getResources().getColor(redoStack.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
            strokePath.reset();
        }

        /**
         * Composes the source, centred, into a new page-sized bitmap, points editCanvas at it,
         * clears both stacks and stores the copy that restore and full undo go back to.
         */
        private void setImageBitmap(Bitmap bitmap) {
            originalBitmap = bitmap;
            editedBitmap = Bitmap.createBitmap(pageLayout.getWidth(), pageLayout.getHeight(), Bitmap.Config.ARGB_8888);
            editCanvas = new Canvas(editedBitmap);
            // Centering offsets use integer division. Example: a 1080-px-wide page with a 1000-px
            // bitmap gives left = 40. A bitmap wider than the page gives a negative offset and is
            // cropped on both sides.
            int left = (editCanvas.getWidth() - bitmap.getWidth()) / 2;
            int top = (editCanvas.getHeight() - bitmap.getHeight()) / 2;
            inverseMatrix = new Matrix();
            imageMatrix.invert(inverseMatrix);
            editCanvas.drawBitmap(bitmap, left, top, null);
            // This shader is built from the raw source. setTextureMode later builds the one that
            // restore strokes actually use, from originalBitmap.
            textureShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            textureShader.setLocalMatrix(new Matrix(imageMatrix));
            owner.undoStack.clear();
            owner.redoStack.clear();
            // originalBitmap now holds the page-sized composition, so it lines up pixel for pixel
            // with editedBitmap when it is used for restore or full undo.
            originalBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
            invalidate();
        }

        /**
         * Puts the stroke paint back into clearing mode: no shader, a transparent colour and CLEAR
         * transfer, whatever the restore mode set before.
         */
        public void prepareErase() {
            textured = false;
            setVisibleFlag(true);
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setShader(null);
        }

        /**
         * Gives the stroke paint a black shadow with the given blur radius and no offset. Under
         * Paint.setShadowLayer, a radius of 0 removes the shadow.
         */
        public void setShadowSize(int blurRadius) {
            strokePaint.setShadowLayer(blurRadius, 0.0f, 0.0f, Color.BLACK);
            strokePaint.setShadowLayer(blurRadius, 0.0f, 0.0f, Color.BLACK);
            invalidate();
        }

        /**
         * Decodes files/step/IMG_<id>.png on a new thread and hands the result to the callback on
         * the UI thread, or hands null if the file does not exist or cannot be opened.
         */
        public void loadStepImage(String id, final BitmapCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String fileName = "IMG_" + id + ".png";
                    File stepFile = new File(Beach_EraseImg_Screen.this.getFilesDir(), "step/" + fileName);
                    if (stepFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bitmap must be mutable, because the callback points editCanvas at it
                        // with setBitmap and later strokes draw into it.
                        options.inMutable = true;
                        try {
                            final Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(stepFile), null, options);
                            Beach_EraseImg_Screen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoaded(bitmap);
                                }
                            });
                        } catch (FileNotFoundException e) {

                            Beach_EraseImg_Screen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoaded(null);
                                }
                            });
                            e.printStackTrace();
                        }
                    } else {
                        Beach_EraseImg_Screen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(null);
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * Puts the display into the state of the top undo step. A non-empty stack loads that
         * step's snapshot asynchronously; an empty stack redraws the starting composition at once.
         */
        public void redrawFromHistory() {
            if (undoStack.size() > 0) {
                loadStepImage(owner.undoStack.get(undoStack.size() - 1).getId(), new BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // A null result, when the file is missing or unreadable, leaves the
                        // current bitmap on screen.
                        if (bitmap != null) {
                            owner.editedBitmap = bitmap;
                            editCanvas.setBitmap(bitmap);
                            canvasView.invalidate();
                        }
                    }
                });
            } else {
                // Runs only when undoStack is empty. It resets the matrix and wipes the bitmap,
                // then copies originalBitmap back at the origin.
                editCanvas.setMatrix(new Matrix());
                editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                editCanvas.drawBitmap(originalBitmap, 0, 0, null);
                for (EraseStep step : owner.undoStack) {
                    editCanvas.setMatrix(step.getMatrix());
                    editCanvas.drawPath(step.getPath(), step.getPaint());
                }
            }
        }

        /**
         * Moves the most recently undone step back onto undoStack and loads its snapshot. The
         * button update runs even when there was nothing to redo.
         */
        public void redo() {
            if (!owner.redoStack.isEmpty()) {
                owner.undoStack.add(owner.redoStack.remove(redoStack.size() - 1));
                redrawFromHistory();
                invalidate();
            }
            // Undo and redo are enabled exactly when their stack has entries, and white is the
            // enabled tint while c4 is the disabled one.
            undoButton.setEnabled(!undoStack.isEmpty());
            redoButton.setEnabled(!redoStack.isEmpty());
            undoButton.setColorFilter(getResources().getColor(!undoStack.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
            redoButton.setColorFilter(getResources().getColor(redoStack.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Draws the edited bitmap through the zoom matrix, then the cursor of the active tool: a
         * ring at the offset point above the finger plus a dot at the finger.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (editedBitmap != null) {
                canvas.drawBitmap(editedBitmap, imageMatrix, null);

                cursorX = touchX;
                if (eraseButton.isActivated() || restoreButton.isActivated()) {
                    // The ring sits eraseOffset above the finger. Strokes are built from this same
                    // point, so the ring shows exactly where pixels change.
                    cursorY = touchY - eraseOffset;
                    Paint layPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    layPaint.setStyle(Paint.Style.FILL);
                    layPaint.setStrokeWidth(5);
                    layPaint.setColor(getResources().getColor(R.color.erase));
                    canvas.drawCircle(cursorX, cursorY, brushRadius, layPaint);
                    // The finger dot's radius is viewWidth / 40 in integer division. For example,
                    // a 1080-px-wide view gives 27.
                    canvas.drawCircle(touchX, touchY, viewWidth / 40, cursorPaint);
                    // The stroke so far is drawn into editedBitmap on every frame, so erasing
                    // shows while the finger moves. Redrawing a CLEAR or texture path over the
                    // same area gives the same result.
                    editCanvas.setMatrix(inverseMatrix);
                    editCanvas.drawPath(strokePath, strokePaint);
                } else if (magicButton.isActivated()) {
                    cursorY = touchY - magicOffset;
                    Paint layPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    layPaint.setStrokeWidth(4);
                    layPaint.setColor(getResources().getColor(R.color.erase));
                    layPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cursorX, cursorY, eraseRadius, layPaint);
                    layPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cursorX, cursorY, 5, layPaint);
                    canvas.drawCircle(touchX, touchY, 25, cursorPaint);
                } else if (autoButton.isActivated()) {
                    cursorY = touchY - autoOffset;
                    Paint layPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    layPaint.setStrokeWidth(4);
                    layPaint.setColor(getResources().getColor(R.color.erase));
                    layPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cursorX, cursorY, 80, layPaint);
                    layPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cursorX, cursorY, 5, layPaint);
                    canvas.drawCircle(touchX, touchY, 25, cursorPaint);
                }
            } else {
                // Shown only before setImageBitmap has created editedBitmap. It reuses the stroke
                // paint for the text.
                strokePaint.setTextSize(50);
                canvas.drawText("No image", viewWidth / 4, viewHeight / 2, strokePaint);
            }
        }

        /**
         * Records the view size, which the magic pixel copy and the cursor size use. It also
         * rebuilds the edit bitmap through setImageBitmap, so any size change discards the edits
         * and the undo history.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            viewWidth = w;
            viewHeight = h;
            setImageBitmap(initialBitmap);
        }

        /**
         * Records the finger position for the cursor, offsets it upward by the active tool's
         * offset and dispatches on the action. It always consumes the event and redraws.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            float x = touchX;
            // Example: a touch at y=500 with the default eraseOffset of 140 works at y=360. Magic
            // and auto replace this with their own offsets.
            float y = touchY - eraseOffset;

            if (magicButton.isActivated()) {
                y = touchY - magicOffset;
            } else if (autoButton.isActivated()) {
                y = touchY - autoOffset;
            }

            // Masking strips the pointer index, so the pointer-down case below matches whichever
            // extra finger goes down.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    // Starts a pan. The matrix and start point are saved so moves can compute the
                    // translation from a fixed origin.
                    if (zoomButton.isActivated()) {
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                    } else {
                        if (!redoStack.isEmpty()) {
                            owner.redoStack.clear();
                        }
                        if (eraseButton.isActivated() || restoreButton.isActivated()) {
                            startStroke(x, y);
                        } else if (magicButton.isActivated()) {
                            // Copies all pixels of the current edited bitmap once per drag. Every
                            // fill started during this drag compares colours against this copy.
                            pixelCache = new int[viewWidth * viewHeight];
                            editedBitmap.getPixels(pixelCache, 0, viewWidth, 0, 0, viewWidth, viewHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    if (eraseButton.isActivated() || restoreButton.isActivated()) {
                        finishStroke();
                    } else if (magicButton.isActivated()) {
                        // One magic drag becomes one undo step, recorded on finger-up. Its
                        // snapshot waits for a fill that is still running.
                        EraseStep step = new EraseStep();
                        // As with strokes, the id is the stack size before the push, and the
                        // snapshot file of that id is overwritten.
                        step.setId("" + undoStack.size());
                        owner.undoStack.add(step);
                        if (magicRunning) {
                            pendingStepId = step.getId();
                        } else {
                            saveStepImage(step.getId());
                        }
                        undoButton.setEnabled(!undoStack.isEmpty());
                        redoButton.setEnabled(!redoStack.isEmpty());
                        undoButton.setColorFilter(getResources().getColor(!undoStack.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
                        redoButton.setColorFilter(getResources().getColor(redoStack.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
                    } else if (autoButton.isActivated()) {
                        // Only one auto fill runs at a time. Finger-ups during a running fill are
                        // ignored, and the modal progress dialog also blocks the screen meanwhile.
                        if (!autoRunning) {
                            float[] matrixVals = new float[9];
                            imageMatrix.getValues(matrixVals);

                            // Maps the cursor point back to bitmap pixels: subtract the
                            // translation, clamp to the scaled size, divide by the scale. Example:
                            // translation (100,50), scale 2, point (300,250) gives (200,200),
                            // which stays in range, so the seed is (100,100).
                            float transX = matrixVals[Matrix.MTRANS_X];
                            float transY = matrixVals[Matrix.MTRANS_Y];
                            int matX = (int) (x - transX);
                            int matY = (int) (y - transY);
                            float scaleX = matrixVals[Matrix.MSCALE_X];
                            float scaleY = matrixVals[Matrix.MSCALE_Y];
                            int matScaleW = (int) (viewWidth * scaleX);
                            int matScaleH = (int) (viewHeight * scaleY);
                            matX = Math.max(matX, 0);
                            matX = Math.min(matX, matScaleW - 1);
                            matY = Math.max(matY, 0);
                            matY = Math.min(matY, matScaleH - 1);
                            new AutoSelectTask().execute((int) (matX / scaleX), (int) (matY / scaleY));
                        }
                    }
                    break;
                // With zoom active, a second finger starts a pinch if the fingers are more than 10
                // px apart. Closer fingers keep the single-finger pan.
                case MotionEvent.ACTION_POINTER_1_DOWN:
                    if (zoomButton.isActivated()) {
                        startSpacing = computeSpacing(event);
                        if (startSpacing > 10.0f) {
                            savedMatrix.set(imageMatrix);
                            computeMidpoint(midPoint, event);
                            touchMode = 2;
                        }
                        // Stores both finger positions and the starting angle at the moment of the
                        // pinch.
                        startPoints = new float[4];
                        startPoints[0] = event.getX(0);
                        startPoints[1] = event.getX(1);
                        startPoints[2] = event.getY(0);
                        startPoints[3] = event.getY(1);
                        startRotation = computeRotation(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (zoomButton.isActivated()) {
                        // When a pinch drops to one finger, the drag restarts from the current
                        // point, so the image does not jump by the distance travelled during the
                        // pinch.
                        if (touchMode == 2 && event.getPointerCount() == 1) {
                            savedMatrix.set(imageMatrix);
                            startPoint.set(event.getX(), event.getY());
                            touchMode = 1;
                        }

                        if (touchMode == 2) {
                            float spacing = computeSpacing(event);

                            if (spacing > 10.0f) {
                                imageMatrix.set(savedMatrix);

                                // The scale is relative to the pinch start and is applied to the
                                // saved matrix. Example: fingers 200 px apart at start and 300 px
                                // apart now give 1.5 about the midpoint. Spacing of 10 px or less
                                // keeps the previous matrix.
                                float scale = spacing / startSpacing;
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                            if (startPoints == null) {
                                imageMatrix.set(savedMatrix);
                                imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            }
                        } else {
                            // Pan: the saved matrix is moved by the offset of the finger from the
                            // drag start.
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                        }
                    } else if (eraseButton.isActivated() || restoreButton.isActivated()) {
                        extendStroke(x, y);
                    } else if (magicButton.isActivated()) {
                        // Move events that arrive while a fill runs are dropped, so on a fast drag
                        // only some points along the path are cleared.
                        if (!magicRunning) {
                            float[] matrixVals = new float[9];
                            imageMatrix.getValues(matrixVals);

                            float matTransX = matrixVals[Matrix.MTRANS_X];
                            float matTransY = matrixVals[Matrix.MTRANS_Y];
                            // Same mapping as the auto tool: translation removed, clamped to the
                            // scaled bitmap size, divided by the scale. It uses the magic-offset
                            // y.
                            int matX = (int) (touchX - matTransX);
                            int matY = (int) (y - matTransY);
                            float matScaleX = matrixVals[Matrix.MSCALE_X];
                            float matScaleY = matrixVals[Matrix.MSCALE_Y];
                            int matScaleW = (int) (viewWidth * matScaleX);
                            int matScaleH = (int) (viewHeight * matScaleY);
                            matX = Math.max(matX, 0);
                            matX = Math.min(matX, matScaleW - 1);
                            matY = Math.max(matY, 0);
                            matY = Math.min(matY, matScaleH - 1);
                            new MagicSelectTask().execute((int) (matX / matScaleX), (int) (matY / matScaleY));
                        }
                    }
                    break;
            }
            // Redrawing on every event keeps the cursor on the finger and, in erase and restore
            // modes, pushes the growing path into editedBitmap.
            invalidate();
            return true;
        }

        /**
         * With enabled true, the stroke paint draws originalBitmap's pixels through a shader
         * instead of clearing. With false, only the flag changes and the paint keeps its settings.
         */
        public void setTextureMode(boolean enabled) {
            textured = enabled;
            setVisibleFlag(true);
            if (textured) {
                // The shader is mapped by imageMatrix and editCanvas by inverseMatrix, so the two
                // cancel and each starting pixel lands on the same bitmap pixel. This holds while
                // imageMatrix is unchanged since this call.
                textureShader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                textureShader.setLocalMatrix(new Matrix(imageMatrix));
                strokePaint.setShader(textureShader);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setXfermode(null);
            }
        }

        /**
         * Stores the flag and schedules a redraw.
         */
        public void setVisibleFlag(boolean visible) {
            this.visible = visible;
            invalidate();
        }

        /**
         * Writes editedBitmap as a PNG to files/step/IMG_<id>.png on a new thread. The directory
         * is created if missing, and a file with the same id is replaced.
         */
        public void saveStepImage(final String id) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File stepFile = new File(Beach_EraseImg_Screen.this.getFilesDir(), "step");
                    if (!stepFile.exists()) {
                        stepFile.mkdir();
                    }
                    String fileName = "IMG_" + id + ".png";
                    stepFile = new File(stepFile, fileName);
                    if (stepFile.exists()) {
                        stepFile.delete();
                    }
                    try {
                        stepFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(stepFile);
                        // editedBitmap is read when the thread runs, not when the save was
                        // requested. The magic tool therefore defers its save until its last fill
                        // has installed its result.
                        editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception ex) {
                    }
                }
            }).start();
        }

        /**
         * Moves the newest step to the redo stack and reloads the snapshot of the step now on top,
         * or the starting image when none is left.
         */
        public void undo() {
            if (!owner.undoStack.isEmpty()) {
                owner.redoStack.add(owner.undoStack.remove(undoStack.size() - 1));
                redrawFromHistory();
                invalidate();
            }
            undoButton.setEnabled(!undoStack.isEmpty());
            redoButton.setEnabled(!redoStack.isEmpty());
            undoButton.setColorFilter(getResources().getColor(!undoStack.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
            redoButton.setColorFilter(getResources().getColor(redoStack.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Clears pixels inside a circle around the magic cursor whose colour is close to the seed
         * colour. The allowed closeness shrinks toward the rim. The work runs on a copy of
         * editedBitmap, and the copy becomes the new editedBitmap when the task finishes.
         */
        private class MagicSelectTask extends AsyncTask<Integer, Void, Bitmap> {
            Bitmap workBitmap;
            int redMin;
            int redMax;
            int redLowOffset;
            int redHighOffset;
            Point seedPoint;
            int greenMin;
            int greenMax;
            int greenLowOffset;
            int greenHighOffset;
            int blueMin;
            int blueMax;
            int blueLowOffset;
            int blueHighOffset;
            int tolerance;
            int radius;
            int radiusSquared;
            public int[] divisors = new int[10];
            public int[] squaredRadii = new int[10];

            /**
             * Splits the seed colour into channels and builds each channel's allowed range, seed ±
             * tol clamped to 0–255. The bounds are kept in their bit position so the masked pixel
             * channels compare without shifting. The offsets record how far each bound may later
             * close in toward the seed.
             */
            void computeBounds(int col, int tol) {
                int r = (col & 16711680) >> 16;
                if ((r - tol) <= 0) {
                    redLowOffset = r;
                    redMin = 0;
                } else {
                    redLowOffset = tol;
                    redMin = (r - tol) << 16;
                }
                // Example: red 250 with tol 20 gives a low bound of 230 with offset 20. Since 270
                // is over 255, the high bound is 255 and its offset is 20 − 270 + 255 = 5, the
                // distance from 250 to 255.
                if ((r + tol) > 255) {
                    redHighOffset = (tol - (r + tol)) + 255;
                    redMax = 255 << 16;
                } else {
                    redHighOffset = tol;
                    redMax = (r + tol) << 16;
                }
                int g = (col & 65280) >> 8;
                if ((g - tol) < 0) {
                    greenLowOffset = g;
                    greenMin = 0;
                } else {
                    greenLowOffset = tol;
                    greenMin = (g - tol) << 8;
                }
                if ((g + tol) > 255) {
                    greenHighOffset = (tol - (g + tol)) + 255;
                    greenMax = 65280;
                } else {
                    greenHighOffset = tol;
                    greenMax = (g + tol) << 8;
                }
                int b = col & 255;
                if ((b - tol) < 0) {
                    blueLowOffset = b;
                    blueMin = 0;
                } else {
                    blueLowOffset = tol;
                    blueMin = b - tol;
                }
                if ((b + tol) > 255) {
                    blueHighOffset = (tol - (b + tol)) + 255;
                    blueMax = 255;
                } else {
                    blueHighOffset = tol;
                    blueMax = b + tol;
                }
                // Fills ten steps: divisors[i−1] = tol / i, so tol 20 gives 20, 10, 6, 5, 4, 3, 2,
                // 2, 2, 2. squaredRadii holds the square of radius·0.1·i, using the radius field
                // as it stands when this runs.
                for (int i = 1; i <= 10; i++) {
                    divisors[i - 1] = (int) (((float) tol) / i);
                    int r2 = (int) (((double) radius) * 0.1d * i);
                    squaredRadii[i - 1] = r2 * r2;
                }
            }

            /**
             * The brush radius is turned into bitmap pixels by dividing by the zoom scale, for
             * example eraseRadius 25 at scale 2 gives 12. The colour tolerance is fixed at 20. Any
             * exception leaves the work copy as it is.
             */
            @Override
            protected Bitmap doInBackground(Integer... params) {
                try {
                    float[] matrixVals = new float[9];
                    imageMatrix.getValues(matrixVals);
                    float scaleX = matrixVals[Matrix.MSCALE_X];
                    floodFill(pixelCache, workBitmap, new Point(params[0], params[1]), (int) (eraseRadius / scaleX), 20);
                } catch (Exception e) {

                }
                return workBitmap;
            }

            /**
             * Scanline fill from the seed. Colours are read from the coordPixels snapshot, and
             * matching pixels are set to 0 (fully transparent) in a pixel copy of the work bitmap,
             * which is written back once at the end.
             */
            void floodFill(int[] coordPixels, Bitmap bitmap, Point seedPt, int brushSize, int tolerance) {
                // A fill that starts while another is running does nothing, and its task then
                // installs an unchanged copy of editedBitmap.
                if (!fillRunning) {
                    int x1;
                    fillRunning = true;
                    try {
                        // The seed colour comes from the drag's pixel snapshot, indexed with rows
                        // of viewWidth.
                        computeBounds(coordPixels[seedPt.y * viewWidth + seedPt.x], tolerance);
                        this.tolerance = tolerance;
                        seedPoint = new Point();
                        this.radius = brushSize;
                        seedPoint.x = seedPt.x;
                        seedPoint.y = seedPt.y;
                        radiusSquared = brushSize * brushSize;
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        int bitmapSize = bitmapWidth * bitmapHeight;
                        // visited marks pixels already queued, so each is queued at most once and
                        // the fill ends.
                        boolean[] visited = new boolean[bitmapSize];
                        for (int i = 0; i < bitmapSize; i++) {
                            visited[i] = false;
                        }
                        visited[(seedPt.y * bitmapWidth) + seedPt.x] = true;
                        int[] bitmapPixels = new int[bitmapSize];
                        bitmap.getPixels(bitmapPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                        Queue queue = new LinkedList();
                        while (true) {
                            x1 = seedPt.x;
                            int y = seedPt.y;
                            int y2 = y;
                            // Walks left from the seed to the first pixel that fails isInRange or
                            // to column 0, to find where this span starts.
                            while (x1 > 0 && isInRange(coordPixels[(y * bitmapWidth) + (x1 - 1)], x1 - 1, y)) {
                                x1--;
                            }
                            // Walks right across the span, clearing each pixel and queuing the
                            // unvisited matching pixels directly above and below, which start the
                            // spans of the next rows.
                            while (x1 < bitmapWidth && isInRange(coordPixels[(y2 * bitmapWidth) + x1], x1, y2)) {
                                bitmapPixels[(y2 * bitmapWidth) + x1] = 0;
                                if (y2 > 0) {
                                    int upPixOff = ((y2 - 1) * bitmapWidth) + x1;
                                    if (isInRange(coordPixels[upPixOff], x1, y2 - 1) && !visited[upPixOff]) {
                                        visited[upPixOff] = true;
                                        queue.add(new Point(x1, y2 - 1));
                                    }
                                }
                                if (y2 < bitmapHeight - 1) {
                                    int downPixOff = ((y2 + 1) * bitmapWidth) + x1;
                                    if (isInRange(coordPixels[downPixOff], x1, y2 + 1) && !visited[downPixOff]) {
                                        visited[downPixOff] = true;
                                        queue.add(new Point(x1, y2 + 1));
                                    }
                                }
                                x1++;
                            }
                            // The next queued point becomes the seed of a new span. An empty queue
                            // ends the fill.
                            seedPt = (Point) queue.poll();
                            if (seedPt == null) {
                                break;
                            }
                        }
                        bitmap.setPixels(bitmapPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                    } catch (Exception e) {

                    }
                    fillRunning = false;
                }
            }

            /**
             * A pixel passes only inside the brush circle and only if each channel lies within the
             * seed range, tightened by the larger of |dx| and |dy| over the radius.
             */
            boolean isInRange(int col, int x, int y) {
                int xx = x - seedPoint.x;
                int yy = y - seedPoint.y;
                if (((xx * xx) + (yy * yy)) > radiusSquared) {
                    return false;
                }
                int r = col & 16711680;
                int g = col & 65280;
                int b = col & 255;
                int absX = Math.abs(xx);
                int absY = Math.abs(yy);
                // Example: seed red 100, tol 20, so the range is 80–120. At rat 0.5 it narrows to
                // 90–110. At rat 1, straight across from the seed on the rim, only 100 passes. On
                // the rim diagonal, rat is about 0.71, so about 94–106 passes.
                float dd = absX > absY ? absX : absY;
                float rat = dd / radius;
                int rangeRedMin = redMin + (((int) (redLowOffset * rat)) << 16);
                int rangeGreenMin = greenMin + (((int) (greenLowOffset * rat)) << 8);
                int rangeBlueMin = blueMin + ((int) (blueLowOffset * rat));
                int rangeRedMax = redMax - (((int) (redHighOffset * rat)) << 16);
                int rangeGreenMax = greenMax - (((int) (greenHighOffset * rat)) << 8);
                int rangeBlueMax = blueMax - ((int) (rat * blueHighOffset));
                return r >= rangeRedMin && r <= rangeRedMax && g >= rangeGreenMin && g <= rangeGreenMax && b >= rangeBlueMin && b <= rangeBlueMax;
            }

            /**
             * Installs the filled copy as the displayed bitmap and points editCanvas at it. It
             * then writes the snapshot for a finger-up that came while this fill ran, so the file
             * holds the drag's final state.
             */
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                owner.editedBitmap = result;
                editCanvas.setBitmap(result);
                canvasView.invalidate();
                magicRunning = false;
                if (pendingStepId != null) {
                    saveStepImage(pendingStepId);
                    pendingStepId = null;
                }
            }

            /**
             * Runs on the UI thread before the fill. It marks a fill as running and copies
             * editedBitmap into a new mutable work bitmap, which the background thread changes
             * while the screen keeps the old one.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                magicRunning = true;
                Bitmap bitmap = owner.editedBitmap;
                workBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(workBitmap).drawBitmap(bitmap, 0, 0, null);
            }
        }
        /**
         * One-tap clear: from the tapped pixel, makes every connected pixel within a fixed
         * per-channel tolerance of its colour transparent. A modal progress dialog is shown
         * meanwhile, and an undo step with its snapshot is added when it ends.
         */
        private class AutoSelectTask extends AsyncTask<Integer, Void, Bitmap> {
            Bitmap workBitmap;
            int redMin;
            int redMax;
            Point seedPoint;
            int greenMin;
            int greenMax;
            int blueMin;
            int blueMax;
            int radiusSquared;
            ProgressDialog progressDialog;

            /**
             * Builds a fixed range per channel, seed ± tol clamped to 0–255. Red and green are
             * shifted into place to match the masked channels. Example: green 10 with tol 20 gives
             * 0–30 (stored as 0 to 30<<8).
             */
            void computeBounds(int col, int tol) {
                int r = (col & 16711680) >> 16;
                int rangeRedMin = r - tol;
                if (rangeRedMin < 0) {
                    rangeRedMin = 0;
                }
                redMin = rangeRedMin << 16;
                int rangeRedMax = r + tol;
                if (rangeRedMax > 255) {
                    rangeRedMax = 255;
                }
                redMax = rangeRedMax << 16;
                int g = (col & 65280) >> 8;
                int rangeGreenMin = g - tol;
                if (rangeGreenMin < 0) {
                    rangeGreenMin = 0;
                }
                greenMin = rangeGreenMin << 8;
                int rangeGreenMax = g + tol;
                if (rangeGreenMax > 255) {
                    rangeGreenMax = 255;
                }
                greenMax = rangeGreenMax << 8;
                int b = col & 255;
                blueMin = b - tol;
                if (blueMin < 0) {
                    blueMin = 0;
                }
                blueMax = b + tol;
                if (blueMax > 255) {
                    blueMax = 255;
                }
            }

            @Override
            protected Bitmap doInBackground(Integer... params) {
                int replaceColor = workBitmap.getPixel(params[0], params[1]);
                // A seed of 0, a fully transparent black pixel such as one already cleared, skips
                // the fill. The unchanged copy is still returned.
                if (replaceColor != 0) {
                    try {
                        // A brush size of 50 only sets radiusSquared. matchDistance never rejects
                        // a pixel by distance, so the fill covers the whole connected region that
                        // matches in colour.
                        floodFill(workBitmap, new Point(params[0], params[1]), replaceColor, 50, 20);
                    } catch (Exception ex) {
                    }
                }
                return workBitmap;
            }

            /**
             * Scanline fill like the magic one, but it reads and writes one pixel array. Pixels
             * already cleared to 0 are therefore what later neighbour checks see. The array is
             * written back to the bitmap once at the end.
             */
            void floodFill(Bitmap bitmap, Point seedPt, int replaceColor, int brushSize, int tolerance) {
                try {
                    computeBounds(replaceColor, tolerance);
                    seedPoint = new Point();
                    seedPoint.x = seedPt.x;
                    seedPoint.y = seedPt.y;
                    radiusSquared = brushSize * brushSize;
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapSize = bitmapWidth * bitmapHeight;
                    boolean[] visited = new boolean[bitmapSize];
                    for (int i = 0; i < bitmapSize; i++) {
                        visited[i] = false;
                    }
                    visited[(seedPt.y * bitmapWidth) + seedPt.x] = true;
                    int[] coordPixels = new int[bitmapSize];
                    bitmap.getPixels(coordPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                    Queue queue = new LinkedList();
                    while (true) {
                        int y = seedPt.y;
                        int x1 = seedPt.x;
                        int y2 = y;
                        while (x1 > 0 && matchDistance(coordPixels[(y * bitmapWidth) + (x1 - 1)], x1 - 1, y) >= 0) {
                            x1--;
                        }
                        // Computed before the loop and again after each step to the right, with a
                        // column check, so the loop never reads past the row end.
                        int dist = matchDistance(coordPixels[(y2 * bitmapWidth) + x1], x1, y2);
                        while (x1 < bitmapWidth && dist >= 0) {
                            int pixOff = (y2 * bitmapWidth) + x1;
                            // replacePixel always returns 0, so each matched pixel becomes fully
                            // transparent whatever its distance from the seed.
                            coordPixels[pixOff] = replacePixel(coordPixels[pixOff], dist, radiusSquared);
                            if (y2 > 0) {
                                int upPixOff = ((y2 - 1) * bitmapWidth) + x1;
                                if (matchDistance(coordPixels[upPixOff], x1, y2 - 1) >= 0 && !visited[upPixOff]) {
                                    visited[upPixOff] = true;
                                    queue.add(new Point(x1, y2 - 1));
                                }
                            }
                            if (y2 < bitmapHeight - 1) {
                                int downPixOff = ((y2 + 1) * bitmapWidth) + x1;
                                if (matchDistance(coordPixels[downPixOff], x1, y2 + 1) >= 0 && !visited[downPixOff]) {
                                    visited[downPixOff] = true;
                                    queue.add(new Point(x1, y2 + 1));
                                }
                            }
                            x1++;
                            if (x1 < bitmapWidth) {
                                dist = matchDistance(coordPixels[(y2 * bitmapWidth) + x1], x1, y2);
                            }
                        }
                        seedPt = (Point) queue.poll();
                        if (seedPt == null) {
                            break;
                        }
                    }
                    bitmap.setPixels(coordPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            /**
             * Returns the squared distance from the seed when all three channels lie in the seed
             * range, and −1 otherwise, so callers test the result with >= 0.
             */
            int matchDistance(int col, int x, int y) {
                int xx = x - seedPoint.x;
                int yy = y - seedPoint.y;
                int dd = (xx * xx) + (yy * yy);
                int r = col & 16711680;
                int g = col & 65280;
                int b = col & 255;
                if (r >= redMin && r <= redMax && g >= greenMin && g <= greenMax && b >= blueMin && b <= blueMax) {
                    return dd;
                }
                return -1;
            }

            // Every matched pixel becomes fully transparent.
            int replacePixel(int col, int dist, int radSq) {
                return 0;
            }

            /**
             * Installs the result, dismisses the progress dialog and lets the next finger-up start
             * a new fill.
             */
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                owner.editedBitmap = result;
                editCanvas.setBitmap(result);
                progressDialog.dismiss();
                autoRunning = false;
                canvasView.invalidate();
                // The step is pushed and its snapshot saved even when doInBackground skipped the
                // fill on a transparent seed pixel.
                EraseStep step = new EraseStep();
                step.setId("" + undoStack.size());
                owner.undoStack.add(step);
                undoButton.setEnabled(!undoStack.isEmpty());
                redoButton.setEnabled(!redoStack.isEmpty());
                owner.undoButton.setColorFilter(getResources().getColor(!undoStack.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
                owner.redoButton.setColorFilter(getResources().getColor(redoStack.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
                saveStepImage(step.getId());
            }

            /**
             * Runs on the UI thread. It marks the task as running, shows a progress dialog that
             * cannot be cancelled and copies editedBitmap into a new mutable work bitmap for the
             * background fill.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                autoRunning = true;
                progressDialog = new ProgressDialog(Beach_EraseImg_Screen.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait");
                progressDialog.show();
                Bitmap bitmap = owner.editedBitmap;
                workBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(workBitmap).drawBitmap(bitmap, 0, 0, null);
            }
        }
    }
}
