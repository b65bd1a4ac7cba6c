/*
 * Cuts a subject out of a photo, either along an outline the user traces on a FreeHandCutView or
 * by automatic background removal, and hands the cut bitmap on. onCreate waits for the crop
 * frame's first layout, takes the input from the screen that started this one (chosen by static
 * flags on those screens) or from a shared stream URI, fits it to the frame and shows it through
 * showBitmap, which rebuilds the cut view through showDoneButton and setupCropView. Much state is
 * static and shared: CutState holds the current bitmap, the traced paths and their bounds, and
 * resultBitmap carries the output, because the result intents carry no data. Auto crop tries
 * on-device segmentation first and falls back to a remote service through RemoteCutoutTask. The
 * done button either masks a capture of the frame with the traced paths or trims the automatic
 * cutout, then routes to the next screen or returns a result to the caller.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import app.drawing.BitmapUtils;
import app.drawing.AppUtils;
import app.drawing.CutState;
import app.drawing.FreeHandCutView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

public class Beach_FreeHandCut_Screen extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
  /**
   * Output of the done button. The intents this screen returns or starts carry no data, so the cut
   * bitmap is handed over through this static.
   */
  public static Bitmap resultBitmap;

  /**
   * Loaded input image. onCreate or LoadImageTask sets it, and showBitmap copies it into
   * CutState.currentBitmap; being static, it keeps its value across instances.
   */
  public static Bitmap sourceBitmap;
  /**
   * Set only while null, so it holds the first instance created in the process, which need not be
   * the one now running.
   */
  public static Activity activity;
  /**
   * Chooses how done builds its result: true trims the automatic cutout, false masks the traced
   * outline. The auto crop button sets it, even when offline; manual crop, back, discard, done
   * with a cutout and the poor-network dialog's close button clear it.
   */
  public static boolean autoCropActive;
  ImageView rotateButton;
  ImageView backButton;
  ImageView doneButton;
  ImageView flipButton;

  ImageView autoCropButton;
  ImageView cutImageView;
  ImageView manualCropButton;
  RelativeLayout cropContainer;
  Drawable previewDrawable;
  FreeHandCutView cutView;

  /**
   * Manual and auto instruction overlays; each hides itself on its first touch.
   */
  LinearLayout manualDialogLayout;
  LinearLayout autoDialogLayout;
  RelativeLayout cropFrame;

  /**
   * Measured size of cropFrame, read once after its first layout. Load, rotate and flip fit every
   * image into this box, and the new cut view gets it too; it stays 0 until that read.
   */
  int layoutHeight;

  int layoutWidth;

  /**
   * Cache copy of a shared stream URI, written in onCreate and decoded by LoadImageTask.
   */
  File inputFile;

  /**
   * PNG of the current bitmap, rewritten on each uncached auto crop; the remote fallback uploads
   * this same file.
   */
  File segmentationInputFile;

  /**
   * Auto crop progress dialog, shown by the auto crop button and dismissed by the segmentation
   * callbacks or by RemoteCutoutTask.
   */
  ProgressDialog progressDialog;
  /**
   * Foreground returned by on-device segmentation or by the remote service.
   */
  Bitmap foregroundBitmap;
  MLImageSegmentationAnalyzer segmentationAnalyzer;

  int bitmapHeight;
  int bitmapWidth;
  int imageHeight;
  int imageWidth;
  ImageView bitImageView;
  int viewHeight;
  int viewWidth;
  int scaledHeight;
  int scaledWidth;
  /**
   * Offset, rotation and scale that onTouch composes into imageMatrix.
   */
  private float translateX;
  private float translateY;
  private Matrix imageMatrix;
  float rotation;
  /**
   * onTouch uses this 0.8 factor, and showBitmap post-scales imageMatrix by it on each call.
   */
  float scale;
  boolean segmentationPending;
  /**
   * Cached automatic cutout. While it is non-null, auto crop shows it again without a new
   * analysis, and rotate and flip transform it in place.
   */
  Bitmap autoCropBitmap;
  /**
   * Shared by the auto crop and done buttons: a tap within 2000 ms (auto crop) or 1000 ms (done)
   * of the last accepted tap on either is ignored. For example, an accepted auto crop tap at
   * 10,000 ms makes a done tap at 10,600 ms return early.
   */
  private long lastClickTime;
  private boolean hasClicked;
  /**
   * Toggled by setupCropView and reset by done; it decides whether a newly built cut view gets
   * attached.
   */
  boolean initialized;
  /**
   * Limits the manual instruction overlay to at most one showing per screen instance.
   */
  boolean manualCropUsed;

  public Beach_FreeHandCut_Screen() {
        this.rotateButton = null;
        this.backButton = null;
        this.doneButton = null;
        this.flipButton = null;
        this.viewHeight = 0;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.imageMatrix = new Matrix();
        this.rotation = 0.0f;
        this.scale = 0.8f;
        this.viewWidth = 0;
        this.flipMode = 0;
        this.segmentationPending = false;
    autoCropBitmap = null;
        this.lastClickTime = 0;
        this.hasClicked = false;
        this.initialized = false;
        this.manualCropUsed = false;
    }

  /**
   * Draws the view into a new ARGB bitmap of its current size, so the view must already be laid
   * out: a zero width or height makes Bitmap.createBitmap throw. Children are drawn as well, so a
   * capture of cropFrame includes the image and the cut view.
   */
  public static Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }
  /**
   * Picks the BitmapFactory subsample factor from the bounds in options. It starts from the
   * smaller of the rounded height and width ratios, then raises the factor until the decoded pixel
   * count fits the area cap. Example: 1000x100 bounds with a 100x100 request give ratios 1 and 10,
   * so 1; 100000/1 and 100000/4 both exceed 20000 and 100000/9 does not, so the result is 3.
   */
  private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            // The smaller ratio samples less, so at least one side stays at or above the requested
            // size before the area loop applies.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            inSampleSize = 1;
        }
        // keep the decoded pixel count below twice the requested area
        while (((float) (width * height)) / ((float) (inSampleSize * inSampleSize)) > ((float) (reqWidth * reqHeight * 2))) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Scales the bitmap uniformly to the largest size that fits inside width x height. The output
     * has exactly that fitted size and no padding. The side with the larger ratio decides:
     * 2000x1000 into 1000x1000 has width ratio 2 against height ratio 1, so the result is
     * 1000x500.
     */
    private Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {
        int targetHeight;
        int targetWidth;
        if (((float) bitmap.getWidth()) / ((float) width) >= ((float) bitmap.getHeight()) / ((float) height)) {
            targetHeight = (int) (((float) width) / ((float) bitmap.getWidth()) * ((float) bitmap.getHeight()));
            targetWidth = width;
        } else {
            targetWidth = (int) (((float) height) / ((float) bitmap.getHeight()) * ((float) bitmap.getWidth()));
            targetHeight = height;
        }
        Bitmap createBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        float scaleX = ((float) targetWidth) / ((float) bitmap.getWidth());
        float scaleY = ((float) targetHeight) / ((float) bitmap.getHeight());
        float centerX = ((float) targetWidth) / 2.0f;
        float centerY = ((float) targetHeight) / 2.0f;
        Matrix matrix = new Matrix();
        // Scaling about the target centre while drawing the source centred on that point maps the
        // source edges onto the target edges. In the example the source is drawn at (-500,-250),
        // and a 0.5 scale about (500,250) takes x -500 to 0 and x 1500 to 1000.
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(createBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, centerX - ((float) (bitmap.getWidth() / 2)), centerY - ((float) (bitmap.getHeight() / 2)), new Paint(2));
        return createBitmap;
    }
    /**
     * Decodes a content URI with the caller's options and closes the stream afterwards. Failures
     * to open the stream propagate, and the result is null when BitmapFactory cannot decode the
     * data.
     */
    public static Bitmap decodeUriBitmap(ContentResolver contentResolver, Uri uri, BitmapFactory.Options options)
        throws Exception {
        InputStream openInputStream = contentResolver.openInputStream(uri);
        Bitmap decodeStream = BitmapFactory.decodeStream(openInputStream, null, options);
        openInputStream.close();
        return decodeStream;
    }

  /**
   * True when a network of type WIFI or MOBILE reports itself connected; other types do not count.
   * Auto crop is gated on this, and RemoteCutoutTask uses it to pick its failure message.
   */
  private boolean hasNetworkConnection() {
        NetworkInfo[] allNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnected()) {
                wifiConnected = true;
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()) {
                mobileConnected = true;
            }
        }
        if (wifiConnected || mobileConnected) {
            return true;
        }
        return false;
    }

  /**
   * Uploads the file as a multipart form, the image plus field "a", and decodes the response body
   * as the cutout. The endpoint can be replaced through the "removebg.url" system property.
   * execute() blocks, so this runs on RemoteCutoutTask's background thread. It returns null on a
   * failed response or an IOException; a null file throws instead, and the task turns that into
   * null.
   */
  private Bitmap removeBackground(File file) {
        if (file != null) {
            Bitmap bitmap = null;
            try {
                Response response = new OkHttpClient()
                        .newCall(new Request.Builder()
                                .url(System.getProperty("removebg.url", "https://bg.tools.experte.com/"))
                                .post(new CountingRequestBody(
                                        new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/*; charset=utf-8"))).addFormDataPart("a", "0").build()
                                )).build()).execute();
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    // decodeStream gives null when the body is not a decodable image, and that
                    // null reaches the task as a failure.
                    bitmap = BitmapFactory.decodeStream(body.byteStream());
                } else {
                    Toast.makeText(Beach_FreeHandCut_Screen.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                Toast.makeText(Beach_FreeHandCut_Screen.this, "Try again", Toast.LENGTH_SHORT).show();
            }
            return bitmap;
        } else {
            throw new RuntimeException("File not found");
        }
    }

    /**
     * Starts LoadImageTask, which decodes inputFile off the UI thread and then shows the result.
     */
    private void loadImageAsync() {
        new LoadImageTask().execute(new Void[0]);
    }

    /**
     * Modal notice shown when the remote cutout comes back empty while a network still reports
     * connected. It cannot be cancelled; only its close button dismisses it, and that button also
     * leaves auto mode, so a later done masks the traced outline instead.
     */
    private void showPoorNetworkDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_autocropalert);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.btn_close);
        ((TextView) dialog.findViewById(R.id.inst_text)).setText("Your network connection is poor, please try with better network connection to crop image.");
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Beach_FreeHandCut_Screen.autoCropActive = false;
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
    }

    /**
     * Makes the bitmap the current image: stores it in CutState (null included), displays it, and
     * sizes cropFrame to exactly the bitmap's pixel size, so a later capture of the frame has
     * those dimensions. Twenty milliseconds later showDoneButton rebuilds the cut view, after the
     * new size has had a chance to be laid out; this is scheduled even for a null bitmap.
     */
    void showBitmap(Bitmap bitmap) {
        CutState.currentBitmap = bitmap;
        if (bitmap != null) {
            this.imageHeight = bitmap.getHeight();
            this.imageWidth = bitmap.getWidth();
            this.cutImageView.setImageBitmap(bitmap);
            this.bitmapHeight = bitmap.getHeight();
            this.bitmapWidth = bitmap.getWidth();
            this.cropFrame.setLayoutParams(new android.widget.LinearLayout.LayoutParams(this.bitmapWidth, this.bitmapHeight));
            // This scale accumulates on every call; onTouch resets the matrix before composing it.
            this.imageMatrix.postScale(this.scale, this.scale);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Beach_FreeHandCut_Screen.this.showDoneButton();
            }
        }, 20);
    }

    /**
     * Rotates 90 degrees clockwise into a new filtered bitmap, so width and height swap: 1000x500
     * becomes 500x1000. Callers refit the result to the layout.
     */
    public Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRotate(90.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a PNG, alpha included, to the fixed cache file processimg.png and
     * returns it. Each call replaces the previous content; the whole image is compressed in memory
     * first.
     */
    public File saveBitmapAsPng(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        File file = new File(getCacheDir() + "/processimg.png");
        file.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(byteArrayOutputStream.toByteArray());
        fileOutputStream.close();
        return file;
    }

    /**
     * Leaves without a result. It clears auto mode, detaches the cut view and deletes the temp
     * photo named from Beach_Main_Screen.photoTimestamp. If the first or second editing screen
     * started this one, it returns RESULT_CANCELED to that screen; otherwise it clears the three
     * flags and opens the main screen.
     */
    public void discardAndExit() {
        autoCropActive = false;
        this.cropFrame.removeView(this.cutView);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + Beach_Main_Screen.photoTimestamp + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        if (Beach_FirstEditing_Screen.awaitingResult || Beach_SecondEditing_Screen.hasPickedImage) {
            setResult(0, new Intent());
            finish();
            return;
        }
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_SecondEditing_Screen.hasPickedImage = false;
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        startActivity(new Intent(this, Beach_Main_Screen.class));
        finish();
    }

    /**
     * Request 601 is the echo screen: its OK or cancel is passed straight back to this screen's
     * caller, and this screen closes. Request 605 is the erase screen: on cancel the user stays
     * here, the outline and bounds are cleared, returningFromPicker is set so the next done routes
     * to erase again, and the current bitmap is shown afresh to rebuild the cut view.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 601) {
            if (-1 == resultCode) {
                setResult(-1, new Intent());
                finish();
            } else if (resultCode == 0) {
                setResult(0, new Intent());
                finish();
            }
        } else if (requestCode == 605 && resultCode == 0) {
            Beach_Main_Screen.returningFromPicker = Boolean.TRUE;
            try {
                if (CutState.paths.size() > 0) {
                    CutState.paths.clear();
                }
                CutState.rightX = 0;
                CutState.leftX = 0;
                CutState.bottomY = 0;
                CutState.topY = 0;
            } catch (Exception unused) {
            }
            showBitmap(CutState.currentBitmap);
        }
    }

    /**
     * Asks before leaving. Both buttons share one listener, and YES runs the same steps as
     * discardAndExit.
     */
    public void onBackPressed() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int which) {
                // The negative (NO) button cancels the dialog. The positive (YES) button
                // discards like discardAndExit.
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        autoCropActive = false;
                        cropFrame.removeView(cutView);
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + Beach_Main_Screen.photoTimestamp + ".jpg");
                        if (file.exists()) {
                            file.delete();
                        }
                        if (Beach_FirstEditing_Screen.awaitingResult || Beach_SecondEditing_Screen.hasPickedImage) {
                            Intent intent = new Intent();
                            setResult(0, intent);
                            finish();
                            return;
                        }
                        Beach_FirstEditing_Screen.awaitingResult = false;
                        Beach_SecondEditing_Screen.hasPickedImage = false;
                        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
                        startActivity(new Intent(Beach_FreeHandCut_Screen.this, Beach_Main_Screen.class));
                        finish();
                        return;
                    }
                    return;
                }
                dialogInterface.cancel();
            }
        } ;
        AlertDialog create = new AlertDialog.Builder(this).setMessage("Are you sure you want go back without crop image?").setPositiveButton("YES", listener).setNegativeButton("NO", listener).show();
        // show() must have run first, or the message view and buttons do not exist yet.
        TextView textView = (TextView) create.findViewById(android.R.id.message);
        TextView positiveButton = create.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView negativeButton = create.getButton(DialogInterface.BUTTON_NEGATIVE);
        // createFromAsset throws when this font is missing from assets, so the file must stay
        // there.
        Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        textView.setTextSize(18.0f);
        negativeButton.setTextSize(16.0f);
        positiveButton.setTextSize(16.0f);
        textView.setTypeface(createFromAsset);
        negativeButton.setTypeface(createFromAsset);
        positiveButton.setTypeface(createFromAsset);
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Handles the auto crop and manual crop buttons, which switch the mode that done later
     * applies.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.autocropBtn) {
            // hasClicked is false until the first accepted tap, so the very first tap always
            // passes.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < 2000 && this.hasClicked) {
                return;
            }
            this.lastClickTime = SystemClock.elapsedRealtime();
            this.hasClicked = true;
            // cutView and cropContainer are both assigned in setupCropView, so this null check
            // also covers a container that has not been set yet.
            if (this.cutView != null) {
                this.cropContainer.removeView(this.cutView);
            }
            // The mode switch runs 5 ms later, posted to the UI thread's handler.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Beach_FreeHandCut_Screen.autoCropActive = true;
                    manualDialogLayout.setVisibility(View.GONE);
                    autoDialogLayout.setVisibility(View.GONE);
                    autoCropButton.setImageResource(R.drawable.auto_crop_press);
                    manualCropButton.setImageResource(R.drawable.manual_crop_normal);

                    if (hasNetworkConnection()) {
                        // A cached cutout is shown again; only the first auto crop after loading
                        // or clearing runs an analysis.
                        if (autoCropBitmap == null) {
                            segmentationPending = false;
                            progressDialog = new ProgressDialog(Beach_FreeHandCut_Screen.this);
                            progressDialog.setMessage("Removing background....");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            try {
                                // The analysis input is the current bitmap after a round trip
                                // through the PNG file. The remote fallback uploads that same
                                // file, so it must be written before either path runs.
                                segmentationInputFile = saveBitmapAsPng(CutState.currentBitmap);
                                Bitmap inputBitmap = BitmapFactory.decodeFile(segmentationInputFile.getAbsolutePath());
                                // A new analyzer is built from these settings on each uncached
                                // auto crop.
                                MLImageSegmentationSetting build = new MLImageSegmentationSetting.Factory()
                                        .setExact(true)
                                        .setAnalyzerType(0)
                                        .setScene(2)
                                        .create();
                                segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(build);
                                // The success callback can arrive off the UI thread, so the view
                                // work below is posted with runOnUiThread. A failed analysis goes on
                                // to the remote service, as an unusable result does.
                                segmentationAnalyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(inputBitmap).create()).addOnSuccessListener((MLImageSegmentation segmentation) -> {
                                        // A null segmentation dismisses the dialog and shows
                                        // nothing, without trying the remote service.
                                        if (segmentation != null) {
                                            Beach_FreeHandCut_Screen.this.foregroundBitmap = segmentation.getForeground();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        // The cropped foreground is used only for the size
                                                        // test; the uncropped foreground is what gets shown
                                                        // and cached. A 40x300 result fails the test because
                                                        // its width is at most 50.
                                                        Bitmap cropToContent = BitmapUtils.cropToContent(Beach_FreeHandCut_Screen.this.foregroundBitmap);
                                                        // too small a result means on-device segmentation failed; fall back to the remote service
                                                        if (cropToContent.getWidth() <= 50 || cropToContent.getHeight() <= 50) {
                                                            new RemoteCutoutTask().execute(new Void[0]);
                                                            return;
                                                        }
                                                        progressDialog.dismiss();
                                                        // Cached so that a later auto crop tap and the done
                                                        // button reuse the result.
                                                        autoCropBitmap = foregroundBitmap;
                                                        cutImageView.setImageBitmap(foregroundBitmap);
                                                        progressDialog.dismiss();
                                                        return;
                                                    } catch (Exception unused) {
                                                    }
                                                    new RemoteCutoutTask().execute(new Void[0]);
                                                }
                                            });
                                            return;
                                        }
                                        progressDialog.dismiss();
                                        Log.e("Tag", "Hello Null");
                                }).addOnFailureListener(e -> runOnUiThread(() -> new RemoteCutoutTask().execute(new Void[0])));
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        } else {
                            cutImageView.setImageBitmap(autoCropBitmap);
                        }
                    } else {
                        Toast.makeText(Beach_FreeHandCut_Screen.this, "Turn on internet to auto crop image", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 5);
        } else if (id == R.id.manualcropBtn) {
            // Manual mode hides the auto instructions and shows the manual ones on the first
            // manual tap of this instance, but only while the count kept by BitmapUtils is below 3
            // (counts 0, 1 and 2 show it).
            autoDialogLayout.setVisibility(View.GONE);
            if (!manualCropUsed) {
                manualCropUsed = true;
                if (BitmapUtils.getInstructionCount() < 3) {
                    BitmapUtils.setInstructionCount(BitmapUtils.getInstructionCount() + 1);
                    manualDialogLayout.setVisibility(View.VISIBLE);
                } else {
                    manualDialogLayout.setVisibility(View.GONE);
                }
            }
            autoCropActive = false;
            autoCropButton.setImageResource(R.drawable.auto_crop_normal);
            manualCropButton.setImageResource(R.drawable.manual_crop_press);
            // showBitmap rebuilds the cut view and replaces any automatic cutout on screen with
            // the uncut current bitmap; autoCropBitmap stays cached for a return to auto mode.
            showBitmap(CutState.currentBitmap);
        }
    }

    /**
     * Builds the screen, wires every button and defers loading the image until the crop frame has
     * been measured.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.beach_freehandcut_screen);

        if (activity == null) {
            activity = this;
        }
        // An empty VmPolicy replaces the process VM policy with one that has no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Constructed only for its side effects; the instance is not kept.
        new BitmapUtils(this);
        // CutState's statics outlive the activity, so the previous outline and bounds are cleared
        // before this screen uses them.
        try {
            if (CutState.paths.size() > 0) {
                CutState.paths.clear();
            }
            CutState.rightX = 0;
            CutState.leftX = 0;
            CutState.bottomY = 0;
            CutState.topY = 0;
        } catch (Exception unused) {
        }
        this.cutImageView = (ImageView) findViewById(R.id.cutimageview);
        this.cropFrame = (RelativeLayout) findViewById(R.id.relaimg);
        this.backButton = (ImageView) findViewById(R.id.btncutingback);
        this.doneButton = (ImageView) findViewById(R.id.btncuttingdone);
        this.rotateButton = (ImageView) findViewById(R.id.btncuttingrotate);
        this.flipButton = (ImageView) findViewById(R.id.btncuttingflip);
        this.manualDialogLayout = (LinearLayout) findViewById(R.id.dialogmain);
        this.autoDialogLayout = (LinearLayout) findViewById(R.id.Autodialogmain);
        this.autoCropButton = (ImageView) findViewById(R.id.autocropBtn);
        this.manualCropButton = (ImageView) findViewById(R.id.manualcropBtn);
        this.autoCropButton.setOnClickListener(this);
        this.manualCropButton.setOnClickListener(this);
        // The auto instruction overlay shows on the first three openings, as counted by
        // BitmapUtils.
        if (BitmapUtils.getAutoInstructionCount() < 3) {
            BitmapUtils.setAutoInstructionCount(BitmapUtils.getAutoInstructionCount() + 1);
            this.autoDialogLayout.setVisibility(View.VISIBLE);
        } else {
            this.autoDialogLayout.setVisibility(View.GONE);
        }
        // Measured sizes are valid only after layout. The listener removes itself so loading runs
        // once, and the 150 ms delay passes before the frame size is read.
        this.cropFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Beach_FreeHandCut_Screen.this.cropFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Beach_FreeHandCut_Screen.this.layoutWidth = Beach_FreeHandCut_Screen.this.cropFrame.getMeasuredWidth();
                        Beach_FreeHandCut_Screen.this.layoutHeight = Beach_FreeHandCut_Screen.this.cropFrame.getMeasuredHeight();
                        // The source is chosen by flags in this order: the first editing screen's
                        // mainBitmap, a file path extra from the main screen, an image path extra
                        // from the second editing screen, and otherwise a shared stream URI.
                        if (Beach_FirstEditing_Screen.awaitingResult) {
                            try {
                                Beach_FreeHandCut_Screen.this.manualDialogLayout.setVisibility(View.GONE);
                                Beach_FreeHandCut_Screen.this.autoDialogLayout.setVisibility(View.GONE);
                                Beach_FreeHandCut_Screen.sourceBitmap = Beach_FirstEditing_Screen.mainBitmap;
                            } catch (Exception unused) {
                                Toast.makeText(Beach_FreeHandCut_Screen.this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
                                discardAndExit();
                            }
                        } else if (Beach_Main_Screen.returningFromPicker) {
                            try {
                                String imagePath = Beach_FreeHandCut_Screen.this.getIntent().getExtras().getString("fc_isFromMain");
                                if (imagePath != null) {
                                    // loadScaledBitmap caps the image at 1080x1920. The fit here
                                    // runs before the common fit below, which then keeps the size
                                    // because an already fitted bitmap refits to itself.
                                    Beach_FreeHandCut_Screen.sourceBitmap = Beach_FreeHandCut_Screen.this.loadScaledBitmap(imagePath);
                                    if (!(Beach_FreeHandCut_Screen.this.layoutWidth == 0 || Beach_FreeHandCut_Screen.this.layoutHeight == 0)) {
                                        Beach_FreeHandCut_Screen.sourceBitmap = Beach_FreeHandCut_Screen.this.scaleBitmapToFit(Beach_FreeHandCut_Screen.sourceBitmap, Beach_FreeHandCut_Screen.this.layoutWidth, Beach_FreeHandCut_Screen.this.layoutHeight);
                                    }
                                } else {
                                    Toast.makeText(Beach_FreeHandCut_Screen.this, "Invalid image formate", Toast.LENGTH_SHORT).show();
                                    discardAndExit();
                                }
                            } catch (Exception unused2) {
                                Toast.makeText(Beach_FreeHandCut_Screen.this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
                                discardAndExit();
                            }
                        } else if (Beach_SecondEditing_Screen.hasPickedImage) {
                            try {
                                String imagePath = Beach_FreeHandCut_Screen.this.getIntent().getExtras().getString("img_path");
                                if (imagePath != null) {
                                    Beach_FreeHandCut_Screen.sourceBitmap = Beach_FreeHandCut_Screen.this.loadScaledBitmap(imagePath);
                                } else {
                                    Toast.makeText(Beach_FreeHandCut_Screen.this, "Invalid image formate", Toast.LENGTH_SHORT).show();
                                    discardAndExit();
                                }
                            } catch (Exception unused3) {
                                Toast.makeText(Beach_FreeHandCut_Screen.this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
                                discardAndExit();
                            }
                        } else {
                            try {
                                // The shared-stream path sets returningFromPicker so that done
                                // later routes to the erase screen.
                                Beach_Main_Screen.returningFromPicker = Boolean.TRUE;
                                if (Beach_FreeHandCut_Screen.this.getIntent().getExtras() != null) {
                                    Uri uri = (Uri) Beach_FreeHandCut_Screen.this.getIntent().getParcelableExtra("android.intent.extra.STREAM");
                                    Beach_FreeHandCut_Screen.this.inputFile = null;
                                    try {
                                        inputFile = copyUriToCacheFile(uri);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(Beach_FreeHandCut_Screen.this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
                                        discardAndExit();
                                        return;
                                    }

                                    // Returns before the common tail, because LoadImageTask fits
                                    // and shows the bitmap itself when decoding finishes.
                                    Beach_FreeHandCut_Screen.this.loadImageAsync();
                                    return;
                                }
                            } catch (Exception unused4) {
                                Toast.makeText(Beach_FreeHandCut_Screen.this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
                                discardAndExit();
                            }
                        }
                        // Common tail: fit to the frame once it has been measured, then show.
                        if (sourceBitmap != null ) {
                            if (!(layoutWidth == 0 || layoutHeight == 0)) {
                                Beach_FreeHandCut_Screen.sourceBitmap = Beach_FreeHandCut_Screen.this.scaleBitmapToFit(Beach_FreeHandCut_Screen.sourceBitmap, layoutWidth, layoutHeight);
                            }
                            if (sourceBitmap != null) {
                                showBitmap(sourceBitmap);
                            }
                        }
                    }
                }, 150);
            }
        });


        // Builds the result from the chosen mode and routes it. It shares its debounce with auto
        // crop, using a 1000 ms window.
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && hasClicked) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                hasClicked = true;
                // With initialized cleared, the next setupCropView builds a cut view without
                // attaching it.
                initialized = false;
                // The temp photo named from Beach_Main_Screen.photoTimestamp is deleted before
                // leaving.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + Beach_Main_Screen.photoTimestamp + ".jpg");
                if (file.exists()) {
                    file.delete();
                }
                autoCropButton.setImageResource(R.drawable.auto_crop_normal);
                manualCropButton.setImageResource(R.drawable.manual_crop_normal);
                if (!Beach_FreeHandCut_Screen.autoCropActive) {
                    // FreeHandCutView's shared paint is made transparent before the capture,
                    // because captureView draws the frame's children, the cut view included,
                    // synchronously and with the paint's current colour.
                    FreeHandCutView.paint.setColor(0);
                    cutView.invalidate();
                    Bitmap captureView = Beach_FreeHandCut_Screen.captureView(cropFrame);
                    // The mask canvas matches the capture in size and config, so capture pixels
                    // line up one to one with the traced paths.
                    Bitmap createBitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), captureView.getConfig());
                    Canvas canvas = new Canvas(createBitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // draw the traced outline, then keep only the captured pixels inside it
                    for (Pair pair : CutState.paths) {
                        // A default Paint fills opaque, so every traced area becomes solid in the
                        // mask; only the Path in each pair is read.
                        canvas.drawPath((Path) pair.first, paint);
                    }
                    // SRC_IN keeps capture pixels only where the mask has alpha; everything
                    // outside the traced areas stays transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(captureView, 0.0f, 0.0f, paint);
                    Matrix matrix = new Matrix();
                    matrix.postScale(1.0f, 1.0f);
                    // The bounds are clamped to the capture: a leftX of -12 becomes 0, and a
                    // rightX of 1100 on a 1080-wide capture becomes 1080.
                    if (CutState.leftX < 0) {
                        CutState.leftX = 0;
                    }
                    if (CutState.topY < 0) {
                        CutState.topY = 0;
                    }
                    if (CutState.bottomY > createBitmap.getHeight()) {
                        CutState.bottomY = createBitmap.getHeight();
                    }
                    if (CutState.rightX > createBitmap.getWidth()) {
                        CutState.rightX = createBitmap.getWidth();
                    }
                    // A cut no more than 5 px wide or high counts as no cut, and the uncut current
                    // bitmap is passed on instead.
                    if (CutState.rightX - CutState.leftX > 5 && CutState.bottomY - CutState.topY > 5) {
                        // The masked bitmap is cut to the outline's bounds with an identity
                        // matrix.
                        CutState.previewBitmap = Bitmap.createBitmap(createBitmap, CutState.leftX, CutState.topY, CutState.rightX - CutState.leftX, CutState.bottomY - CutState.topY, matrix, true);
                        CutState.croppedBitmap = CutState.previewBitmap;
                        cropContainer.removeView(cutView);
                        Beach_FreeHandCut_Screen.resultBitmap = CutState.croppedBitmap;
                        // Routing: a waiting first editing screen gets RESULT_OK and reads
                        // resultBitmap; otherwise returningFromPicker opens the erase screen with
                        // request 605; otherwise hasPickedImage is cleared and the echo screen
                        // opens with request 601.
                        if (Beach_FirstEditing_Screen.awaitingResult) {
                            Intent intent = new Intent();
                            setResult(-1, intent);
                            finish();
                        } else if (Beach_Main_Screen.returningFromPicker) {
                            Intent intent2 = new Intent(Beach_FreeHandCut_Screen.this, Beach_EraseImg_Screen.class);
                            startActivityForResult(intent2, 605);
                        } else if (Beach_Main_Screen.returningFromPicker) {
                            Intent intent2 = new Intent(Beach_FreeHandCut_Screen.this, Beach_EraseImg_Screen.class);
                            startActivityForResult(intent2, 605);
                        } else {
                            Beach_SecondEditing_Screen.hasPickedImage = false;
                            Intent intent3 = new Intent(Beach_FreeHandCut_Screen.this, Beach_EchoImg_Screen.class);
                            startActivityForResult(intent3, 601);
                        }
                        findViewById(R.id.bitimgview).setEnabled(false);
                        return;
                    }
                    // The uncut current bitmap becomes the result and goes through the same
                    // routing.
                    Beach_FreeHandCut_Screen.resultBitmap = CutState.currentBitmap;

                    if (Beach_FirstEditing_Screen.awaitingResult) {
                        Intent intent4 = new Intent();
                        setResult(-1, intent4);
                        finish();
                    } else if (Beach_Main_Screen.returningFromPicker) {
                        Intent intent5 = new Intent(Beach_FreeHandCut_Screen.this, Beach_EraseImg_Screen.class);
                        startActivityForResult(intent5, 605);
                    } else if (Beach_Main_Screen.returningFromPicker) {
                        Intent intent5 = new Intent(Beach_FreeHandCut_Screen.this, Beach_EraseImg_Screen.class);
                        startActivityForResult(intent5, 605);
                    } else {
                        Beach_SecondEditing_Screen.hasPickedImage = false;
                        Intent intent4 = new Intent(Beach_FreeHandCut_Screen.this, Beach_EchoImg_Screen.class);
                        startActivityForResult(intent4, 601);
                    }
                }else{
                    // In auto mode the cached cutout passes through AppUtils.cropTransparentBorder
                    // and then the same routing. When no cutout exists yet, the tap does nothing
                    // beyond the resets above.
                    if(autoCropBitmap != null){
                        autoCropActive = false;
                        resultBitmap = AppUtils.cropTransparentBorder(autoCropBitmap);
                        if (Beach_FirstEditing_Screen.awaitingResult) {
                            Intent intent = new Intent();
                            setResult(-1, intent);
                            finish();
                        } else if (Beach_Main_Screen.returningFromPicker) {
                            Intent intent = new Intent(Beach_FreeHandCut_Screen.this, Beach_EraseImg_Screen.class);
                            startActivityForResult(intent, 605);
                        } else if (Beach_Main_Screen.returningFromPicker) {
                            Intent intent = new Intent(Beach_FreeHandCut_Screen.this, Beach_EraseImg_Screen.class);
                            startActivityForResult(intent, 605);
                        } else {
                            Beach_SecondEditing_Screen.hasPickedImage = false;
                            Intent intent = new Intent(Beach_FreeHandCut_Screen.this, Beach_EchoImg_Screen.class);
                            startActivityForResult(intent, 601);
                        }
                    }
                }
            }
        });

        // The traced outline and bounds are cleared because they refer to the old orientation.
        // Toggling flipMode makes later flips use the other axis: after one turn, flip mirrors top
        // to bottom.
        this.rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (CutState.paths.size() > 0) {
                        CutState.paths.clear();
                    }
                    CutState.rightX = 0;
                    CutState.leftX = 0;
                    CutState.bottomY = 0;
                    CutState.topY = 0;
                } catch (Exception unused) {
                }
                if (flipMode == 0) {
                    flipMode = 1;
                } else {
                    flipMode = 0;
                }
                // In manual mode the current bitmap is rotated, refitted and passed to showBitmap,
                // which also rebuilds the cut view. In auto mode the cached cutout is rotated if
                // one exists, otherwise the current bitmap, and the result is only displayed.
                if (!Beach_FreeHandCut_Screen.autoCropActive) {
                    cropContainer.removeView(Beach_FreeHandCut_Screen.this.cutView);
                    CutState.currentBitmap = Beach_FreeHandCut_Screen.this.rotateBitmap(CutState.currentBitmap);
                    CutState.currentBitmap = Beach_FreeHandCut_Screen.this.scaleBitmapToFit(CutState.currentBitmap, layoutWidth, layoutHeight);
                    showBitmap(CutState.currentBitmap);
                    return;
                }
                if(autoCropBitmap != null){
                    autoCropBitmap = Beach_FreeHandCut_Screen.this.rotateBitmap(autoCropBitmap);
                    autoCropBitmap = Beach_FreeHandCut_Screen.this.scaleBitmapToFit(autoCropBitmap, layoutWidth, layoutHeight);
                    cutImageView.setImageBitmap(autoCropBitmap);
                }else{
                    CutState.currentBitmap = Beach_FreeHandCut_Screen.this.rotateBitmap(CutState.currentBitmap);
                    CutState.currentBitmap = Beach_FreeHandCut_Screen.this.scaleBitmapToFit(CutState.currentBitmap, layoutWidth, layoutHeight);
                    cutImageView.setImageBitmap(CutState.currentBitmap);
                }
            }
        });
        // Mirrors along the axis flipMode selects, with the same outline reset and the same split
        // between manual and auto mode as rotate.
        this.flipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (CutState.paths.size() > 0) {
                        CutState.paths.clear();
                    }
                    CutState.rightX = 0;
                    CutState.leftX = 0;
                    CutState.bottomY = 0;
                    CutState.topY = 0;
                } catch (Exception unused) {
                }
                if (!autoCropActive) {
                    cropContainer.removeView(cutView);
                    CutState.currentBitmap = flipBitmap(CutState.currentBitmap);
                    CutState.currentBitmap = scaleBitmapToFit(CutState.currentBitmap, layoutWidth, layoutHeight);
                    showBitmap(CutState.currentBitmap);
                    return;
                }

                if(autoCropBitmap != null){
                    autoCropBitmap = flipBitmap(autoCropBitmap);
                    autoCropBitmap = scaleBitmapToFit(autoCropBitmap, layoutWidth, layoutHeight);
                    cutImageView.setImageBitmap(autoCropBitmap);
                }else{
                    CutState.currentBitmap = flipBitmap(CutState.currentBitmap);
                    CutState.currentBitmap = scaleBitmapToFit(CutState.currentBitmap, layoutWidth, layoutHeight);
                    cutImageView.setImageBitmap(CutState.currentBitmap);
                }

            }
        });

        backButton.setOnClickListener(v -> onBackPressed());

        // Each overlay hides on its first touch. Returning false leaves the event to the layout's
        // own handling.
        manualDialogLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Beach_FreeHandCut_Screen.this.manualDialogLayout.setVisibility(View.GONE);
                return false;
            }
        });
        autoDialogLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Beach_FreeHandCut_Screen.this.autoDialogLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Rebuilds imageMatrix from scratch: scale, then rotate about the centre of the scaled image,
     * then translate so that centre lands at (translateX, translateY). With imageWidth 1000,
     * imageHeight 600 and scale 0.8 the centre is (400,240), and with zero offsets the image
     * centre sits at the view's origin. The event position is not read, and the view must be an
     * ImageView.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float centerX = (((float) this.imageWidth) * this.scale) / 2.0f;
        float centerY = (((float) this.imageHeight) * this.scale) / 2.0f;
        this.imageMatrix.reset();
        this.imageMatrix.postScale(this.scale, this.scale);
        this.imageMatrix.postRotate(this.rotation, centerX, centerY);
        this.imageMatrix.postTranslate(this.translateX - centerX, this.translateY - centerY);
        ((ImageView) view).setImageMatrix(this.imageMatrix);
        return true;
    }

    // copies the stream and closes both streams afterwards
    public void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1 KB chunks until read reports no more bytes.
        try (InputStream input = inputStream; OutputStream output = outputStream) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Shows the done button, disables bitimgview and rebuilds the cut view for the image now on
     * screen.
     */
    public void showDoneButton() {
        this.doneButton.setVisibility(View.VISIBLE);
        findViewById(R.id.bitimgview).setEnabled(false);
        setupCropView();
    }

    /**
     * 0 mirrors left to right and 1 mirrors top to bottom; only the rotate button toggles it.
     */
    int flipMode = 0;

    public Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (flipMode == 0) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            matrix.preScale(1.0f, -1.0f);
        }
        // The mirrored copy keeps the source size, so callers refit it only for consistency with
        // the layout.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }


    /**
     * Loads a file path capped at 1080x1920. It reads the bounds, computes a target with the same
     * aspect ratio, decodes with a subsample factor, draws onto the target size, applies the EXIF
     * rotation and re-encodes. Example: 3000x4000 has ratio 0.75, above 0.5625, so the target is
     * 1080x1440; inSampleSize 3 decodes about 1000x1333, which is then scaled up to fill
     * 1080x1440.
     */
    public Bitmap loadScaledBitmap(String path) {
        Bitmap bitmap;
        int targetWidth;
        int targetHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        float width = (float) outWidth;
        float height = (float) outHeight;
        float aspectRatio = width / height;
        // limit the image to 1080x1920, keeping its aspect ratio
        if (height > 1920.0f || width > 1080.0f) {
            // 0.5625 is 1080/1920. A taller image is bound by its height: 1000x3000 has ratio
            // 0.33, so the target is 640x1920.
            if (aspectRatio < 0.5625f) {
                targetWidth = (int) (1920.0f / height * width);
                targetHeight = (int) 1920.0f;
            } else if (aspectRatio > 0.5625f) {
                targetHeight = (int) (1080.0f / width * height);
                targetWidth = (int) 1080.0f;
            } else {
                targetHeight = (int) 1920.0f;
                targetWidth = (int) 1080.0f;
            }
        } else {
            targetWidth = outWidth;
            targetHeight = outHeight;
        }
        // Only bounds are known here, because inJustDecodeBounds left scaledBitmap null. If the real
        // decode below runs out of memory, bitmap falls back to that null.
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = scaledBitmap;
        }
        try {
            scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            scaledBitmap = null;
        }
        // After the real decode, options.outWidth and outHeight hold the subsampled size, so these
        // factors map the decoded bitmap onto the target, centred as in scaleBitmapToFit.
        float scaleX = ((float) targetWidth) / ((float) options.outWidth);
        float scaleY = ((float) targetHeight) / ((float) options.outHeight);
        float centerX = ((float) targetWidth) / 2.0f;
        float centerY = ((float) targetHeight) / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, centerX - ((float) (bitmap.getWidth() / 2)), centerY - ((float) (bitmap.getHeight() / 2)), new Paint(2));
        try {
            // EXIF orientations 6, 3 and 8 rotate by 90, 180 and 270 degrees. Any other value,
            // including a missing tag read as 0, keeps the identity matrix but still copies the
            // bitmap. An IOException leaves the bitmap unrotated.
            int attributeInt = new ExifInterface(path).getAttributeInt("Orientation", 0);
            Matrix rotationMatrix = new Matrix();
            if (attributeInt == 6) {
                rotationMatrix.postRotate(90.0f);
            } else if (attributeInt == 3) {
                rotationMatrix.postRotate(180.0f);
            } else if (attributeInt == 8) {
                rotationMatrix.postRotate(270.0f);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, true);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Re-encoding as JPEG at quality 85 and decoding again returns a new bitmap without alpha.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }


    /**
     * Maps the resolver's MIME type for the URI to an extension, which can be null when the type
     * is unknown.
     */
    public String getFileExtension(Uri uri) {
        String type = getContentResolver().getType(uri);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }

    /**
     * Builds a file name for the cache copy. Without a display name it uses "temp_file" plus the
     * extension when one is known. A name containing a dot is kept as it is, and any other name
     * gets "." and the extension appended: "IMG_1" of type image/jpeg becomes "IMG_1.jpg".
     */
    public String getFileName(Uri uri) {
        String queryDisplayName = queryDisplayName(uri);
        if (queryDisplayName == null) {
            String fileExtension = getFileExtension(uri);
            StringBuilder sb = new StringBuilder();
            sb.append("temp_file");
            sb.append(fileExtension != null ? "." + fileExtension : "");
            return sb.toString();
        } else if (queryDisplayName.contains(".")) {
            return queryDisplayName;
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(queryDisplayName);
            sb2.append(".");
            sb2.append(getFileExtension(uri));
            return sb2.toString();
        }
    }

    /**
     * Reads the display name column of the first row. It returns null when there is no cursor, no
     * row or no such column, and the cursor is closed on every path.
     */
    public String queryDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex("_display_name");
            if (columnIndex != -1) {
                return cursor.getString(columnIndex);
            }
            return null;
        }
    }

    /**
     * Copies the URI's content into the external cache dir under its display name and returns the
     * file. getName drops any directory parts, and the canonical parent check rejects names that
     * resolve elsewhere: ".." gives cacheDir/.., whose canonical parent is the cache dir's
     * grandparent, so an IOException is thrown. When getExternalCacheDir returns null, the check
     * is skipped and the name resolves on its own.
     */
    public File copyUriToCacheFile(Uri uri) throws IOException {
        String fileName = new File(getFileName(uri)).getName();
        File cacheDir = getExternalCacheDir();
        File file = new File(cacheDir, fileName);
        if (cacheDir != null) {
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
        }
        file.createNewFile();
        try (OutputStream outputStream = new FileOutputStream(file);
             InputStream openInputStream = getContentResolver().openInputStream(uri)) {
            copyStream(openInputStream, outputStream);
            outputStream.flush();
        }
        return file;
    }
    /**
     * Rebuilds the freehand cut view for the current frame and image. It measures the frame
     * against a capture of it; if that capture's intrinsic size is 600x900 and the frame is 1500
     * high, viewWidth becomes 1500*600/900 = 1000. Because taller-than-wide takes the first
     * branch, square images take the width-based one.
     */
    public void setupCropView() {
        viewHeight = cropFrame.getHeight();
        viewWidth = cropFrame.getWidth();

        Bitmap captureView = captureView(cropFrame);

        previewDrawable = new BitmapDrawable(captureView);

        if (((float) previewDrawable.getIntrinsicHeight()) > ((float) previewDrawable.getIntrinsicWidth())) {
            viewWidth = (viewHeight * previewDrawable.getIntrinsicWidth()) / previewDrawable.getIntrinsicHeight();
            scaledWidth = (viewHeight * previewDrawable.getIntrinsicWidth()) / previewDrawable.getIntrinsicHeight();
            scaledHeight = viewHeight;
        } else {
            viewHeight = (viewWidth * previewDrawable.getIntrinsicHeight()) / previewDrawable.getIntrinsicWidth();
            scaledWidth = viewWidth;
            scaledHeight = (viewWidth * previewDrawable.getIntrinsicHeight()) / previewDrawable.getIntrinsicWidth();
        }



       cutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // cropContainer and cropFrame are looked up by the same id, so they refer to the same
        // layout.
        cropContainer = (RelativeLayout) findViewById(R.id.relaimg);
        bitImageView = (ImageView) findViewById(R.id.bitimgview);
        // A new cut view replaces the old one on every setup. Removing the old one first keeps
        // its outlines from piling up.
        cropContainer.removeView(cutView);
        // The new cut view gets the measured frame size and is wired to bitimgview and cropFrame.
        cutView = new FreeHandCutView(getApplicationContext(), layoutWidth, layoutHeight);
        cutView.setIb(bitImageView);
        cutView.setMain(cropFrame);
        cutView.setZoom(bitImageView);
        // the cut view is attached only from the second setup on
        if (!initialized) {
            initialized = true;
        } else {
            cropContainer.addView(cutView);
        }
    }

    /**
     * Decodes inputFile off the UI thread behind a non-cancellable progress dialog, then fits and
     * shows it. This dialog is the task's own and separate from the screen's auto crop dialog.
     */
    class LoadImageTask  extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Beach_FreeHandCut_Screen.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // inputFile is set, as a failed copy from the shared URI leaves the screen first.
            Uri fromFile = Uri.fromFile(new File(inputFile.getAbsolutePath()));

            try {
                // A full decode is tried first. On an exception or out-of-memory error it retries
                // with inSampleSize 8, which keeps one pixel in 64; if that fails too,
                // sourceBitmap keeps its previous value.
                Beach_FreeHandCut_Screen.sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fromFile);
            } catch (Exception | OutOfMemoryError unused) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    Beach_FreeHandCut_Screen.sourceBitmap = Beach_FreeHandCut_Screen.decodeUriBitmap(getContentResolver(), fromFile, options);
                } catch (Exception unused2) {
                }
            }


            // EXIF rotation is applied only when BitmapUtils can resolve a real path for the file
            // URI.
            if (BitmapUtils.getRealPathFromUri(Beach_FreeHandCut_Screen.this, fromFile) != null) {
                try {

                    sourceBitmap = BitmapUtils.rotateByExif(Beach_FreeHandCut_Screen.this, Beach_FreeHandCut_Screen.sourceBitmap, fromFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null bitmap is passed on as null, and showBitmap still schedules the cut view
            // rebuild.
            Beach_FreeHandCut_Screen.this.showBitmap(sourceBitmap == null ? null : scaleBitmapToFit(sourceBitmap, layoutWidth, layoutHeight));
            progressDialog.dismiss();
        }
    }

    /**
     * Remote fallback for auto crop: uploads segmentationInputFile on a background thread and
     * shows the returned cutout.
     */
    public class RemoteCutoutTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                foregroundBitmap = removeBackground(segmentationInputFile);
                return foregroundBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            segmentationPending = false;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result with a network still connected points to the service or the link, so
            // the poor-network dialog appears; without a network the user is asked to turn it on.
            if (result == null) {
                if (hasNetworkConnection()) {
                    Toast.makeText(Beach_FreeHandCut_Screen.this, "Failed to auto crop image", Toast.LENGTH_SHORT).show();
                    showPoorNetworkDialog();
                } else {
                    Toast.makeText(Beach_FreeHandCut_Screen.this, "Turn on internet to auto crop image", Toast.LENGTH_SHORT).show();
                }
            } else {
                cutImageView.setImageBitmap(result);
                // Cached so that later auto crop taps and the done button reuse the remote cutout.
                autoCropBitmap = result;
            }
            // This is the screen's dialog, created by the auto crop button before either path
            // started.
            progressDialog.dismiss();
        }
    }

    // request body wrapper that counts the bytes written to the sink
    public class CountingRequestBody  extends RequestBody {
        protected CountingSink countingSink;
        protected RequestBody delegate;

        public CountingRequestBody(RequestBody requestBody) {
            this.delegate = requestBody;
        }

        public long contentLength() {
            try {
                return this.delegate.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
                // -1 is OkHttp's value for an unknown length.
                return -1;
            }
        }
        public MediaType contentType() {
            return this.delegate.contentType();
        }

        public void writeTo(okio.BufferedSink bufferedSink) throws IOException {
            // A new CountingSink is made on every writeTo, so each write restarts the count. The
            // flush is needed because Okio.buffer holds bytes until flushed; without it the tail
            // of the body would never reach the real sink.
            okio.BufferedSink countingBufferedSink = Okio.buffer(this.countingSink = new CountingSink(bufferedSink));
            this.delegate.writeTo(countingBufferedSink);
            countingBufferedSink.flush();
        }

        protected final class CountingSink extends ForwardingSink {
            private long bytesWritten = 0;

            public CountingSink(Sink sink) {
                super(sink);
            }

            public void write(okio.Buffer source, long byteCount) throws IOException {
                // The count grows only after the forwarded write returns, so a write that throws
                // adds nothing.
                super.write(source, byteCount);
                this.bytesWritten += byteCount;

            }
        }
    }
}
