/*
 * Runs the second editing step: it shows the bitmap left by the first editing screen, opens other
 * editing screens by request code, and on Save writes the composed layout to a JPEG before opening
 * the preview. Images pass between screens through public static bitmaps, not intent extras:
 * currentBitmap here, plus fields read from Beach_FirstEditing_Screen, Beach_OverLay_Screen and
 * Beach_EchoImg_Screen. The echo button opens a camera/gallery chooser, whose result (code 4 or 5)
 * leads to the cut screen (code 2005), and the cut screen's output is drawn on the echo layer.
 * onActivityResult routes every return by its request code. Saving runs in SaveImageTask: the
 * layout is captured on the UI thread, trimmed and written on a worker thread, and then the screen
 * finishes.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import touch.CellTouchListener;
import ads.AppOpenAdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Beach_SecondEditing_Screen extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Public and static, so other classes can read or replace it; after codes 101 and 102,
     * onActivityResult only redraws mainImage from whatever it holds.
     */
    public static Bitmap currentBitmap;
    /**
     * Set true when an edit screen is launched or a camera or gallery image arrives, and false
     * when a sub-screen comes back cancelled.
     */
    public static boolean isEditing;
    /**
     * Set true after a camera or gallery image returns OK; this class never sets it back to false.
     */
    public static boolean hasPickedImage;
    /**
     * btnCamera, btnGallery and btnClose point into the chooser dialog and are bound again each
     * time showPhotoInitDialog runs; the other views are bound once in onCreate.
     */
    ImageView mainImage,btnBack,btnColorSplash,btnBlur,btnEcho,echoImages,btnBgColor,btnSave,btnEditReset,btnCamera, btnGallery, btnClose;
    /**
     * Copy of the starting bitmap taken in onCreate; the reset action puts it back on mainImage.
     */
    Bitmap originalBitmap;
    RelativeLayout mainEditLayout;
    /**
     * Absolute path of the JPEG written by SaveImageTask; set on the worker thread and read in
     * onPostExecute for the media scan and the preview extra.
     */
    String savedPath;
    /**
     * Filesystem path resolved from a gallery pick (code 5) and sent to the cut screen as
     * img_path.
     */
    String pickedImagePath=null;
    /**
     * Null until a load succeeds, and null again after the ad is dismissed; showInterstitialAd
     * does nothing while it is null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Together these two fields guard Save against repeated taps: once a save has started, a tap
     * within 3000 ms of the last accepted one is ignored.
     */
    private long lastSaveTime = 0;
    private boolean saveStarted = false;

    /**
     * Builds a dialog from dialog_photoinit, with no title and a transparent background, holding
     * three buttons: camera (request 4), gallery (request 5) and close. Each button dismisses the
     * dialog after doing its action.
     */
    private void showPhotoInitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_photoinit);
        btnCamera = (ImageView)dialog.findViewById(R.id.btn_camera);
        btnGallery = (ImageView)dialog.findViewById(R.id.btn_gallery);
        btnClose = (ImageView)dialog.findViewById(R.id.btn_close);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp goes into a static field because the code-4 result builds the same
                // temp file name from it, so it must not change between the launch and the return.
                Beach_Main_Screen.photoTimestamp = String.valueOf(System.currentTimeMillis());
                File folder = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                File image = new File(folder, "temp" + Beach_Main_Screen.photoTimestamp +".jpg");

                try {
                    // The empty file is created first so the FileProvider uri points at an
                    // existing file; an IOException is only printed, and the camera is launched
                    // anyway.
                    if (!image.exists()) {
                        image.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The authority must be the package name plus .provider; getUriForFile throws
                    // if no FileProvider with that authority is declared.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            Beach_SecondEditing_Screen.this,
                            getPackageName() + ".provider", image));
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(cameraIntent, 4);

                dialog.dismiss();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for an image from the external MediaStore images collection; the chosen uri
                // comes back as the result intent's data.
                Intent intentGallery = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentGallery.setType("image/*");
                startActivityForResult(intentGallery, 5);
                dialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        // The dim amount is written into the window attributes before show, so the screen behind
        // the dialog is darkened by 70 percent.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Reads the DATA column of the first row. It throws if the query returns null or the column is
     * absent, and the caller catches that; the cursor is closed either way.
     */
    public static String getPathFromMediaStore(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String path;
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return path;
    }

    /**
     * A null cursor falls back to the raw uri path. With a cursor, getColumnIndex returns -1 when
     * DATA is absent, and then getString fails; the cursor is closed either way.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            String path;
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
            } finally {
                cursor.close();
            }
            return path;
        }
    }

    /**
     * Formats the current time in the default locale as a four-digit year, month and day, an
     * underscore, then 24-hour hours, minutes and seconds. File names built from it change only
     * once per second.
     */
    public String getTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    /**
     * Loading is asynchronous, so interstitialAd is filled only when onAdLoaded fires, and a save
     * that finishes first shows no ad. A failed load leaves the field null.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.pbe_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * The ad can only be shown once. The dismiss callback clears the field so that a used ad
     * is not shown again.
     */
    void showInterstitialAd(){
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }


            });
        }
    }

    /**
     * Each block below tests a different request code. Codes 101 and 102 redraw mainImage on OK,
     * 103 takes the overlay result, 2005 fills the echo layer, 4 and 5 bring in a camera or
     * gallery image for the cut screen, and 105 decodes a file path. A cancel on most codes only
     * clears isEditing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode,intent);
        if(requestCode==101)
        {
            if(RESULT_OK==resultCode){
                mainImage.setImageBitmap(currentBitmap);
            }

            else if (resultCode == RESULT_CANCELED) {
                isEditing=false;
            }
        }
        if(requestCode==102)
        {
            if(RESULT_OK==resultCode){
                mainImage.setImageBitmap(currentBitmap);
            }

            else if (resultCode == RESULT_CANCELED) {
                isEditing=false;
            }
        }
        if(requestCode==103)
        {
            if(RESULT_OK==resultCode){
                // The overlay screen returns its result through its static resultBitmap, which is
                // copied into currentBitmap so later readers of currentBitmap see it.
                currentBitmap=Beach_OverLay_Screen.resultBitmap;
                mainImage.setImageBitmap(currentBitmap);
            }

            else if (resultCode == RESULT_CANCELED) {
                isEditing=false;
            }
        }
        // Only an OK result carries a new echo; after a cancel the static bitmap may be a stale one.
        if(requestCode==2005)
        {
            if(RESULT_OK==resultCode && Beach_EchoImg_Screen.currentBitmap!=null){
                echoImages.setImageBitmap(Beach_EchoImg_Screen.currentBitmap);
            }

            else {
                // Any other outcome, including OK with a null bitmap, counts as an abandoned edit.
                isEditing=false;
            }
        }
        if(requestCode==4)
        {
            if(RESULT_OK==resultCode) {
                // isEditing is set here; if the cut screen is cancelled later, the code-2005
                // branch clears it again.
                hasPickedImage=true;
                isEditing=true;
                // Builds the temp file path again from Beach_Main_Screen.photoTimestamp; it
                // matches the file given to the camera only if that timestamp did not change in
                // between.
                String imgPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + Beach_Main_Screen.photoTimestamp + ".jpg").getAbsolutePath();

                // Above API level 31 the launch is delayed: the runnable posts itself again every
                // 200 ms while AppOpenAdManager.isShowingAd is true, then starts the cut screen.
                // For example, an ad that shows for 500 ms after the result is still showing at
                // the 200 ms and 400 ms checks, and the launch happens at the third check, at
                // about 600 ms.
                if (Build.VERSION.SDK_INT > 31) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppOpenAdManager.isShowingAd) {
                                handler.postDelayed(this, 200);
                            } else {
                                final Intent intent = new Intent(Beach_SecondEditing_Screen.this, Beach_FreeHandCut_Screen.class);
                                intent.putExtra("img_path", imgPath);
                                startActivityForResult(intent, 2005);

                            }
                        }
                    }, 200);
                } else {
                    // At API level 31 and below, the cut screen starts at once without checking
                    // for the app-open ad.
                    final Intent cutIntent = new Intent(Beach_SecondEditing_Screen.this, Beach_FreeHandCut_Screen.class);
                    cutIntent.putExtra("img_path", imgPath);
                    startActivityForResult(cutIntent, 2005);

                }

            }
            else if (resultCode == RESULT_CANCELED) {
                isEditing=false;
            }
        }
        if(requestCode==5)
        {
            if(RESULT_OK==resultCode){
                // If neither path lookup works, a toast says so and the cut screen is not launched.
                if(intent != null) {
                    Uri imageUri = intent.getData();
                    // getPathFromUri is tried first, and any exception from it, such as a failed
                    // read of the DATA column, sends control to the MediaStore query.
                    try {
                        pickedImagePath = getPathFromUri(getApplicationContext(), imageUri);
                    } catch (Exception e) {
                        try {
                            pickedImagePath = getPathFromMediaStore(getApplicationContext(), imageUri);
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // hasPickedImage is set now, but isEditing only at the moment the cut screen
                    // is actually launched, in the runnable or in the direct branch.
                    try {
                        hasPickedImage=true;
                        if (Build.VERSION.SDK_INT > 31) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppOpenAdManager.isShowingAd) {
                                        handler.postDelayed(this, 200);
                                    } else {
                                        final Intent intent = new Intent(Beach_SecondEditing_Screen.this, Beach_FreeHandCut_Screen.class);
                                        isEditing=true;
                                        intent.putExtra("img_path", pickedImagePath);
                                        startActivityForResult(intent, 2005);
                                    }
                                }
                            }, 200);
                        } else {
                            final Intent cutIntent = new Intent(Beach_SecondEditing_Screen.this, Beach_FreeHandCut_Screen.class);
                            isEditing=true;
                            cutIntent.putExtra("img_path", pickedImagePath);
                            startActivityForResult(cutIntent, 2005);
                        }

                    } catch (Exception e) {
                        // Exceptions thrown while scheduling the launch are only logged; a dash is
                        // appended, so a null message is logged as null-.
                        Log.e("err1", e.getMessage() + "-");
                    }
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                isEditing=false;
            }
        }
        // Code 105 reads a file path from the bg_path extra and decodes it into currentBitmap.
        // decodeFile returns null for an unreadable file, and mainImage is then left empty. A
        // cancelled 105 changes nothing.
        if (requestCode == 105 && RESULT_OK == resultCode) {
            String outputPath = intent.getStringExtra("bg_path");
            currentBitmap = BitmapFactory.decodeFile(outputPath);
            mainImage.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog: only YES finishes the activity,
     * and No just cancels the dialog. The message and buttons are styled after builder.show(),
     * because AlertDialog creates those views only when shown, and getButton returns null before
     * that.
     */
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.cancel();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(Beach_SecondEditing_Screen.this);
        builder.setMessage("Are you sure to exit without saving work ?").setPositiveButton("YES", dialogClickListener)
                .setNegativeButton("No", dialogClickListener);

        AlertDialog dialog=builder.show();
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        TextView btn1= dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView btn2= dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        messageText.setTextSize(18);
        btn2.setTextSize(16);
        btn1.setTextSize(16);

        messageText.setTypeface(typeface);
        btn2.setTypeface(typeface);
        btn1.setTypeface(typeface);
        btn1.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn2.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Routes each button registered in onCreate by its view id. The color splash, blur and overlay
     * buttons show the reset button, set isEditing, and start their screen with the request code
     * that onActivityResult checks for.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnedtreset:
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            echoImages.setImageResource(0);
                            currentBitmap = Beach_FirstEditing_Screen.savedBitmap;
                            currentBitmap=originalBitmap;
                            mainImage.setImageBitmap(currentBitmap);

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            dialog.cancel();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(Beach_SecondEditing_Screen.this);
            builder.setMessage("Do you want to reset image?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener);

            // Styled after show() for the same reason as in onBackPressed.
            AlertDialog dialog=builder.show();
            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
            TextView btn1= dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView btn2= dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            messageText.setTextSize(18);
            btn2.setTextSize(16);
            btn1.setTextSize(16);

            messageText.setTypeface(typeface);
            btn2.setTypeface(typeface);
            btn1.setTypeface(typeface);
            btn1.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn2.setTextColor(getResources().getColor(R.color.colorPrimary));
            break;

            case R.id.btncolorsplash:
                btnEditReset.setVisibility(View.VISIBLE);
                Intent splashIntent=new Intent(this,Beach_ClrSplash_Screen.class);
                isEditing=true;
                startActivityForResult(splashIntent,101);
                break;
            case R.id.pbc_btnblur:
                btnEditReset.setVisibility(View.VISIBLE);
                Intent blurIntent=new Intent(this,Beach_Blur_Screen.class);
                isEditing=true;
                startActivityForResult(blurIntent,102);
                break;
            case R.id.btnecho:
                // Echo does not set isEditing here; that happens when the camera or gallery result
                // arrives.
                btnEditReset.setVisibility(View.VISIBLE);

                showPhotoInitDialog();
                break;
            case R.id.btnbgcolor:
                btnEditReset.setVisibility(View.VISIBLE);
                Intent overlayIntent=new Intent(this,Beach_OverLay_Screen.class);
                isEditing=true;
                startActivityForResult(overlayIntent,103);
                break;
            case R.id.btneditback:
               onBackPressed();
                break;
            case R.id.btnsave:
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
                // 3000 ms window. Example: an accepted tap at 10000 ms sets lastSaveTime, a tap at
                // 12500 ms (2500 ms later) returns early, and a tap at 13200 ms (3200 ms later)
                // starts another task.
                long clickTime = SystemClock.elapsedRealtime();
                if (clickTime - lastSaveTime < 3000 && saveStarted) {
                    return;
                }
                lastSaveTime = clickTime;
                saveStarted = true;
                // Called from the UI thread, execute runs onPreExecute before it returns, so the
                // layout is captured before onClick ends.
                new SaveImageTask().execute();

                break;
        }
    }

    /**
     * The order matters: currentBitmap is taken from Beach_FirstEditing_Screen.savedBitmap before
     * originalBitmap copies it, because reset restores that copy. This activity is the click
     * listener for every button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_secondediting_screen);
        // A VmPolicy built without any detect calls turns on no checks, and setVmPolicy replaces
        // whatever VM policy was active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mainImage=(ImageView)findViewById(R.id.mainimg);
        currentBitmap=Beach_FirstEditing_Screen.savedBitmap;
        originalBitmap=currentBitmap;
        mainImage.setImageBitmap(currentBitmap);
        echoImages=(ImageView)findViewById(R.id.echoimages);
        btnBack=(ImageView)findViewById(R.id.btneditback);
        btnColorSplash=(ImageView)findViewById(R.id.btncolorsplash);
        btnBlur=(ImageView)findViewById(R.id.pbc_btnblur);
        btnEcho=(ImageView)findViewById(R.id.btnecho);
        btnBgColor=(ImageView)findViewById(R.id.btnbgcolor);
        btnSave=(ImageView)findViewById(R.id.btnsave);
        mainEditLayout=(RelativeLayout)findViewById(R.id.maineditlay);
        btnEditReset=(ImageView)findViewById(R.id.btnedtreset);
        btnColorSplash.setOnClickListener(this);
        btnBlur.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnEcho.setOnClickListener(this);
        btnBgColor.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnEditReset.setOnClickListener(this);
        // The echo layer is the only view given a touch listener; the other views respond only to
        // clicks.
        echoImages.setOnTouchListener(new CellTouchListener());
    }


    @Override
    protected void onResume() {
        // A new ad is requested on every resume, including each return from an edit screen, so an
        // ad that was shown and cleared is replaced.
        loadInterstitialAd();
        super.onResume();
    }

    /**
     * Splits saving across threads: onPreExecute captures the layout and shows a progress dialog
     * that cannot be cancelled, on the UI thread; doInBackground trims the capture and writes the
     * JPEG; onPostExecute reports the result through saveSucceeded.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        /**
         * Written only in doInBackground and read in onPostExecute; AsyncTask runs those two calls
         * in order, so no extra synchronization is used.
         */
        boolean saveSucceeded;
        Bitmap layoutBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout is drawn here, on the UI thread, before the background work starts. The
            // drawing cache is copied with createBitmap before the cache is disabled, because
            // disabling it may free the cached bitmap.
            mainEditLayout.setDrawingCacheEnabled(true);
            layoutBitmap = Bitmap.createBitmap(mainEditLayout.getDrawingCache());
            mainEditLayout.setDrawingCacheEnabled(false);
            progressDialog = new ProgressDialog(Beach_SecondEditing_Screen.this);
            progressDialog.setMessage("Saving your photo");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{

                // Calling mkdirs is harmless when the folder exists; if the folder cannot be
                // created, the FileOutputStream below throws and the save is reported as failed.
                File myDir = new File(Beach_Main_Screen.appDir + "/");
                myDir.mkdirs();
                // The name changes only once per second, so two saves in the same second would
                // write the same file; the 3000 ms tap guard keeps taps on this screen apart.
                File imageFile = new File(myDir.getAbsolutePath(),"Img_"+ getTimestamp()+".jpg");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                savedPath=imageFile.getAbsolutePath();
                // Trimming works on the capture taken in onPreExecute, not on the live view, so
                // this thread touches no view.
                Bitmap croppedBitmap = trimBlankBorders(layoutBitmap);
                FileOutputStream fos = new FileOutputStream(savedPath);
                // JPEG has no alpha channel, so any transparency in the capture is lost; quality
                // 100 asks for the least lossy encoding.
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                saveSucceeded = true;
            }catch (Exception e){
                saveSucceeded = false;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A left or top of -1 counts as "not found yet", so a non-white pixel at index 0 stops the
         * scan there.
         */
        Bitmap trimBlankBorders(Bitmap bitmap) {
            // Each edge is scanned inward until a non-white pixel is found
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            int top = -1, left = -1, right = 0, bottom = 0;

            // Pixels are compared with exactly opaque white, so near-white and transparent pixels
            // count as content. For a 10x10 image whose only non-white pixel is at (3,5), the four
            // scans give left=3, right=3, top=5 and bottom=5, and the result is a 1x1 bitmap.
            for ( int x=0; x<width && left==-1; x++ ) {
                for ( int y=0; y<height; y++ )
                    if ( bitmap.getPixel( x, y ) != Color.WHITE ) {
                        left = x;
                        break;
                    }
            }

            // An image that is entirely white leaves left and top at -1, and createBitmap throws.
            // doInBackground catches this as a failed save.
            for ( int x=width-1; x>=0 && right==0; x-- ) {
                // Here 0 means not found, so the scan goes on until some column holds a non-white
                // pixel; a hit in column 0 still ends the scan, because x then drops below 0.
                for ( int y=0; y<height; y++ )
                    if ( bitmap.getPixel( x, y ) != Color.WHITE ) {
                        right = x;
                        break;
                    }
            }

            for ( int y=0; y<height && top==-1; y++ ) {
                for ( int x=0; x<width; x++ )
                    if ( bitmap.getPixel( x, y ) != Color.WHITE ) {
                        top = y;
                        break;
                    }
            }

            for ( int y=height-1; y>=0 && bottom==0; y-- ) {
                for ( int x=0; x<width; x++ )
                    if ( bitmap.getPixel( x, y ) != Color.WHITE ) {
                        bottom = y;
                        break;
                    }
            }

            // The right and bottom bounds are inclusive, so one is added. For example, left=2 and
            // right=9 give a width of 8, covering columns 2 to 9.
            return Bitmap.createBitmap( bitmap, left, top, right-left+1, bottom-top+1 );
        }


        /**
         * On success the steps run in this order: scan the file into the media store, show a
         * toast, finish the free-hand cut screen held in its static field, dismiss the dialog,
         * open the preview with imgPath, show the ad, then finish this screen. On failure the
         * screen stays open, and a new Save tap is accepted once 3000 ms have passed since the
         * failed attempt's tap.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (saveSucceeded) {
                // The scan lets gallery apps see the new file; its completion callback does
                // nothing.
                MediaScannerConnection.scanFile(Beach_SecondEditing_Screen.this, new String[]{savedPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                Toast.makeText(Beach_SecondEditing_Screen.this, "Image saved", Toast.LENGTH_SHORT).show();
                if (Beach_FreeHandCut_Screen.activity != null) {
                    Beach_FreeHandCut_Screen.activity.finish();
                    // Clearing the static reference after finish stops a later save from finding
                    // the same activity again.
                    Beach_FreeHandCut_Screen.activity = null;
                }
                // The dialog is dismissed before this screen finishes, so its window is not left
                // attached to a finishing activity.
                progressDialog.dismiss();
                Intent intent=new Intent(Beach_SecondEditing_Screen.this,Beach_Preview_Screen.class);
                intent.putExtra("imgPath",savedPath);
                startActivity(intent);
                showInterstitialAd();
                finish();
            }else {
                progressDialog.dismiss();
                Toast.makeText(Beach_SecondEditing_Screen.this, "Saving failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
