/*
 * Shows the bitmap held in Beach_SecondEditing_Screen.currentBitmap under a second image view that
 * carries an overlay picked from a horizontal list of image files stored in the app's files
 * directory under BeachAssetsData/filter_effect. The adapter and the seek bar share selectedIndex
 * and alphaValue: picking a list entry loads that file into the overlay view with the current
 * alpha, and moving the bar changes the alpha of whatever overlay is shown. Done draws the whole
 * mainLayout into the static resultBitmap and returns RESULT_OK, while back returns
 * RESULT_CANCELED without touching it.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.drawing.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Beach_OverLay_Screen extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

     ImageView clrImageView,effectImageView;
    Bitmap sourceBitmap;
     ImageView backButton,doneButton;
     RecyclerView effectList;
     RelativeLayout mainLayout;
     LinearLayout alphaLayout;
    SeekBar alphaSeekBar;
    TextView alphaText;
    private EffectAdapter adapter;
    /**
     * Set only on Done, just before RESULT_OK, so it holds the composed image when that result
     * arrives; a cancel leaves any earlier value in place.
     */
    public static Bitmap resultBitmap;

    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> tempPaths = new ArrayList<>();
    /**
     * Index 0 is the "no overlay" entry, so the screen opens with nothing laid over the photo;
     * alphaValue starts at 90 to match the seek bar's first progress, so an overlay picked before
     * the bar moves uses that value.
     */
    int selectedIndex = 0,alphaValue=90;
    /**
     * Both lists are emptied first, so calling this again rebuilds the list instead of appending
     * duplicates.
     */
    private void loadFilterFiles(String baseDir) {
        tempPaths.clear();
        filePaths.clear();
        File currentDir = new File(baseDir);
        File[] dirFiles = currentDir.listFiles();
        // listFiles() returns null when the directory is missing or unreadable; the list stays
        // empty then.
        if (dirFiles != null) {
            for(int i=0; i<dirFiles.length; i++) {
                filePaths.add(dirFiles[i].getAbsolutePath());
            }
        }

            // Plain String order on full paths, so ".../10.png" sorts before ".../2.png" because
            // '1' < '2'; this order decides which file lands at index 0 and is treated as "no
            // overlay".
            Collections.sort(filePaths, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

    }
    /**
     * postInvalidate only schedules a later redraw and does not wait for it, so the cache reflects
     * what the layout currently shows.
     */
    public Bitmap captureLayout(){
        mainLayout.postInvalidate();
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();
        // The cache is copied because destroyDrawingCache releases the cached bitmap, and the
        // caller needs pixels that stay valid.
        Bitmap b = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.destroyDrawingCache();
        return b;
    }
    private class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder>
    {
        private List<String> paths;
        public class EffectViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imageView;
            public RelativeLayout itemLayout;
            public EffectViewHolder(View view)
            {
                super(view);
                imageView = (ImageView)view.findViewById(R.id._image);
                itemLayout = (RelativeLayout)view.findViewById(R.id.linearLayout1);
            }
        }
        /**
         * Keeps the very list it is given, so it shows filePaths as loaded in onCreate.
         */
        public EffectAdapter(ArrayList<String> paths)
        {
            this.paths = paths;
        }
        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bgitemview,parent,false);
            return new EffectViewHolder(v);
        }
        @Override
        public void onBindViewHolder(EffectViewHolder holder, final int position) {
            // Glide decodes the thumbnail off the main thread and binds it to the recycled view.
            Glide.with(Beach_OverLay_Screen.this).load(paths.get(position)).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound; notifyDataSetChanged below
                    // rebinds every row, so each listener gets a current position again.
                    selectedIndex = position;
                    if (selectedIndex == 0)
                    {
                        effectImageView.setImageBitmap(null);
                        alphaLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        alphaLayout.setVisibility(View.VISIBLE);

                        // The full file is decoded at its own size on the main thread; if decoding
                        // fails the result is null and the overlay view is simply cleared.
                        Bitmap effectBitmap = BitmapFactory.decodeFile(paths.get(position));
                        // ImageView.setAlpha(int) takes 0..255, while the bar's max is 150, so the
                        // overlay never exceeds 150/255 (about 59%) opacity; the start value 90
                        // gives about 35%.
                        effectImageView.setAlpha(alphaValue);
                        effectImageView.setImageBitmap(effectBitmap);
                    }
                    // Rebinds all rows so the highlight moves from the old selection to the new
                    // one.
                    notifyDataSetChanged();
                }
            });
            if (Beach_OverLay_Screen.this.selectedIndex == position)
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            else
                holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnclrback:

                onBackPressed();

                break;

            case R.id.btnclrdone:

                // Must be captured before finish(), while the layout is still attached and drawn.
                resultBitmap = captureLayout();
                setResult(RESULT_OK, new Intent());
                finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.beach_overlay_screen);

        new AppUtils(this);

        // The static bitmap must already be set by the previous screen; if it is null the photo
        // view is empty.
        sourceBitmap = Beach_SecondEditing_Screen.currentBitmap;
        clrImageView = (ImageView)findViewById(R.id.dis_clrimg);
        clrImageView.setImageBitmap(sourceBitmap);

        effectList =(RecyclerView)findViewById(R.id.recy_effectview);
        effectImageView =(ImageView) findViewById(R.id.dis_effectimg);

        backButton =(ImageView)findViewById(R.id.btnclrback);
        doneButton =(ImageView)findViewById(R.id.btnclrdone);
        mainLayout =(RelativeLayout) findViewById(R.id.mainclrlay);
        alphaSeekBar =(SeekBar)findViewById(R.id.sb_alpha);
        alphaLayout =(LinearLayout)findViewById(R.id.alphaseekbarlay);
        alphaText =(TextView)findViewById(R.id.alpha_sb_txt);
        // The listener is attached before setProgress(90), so onProgressChanged fires then;
        // effectImageView and alphaText are already looked up above, which keeps that first call
        // from hitting null views.
        alphaSeekBar.setOnSeekBarChangeListener(this);

        alphaSeekBar.setMax(150);
        alphaSeekBar.setProgress(90);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(Beach_OverLay_Screen.this,LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(horizontalLayoutManager);

        loadFilterFiles(getFilesDir()+"/BeachAssetsData/filter_effect");

        adapter = new EffectAdapter(filePaths);
        effectList.setAdapter(adapter);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        alphaText.setText(AppUtils.percentOf(alphaSeekBar.getProgress(),alphaSeekBar.getMax()) + "%");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Stored so the next overlay picked in the list opens at the same alpha; it is applied
        // straight away to the overlay shown now, if any.
        alphaValue = progress;
        effectImageView.setAlpha(progress);
        alphaText.setText(AppUtils.percentOf(alphaSeekBar.getProgress(),alphaSeekBar.getMax()) + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
