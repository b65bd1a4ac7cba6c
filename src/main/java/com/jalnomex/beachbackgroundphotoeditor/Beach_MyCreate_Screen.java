/*
 * Shows the regular files of the folder named by Beach_Main_Screen.appDir in a grid. The user can
 * open one of them in Beach_Preview_Screen, or mark several and delete them. onCreate builds the
 * path list once through loadImagePaths, and that one list object is shared as creationPaths,
 * filePaths and the adapter's imagePaths, so a grid position indexes all three. onClick,
 * onBackPressed and the adapter's listeners all change the selection state held in selectedItems,
 * isSelectionMode and isAllSelected. After a delete the activity restarts itself to reread the
 * folder. A banner loads at start, and an interstitial loaded at start is shown when back leaves
 * for Beach_Main_Screen.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.drawing.BitmapUtils;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Lists the image files in Beach_Main_Screen.appDir in a two-column grid, with a selection
 * mode for deleting several images at once. selectedItems holds one flag per entry of
 * creationPaths, at the same index.
 */
@SuppressWarnings("ALL")
public class Beach_MyCreate_Screen extends AppCompatActivity implements View.OnClickListener {

    /**
     * The delete and select-all icons are visible only while selection mode is on, and the select
     * icon only while it is off; onBackPressed reads the delete icon's visibility to tell which
     * mode is active.
     */
    ImageView btnBack, imgDeleteSelected, imgSelect, imgSelectAll;
    TextView txtNoImage;
    GridView gridCreations;
    Context context;
    /**
     * Set as a side effect of loadImagePaths; holds the raw listFiles result, folders included.
     */
    File[] files;
    /**
     * Read by the adapter on every bind to show or hide each checkbox, and by image taps to choose
     * between toggling a flag and opening the preview.
     */
    boolean isSelectionMode;
    ArrayList<String> creationPaths;
    /**
     * Filled and returned by loadImagePaths, so after onCreate it is the very object creationPaths
     * points to.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<Boolean> selectedItems = new ArrayList<>();
    MyCreationAdapter adapter;
    /**
     * Holds an elapsedRealtime value in milliseconds, compared with the 1000 ms window in the
     * image tap handler.
     */
    private long lastClickTime = 0;
    private boolean clickLock = false;
    /**
     * Ends true only when every flag in selectedItems is true, whether set by select-all or
     * recomputed after each toggle; it decides whether the next select-all tap marks or clears
     * everything.
     */
    boolean isAllSelected = false;
    private FrameLayout adContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Converts the screen width from pixels to dp by dividing by density, e.g. 1080 px at density
     * 3.0 gives 360 dp, and asks for an anchored adaptive banner of that width in the current
     * orientation; the int cast drops any fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The size is set before loadAd because an AdView must have its size before it can load.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Creates the folder if it is missing, then walks listFiles from the last entry to the first
     * and keeps only regular files, so the paths appear in the reverse of listFiles order. Paths
     * are appended to filePaths without clearing it, so a second call would add each path again.
     * listFiles returns null when the path is not a readable folder, and the list then stays
     * empty.
     */
    ArrayList<String> loadImagePaths() {
        File creationDir = new File(Beach_Main_Screen.appDir);
        if (!creationDir.exists()) {
            creationDir.mkdirs();
        }
        if (creationDir.isDirectory() && (files = creationDir.listFiles()) != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                File img = new File(files[i].getAbsolutePath());
                if (img.isFile()) {
                    filePaths.add(files[i].getAbsolutePath());
                }
            }
        }
        return filePaths;
    }

    /**
     * The failure callback clears the stored ad, and the loaded callback stores it.
     * showInterstitialAd only acts after the second has run.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.pbe_interstitial_id), adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Beach_MyCreate_Screen.this.interstitialAd = null;
                }
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Beach_MyCreate_Screen.this.interstitialAd = interstitialAd;
                }
            });
    }

    /**
     * Does nothing while no ad is stored. The callback is attached after show(this) is called.
     */
    void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Ad dismissed, drop the reference
                    interstitialAd = null;
                }
                // Only dismissal clears the stored ad; this empty failure handler leaves it in
                // place.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {}
                @Override
                public void onAdShowedFullScreenContent() {}
            });
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; the four ids are the ones registered with this
        // listener in onCreate.
        switch (v.getId()) {
            case R.id.btncreationback:
                onBackPressed();
                break;

            case R.id.select_img:
                // Handler() binds to the looper of the calling thread, which here is the UI
                // thread, so the mode change runs there after about 100 ms; the adapter refresh
                // makes every cell show its checkbox.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSelectionMode = true;
                        adapter.notifyDataSetChanged();
                        imgSelect.setVisibility(View.GONE);
                        imgDeleteSelected.setVisibility(View.VISIBLE);
                        imgSelectAll.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;

            case R.id.img_delsel:
                // Collects the paths whose flag is set, relying on the shared index between
                // selectedItems and creationPaths; e.g. flags [false, true, true] pick paths 1 and
                // 2 and give the plural message.
                ArrayList<String> selectedPaths = new ArrayList<>();
                boolean anySelected = false;
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i)) {
                        selectedPaths.add(creationPaths.get(i));
                        anySelected = true;
                    }
                }
                String dialogMsg = (selectedPaths.size() == 1)
                    ? "Do you want to delete selected image?"
                    : "Do you want to delete selected images?";
                if (anySelected) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Files already gone are skipped; each deleted path is passed
                                    // to the media scanner so the device's media index stops
                                    // listing it, with an empty completion listener.
                                    for (int j = 0; j < selectedPaths.size(); j++) {
                                        File imgFile = new File(selectedPaths.get(j));
                                        if (imgFile.exists()) {
                                            imgFile.delete();
                                            MediaScannerConnection.scanFile(Beach_MyCreate_Screen.this, new String[]{imgFile.getAbsolutePath()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {}
                                                });
                                        }
                                    }
                                    Toast.makeText(Beach_MyCreate_Screen.this, "Delete", Toast.LENGTH_SHORT).show();
                                    // Finishing and restarting with the same intent, without
                                    // transition animation, rebuilds the list, the flags and the
                                    // adapter from the folder, since none of them is updated in
                                    // place after a delete.
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(getIntent());
                                    overridePendingTransition(0, 0);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(dialogMsg)
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);
                    // The message view and buttons are looked up only after show(), because an
                    // AlertDialog creates them when it is shown and getButton returns null before
                    // that.
                    AlertDialog alertDialog = builder.show();

                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    TextView btnYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    TextView btnNo = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    // Loads the font from the app's assets each time the dialog opens and applies
                    // it, with fixed sizes and the primary color, to the message and both buttons.
                    Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                    textView.setTextSize(18);
                    btnNo.setTextSize(16);
                    btnYes.setTextSize(16);
                    textView.setTypeface(font);
                    btnNo.setTypeface(font);
                    btnYes.setTypeface(font);
                    textView.setAllCaps(false);
                    btnYes.setTextColor(getResources().getColor(R.color.colorPrimary));
                    btnNo.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    Toast.makeText(this, "Image not selected", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgSelAll:
                // Branches on isAllSelected: when not everything is marked, a fresh list of
                // creationPaths.size() true flags replaces selectedItems, and the other branch
                // does the same with false. Both keep selection mode on, set the toolbar icons as
                // select_img does and swap the select-all icon to match. Nothing happens when
                // there are no paths.
                if (!isAllSelected) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (creationPaths.size() > 0) {
                                selectedItems.clear();
                                selectedItems = new ArrayList<>();
                                for (int i = 0; i < creationPaths.size(); i++) {
                                    selectedItems.add(true);
                                }
                                isSelectionMode = true;
                                isAllSelected = true;
                                adapter.notifyDataSetChanged();
                                imgSelect.setVisibility(View.GONE);
                                imgDeleteSelected.setVisibility(View.VISIBLE);
                                imgSelectAll.setVisibility(View.VISIBLE);
                                imgSelectAll.setImageResource(R.drawable.ic_creation_select);
                            }
                        }
                    }, 100);
                } else {
                    // Clearing branch: the grid stays in selection mode with nothing marked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (creationPaths.size() > 0) {
                                selectedItems.clear();
                                selectedItems = new ArrayList<>();
                                for (int i = 0; i < creationPaths.size(); i++) {
                                    selectedItems.add(false);
                                }
                                isSelectionMode = true;
                                isAllSelected = false;
                                adapter.notifyDataSetChanged();
                                imgSelect.setVisibility(View.GONE);
                                imgDeleteSelected.setVisibility(View.VISIBLE);
                                imgSelectAll.setVisibility(View.VISIBLE);
                                imgSelectAll.setImageResource(R.drawable.ic_creation_deselect);
                            }
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, unmarking every image and hiding the checkboxes, and
        // only a second back leaves the screen. With no images the delete icon is hidden and
        // adapter is null, so back goes straight to the main screen.
        if (imgDeleteSelected.getVisibility() == View.VISIBLE) {
            if (creationPaths.size() > 0) {
                selectedItems.clear();
                selectedItems = new ArrayList<>();
                for (int j = 0; j < creationPaths.size(); j++) {
                    selectedItems.add(false);
                }
            }
            isSelectionMode = false;
            isAllSelected = false;
            imgSelectAll.setImageResource(R.drawable.ic_creation_deselect);
            adapter.notifyDataSetChanged();
            imgSelect.setVisibility(View.VISIBLE);
            imgDeleteSelected.setVisibility(View.GONE);
            imgSelectAll.setVisibility(View.GONE);
        } else {
            // The main screen is started before the interstitial is shown and this screen
            // finished; showInterstitialAd does nothing if no ad has loaded yet.
            startActivity(new Intent(this, Beach_Main_Screen.class));
            showInterstitialAd();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_mycreate_screen);

        adContainer = findViewById(R.id.ad_view_container);
        // The banner view is built in code, given the unit id from resources and placed in the
        // layout's container before loadBannerAd sizes and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.pbe_banner_id));
        adContainer.addView(adView);
        loadBannerAd();
        loadInterstitialAd();

        new BitmapUtils(this);
        context = this;
        btnBack = findViewById(R.id.btncreationback);
        txtNoImage = findViewById(R.id.txtnoimage);
        gridCreations = findViewById(R.id.mycreationgrid);
        imgSelect = findViewById(R.id.select_img);
        imgDeleteSelected = findViewById(R.id.img_delsel);
        imgSelectAll = findViewById(R.id.imgSelAll);
        btnBack.setOnClickListener(this);
        imgSelect.setOnClickListener(this);
        imgDeleteSelected.setOnClickListener(this);
        imgSelectAll.setOnClickListener(this);

        // loadImagePaths returns the filePaths field itself, replacing the empty list made just
        // before, so creationPaths and filePaths are one list from here on.
        creationPaths = new ArrayList<>();
        creationPaths = loadImagePaths();
        if (creationPaths.size() > 0) {
            // One false flag per path keeps selectedItems and creationPaths the same length, which
            // every index lookup relies on.
            for (int i = 0; i < creationPaths.size(); i++) {
                selectedItems.add(false);
            }
            adapter = new MyCreationAdapter(creationPaths);
            adapter.notifyDataSetChanged();
            gridCreations.setAdapter(adapter);
            imgSelect.setVisibility(View.VISIBLE);
            txtNoImage.setVisibility(View.GONE);
        } else {
            // With no images the adapter is never made; the grid and every toolbar icon whose
            // handler uses it are hidden, leaving the empty-folder text and the back button.
            gridCreations.setVisibility(View.GONE);
            imgSelect.setVisibility(View.GONE);
            imgDeleteSelected.setVisibility(View.GONE);
            imgSelectAll.setVisibility(View.GONE);
            txtNoImage.setVisibility(View.VISIBLE);
        }

        // A transparent selector removes the grid's default tap highlight.
        gridCreations.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Finishes the screen held in Beach_FreeHandCut_Screen.activity, if any, and drops the
        // reference, then resets flags on three other screens each time this screen is created.
        if (Beach_FreeHandCut_Screen.activity != null) {
            Beach_FreeHandCut_Screen.activity.finish();
            Beach_FreeHandCut_Screen.activity = null;
        }
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_SecondEditing_Screen.hasPickedImage = false;
        Beach_Main_Screen.returningFromPicker = false;
    }

    /**
     * Binds each cell to the path at its position and to the matching selectedItems flag, reading
     * and writing the activity's fields directly instead of keeping its own copy of the selection.
     */
    class MyCreationAdapter extends BaseAdapter {
        ArrayList<String> imagePaths;
        LayoutInflater inflater = null;

        public MyCreationAdapter(ArrayList<String> imageList) {
            this.imagePaths = imageList;
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() { return imagePaths.size(); }

        /**
         * Returns the position itself, not the path.
         */
        @Override
        public Object getItem(int position) { return position; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
            // stored as the view's tag, and a recycled row gets its holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.adapter_mycreatesubitem, null);
                holder.image = view.findViewById(R.id.adptimgitem);
                holder.checkBoxContainer = view.findViewById(R.id.lincheckbox);
                holder.checkBox = view.findViewById(R.id.imgcheckbox);
                holder.contentLayout = view.findViewById(R.id.mygeneratemain);

                // Item height keeps a 360:500 ratio to half the screen width
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // E.g. a 1080 px wide screen gives columnWidth 540, baseHeight 270 and
                // adjustedHeight 540*500/360 - 270 = 750 - 270 = 480, so the image is 750 px tall;
                // the two parts add back to columnWidth*500/360.
                int columnWidth = displayMetrics.widthPixels / 2;
                int baseHeight = columnWidth / 2;
                int adjustedHeight = (columnWidth * 500) / 360 - baseHeight;
                holder.image.getLayoutParams().height = baseHeight + adjustedHeight;

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            if (isSelectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The checkbox's view id is overwritten with the position, and its click listener
            // reads that id back as the index into selectedItems.
            holder.checkBox.setId(position);
            holder.image.setId(position);

            // Taps around the checkbox are forwarded to it, so both toggle the same flag through
            // one listener.
            holder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checkBox.performClick();
                }
            });

            // Toggles the flag for this cell; the checkbox draws its own checked state, so the
            // grid is not refreshed here.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (selectedItems.get(id)) {
                        selectedItems.set(id, false);
                    } else {
                        selectedItems.set(id, true);
                    }
                    // Recomputes isAllSelected: the loop sets it true on each marked flag and
                    // stops at the first unmarked one, so it ends true only if all flags are true.
                    // E.g. [true, false, true] sets true, then false, and breaks.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i)) {
                            isAllSelected = true;
                            imgSelectAll.setImageResource(R.drawable.ic_creation_select);
                        } else {
                            isAllSelected = false;
                            imgSelectAll.setImageResource(R.drawable.ic_creation_deselect);
                            break;
                        }
                    }
                }
            });

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a tap on the image toggles its flag like the checkbox,
                    // then refreshes the grid so the checkbox redraws from the flag.
                    if (isSelectionMode) {
                        if (selectedItems.get(position)) {
                            selectedItems.set(position, false);
                        } else {
                            selectedItems.set(position, true);
                        }
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (selectedItems.get(i)) {
                                isAllSelected = true;
                                imgSelectAll.setImageResource(R.drawable.ic_creation_select);
                            } else {
                                isAllSelected = false;
                                imgSelectAll.setImageResource(R.drawable.ic_creation_deselect);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A tap within 1000 ms of the previous one returns early; clickLock is set
                        // by the first tap, so the very first one always opens.
                        if (SystemClock.elapsedRealtime() - Beach_MyCreate_Screen.this.lastClickTime < 1000) {
                            if (clickLock) {
                                return;
                            }
                        }
                        Beach_MyCreate_Screen.this.lastClickTime = SystemClock.elapsedRealtime();
                        clickLock = true;
                        // Opens the preview with the tapped path; filePaths is the same list the
                        // adapter shows, so the position matches. This screen finishes after
                        // starting it.
                        Intent intent = new Intent(Beach_MyCreate_Screen.this, Beach_Preview_Screen.class);
                        intent.putExtra("from", "adpt");
                        intent.putExtra("imgPath", filePaths.get(position));
                        startActivity(intent);
                        finish();
                    }
                }
            });

            // Glide loads the file into the cell asynchronously; an exception thrown while
            // starting the load is printed and the bind continues.
            try {
                Glide.with(Beach_MyCreate_Screen.this).load(imagePaths.get(position)).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The checked state is set from the flag after the listeners are attached, so a
            // recycled row shows the state of its new position.
            holder.checkBox.setChecked(selectedItems.get(position));
            holder.position = position;
            return view;
        }

        /**
         * Caches a row's child views so a recycled row need not look them up again.
         */
        public class ViewHolder {
            ImageView image;
            CheckBox checkBox;
            RelativeLayout checkBoxContainer;
            RelativeLayout contentLayout;
            int position;
        }
    }
}
