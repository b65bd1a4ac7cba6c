/*
 * Shows a saved image whose file path arrives in the "imgPath" extra, with share, delete and back
 * actions and an adaptive banner ad at the bottom. Delete asks for confirmation, removes the file,
 * asks the media scanner to rescan that path and returns to Beach_MyCreate_Screen, which back also
 * opens. onCreate also clears static flags kept by other screens and finishes the held free-hand
 * cut activity.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class Beach_Preview_Screen extends AppCompatActivity implements View.OnClickListener {
    private AdView adView;
    private FrameLayout adContainer;

    String imagePath;
    Bitmap bitmap;
    ImageView displayImage;
    ImageView shareButton,deleteButton,backButton;
    /**
     * Ad width in dp is screen pixels over density; for example, 1080 px at density 2.625 gives
     * 411 dp after the int cast drops the fraction.
     */
    private AdSize computeAdSize() {

        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * The ad size has to be set on the AdView before loadAd is called.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Set the adaptive ad size on the ad view.
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);


        // Start loading the ad.
        adView.loadAd(adRequest);

    }

    /**
     * Broadcasts a file Uri for the path so the media scanner updates its entry, which matters
     * here after a deletion.
     */
    private static void scanMediaFile(final String path, final Context context) {
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final File file = new File(path);
        final Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Opens the gallery screen and finishes this one, rather than returning to whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        Intent imgIntent = new Intent(Beach_Preview_Screen.this,Beach_MyCreate_Screen.class);
        startActivity(imgIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btndisimgback:
                onBackPressed();
                break;

            case R.id.btndisimgdelte:

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:

                                // The result of delete() is ignored, so the toast and rescan
                                // happen even if the file could not be removed.
                                imagePath = getIntent().getExtras().getString("imgPath");
                                File file = new File(imagePath);
                                file.delete();
                                Toast.makeText(Beach_Preview_Screen.this,"Deleted",Toast.LENGTH_SHORT).show();
                                scanMediaFile(imagePath, Beach_Preview_Screen.this);
                                Intent imgIntent = new Intent(Beach_Preview_Screen.this,Beach_MyCreate_Screen.class);
                                startActivity(imgIntent);

                                finish();

                                break;


                            case DialogInterface.BUTTON_NEGATIVE:

                                dialog.cancel();

                                break;
                        }
                    }
                };


                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage("Do you want to delete image?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener);

                // The dialog views are styled only after show(), since the message view and
                // buttons exist only once the dialog has been shown.
                androidx.appcompat.app.AlertDialog alertDialog = builder.show();
                TextView message = alertDialog.findViewById(android.R.id.message);
                TextView yesButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                TextView noButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                message.setTextSize(18);
                noButton.setTextSize(16);
                yesButton.setTextSize(16);
                message.setTypeface(tf);
                noButton.setTypeface(tf);
                yesButton.setTypeface(tf);
                message.setAllCaps(false);
                yesButton.setTextColor(getResources().getColor((R.color.colorPrimary)));
                noButton.setTextColor(getResources().getColor(R.color.colorPrimary));

                break;

            case R.id.btndisimgshare:

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");




                // FileProvider needs an authority that matches a provider declared as packageName
                // + ".provider", or this call throws; the content Uri lets the receiving app read
                // the file.
                Uri uri = FileProvider.getUriForFile(Beach_Preview_Screen.this,getPackageName()+".provider", new File(imagePath));

                sharingIntent.putExtra(Intent.EXTRA_STREAM,uri);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I created this awesome image using this " + getResources().getString(R.string.app_name) + " App" + "\n" +"http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.beach_preview_screen);
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.pbe_banner_id));
        adContainer.addView(adView);
        loadBannerAd();

        // An empty VmPolicy replaces the process policy, so none of the VM checks, file Uri
        // exposure among them, run for the file Uris built in this screen.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());

        displayImage = findViewById(R.id.display_image);
        // The launching intent must carry extras with "imgPath"; without extras this throws.
        imagePath = getIntent().getExtras().getString("imgPath");

        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        bitmap = BitmapFactory.decodeFile(imagePath);

        displayImage.setImageBitmap(bitmap);

        shareButton = findViewById(R.id.btndisimgshare);
        deleteButton = findViewById(R.id.btndisimgdelte);
        backButton = findViewById(R.id.btndisimgback);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // These statics belong to other screens and persist between runs; reaching this screen
        // resets them.
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_EchoImg_Screen.erasePending = false;
        // The static reference is nulled after finishing, so that activity is not finished twice
        // and is not kept alive by the field.
        if (Beach_FreeHandCut_Screen.activity != null)
        {
            Beach_FreeHandCut_Screen.activity.finish();
            Beach_FreeHandCut_Screen.activity = null;
        }
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_SecondEditing_Screen.hasPickedImage = false;
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
    }
}
