/*
 * Shows the background images found under the app's files directory as a three-column grid and
 * returns the user's choice to the calling screen. A grid tap finishes at once with the picked
 * file path. The gallery button chains two results instead: first the picker (REQUEST_GALLERY),
 * then Beach_Crop_Screen (REQUEST_CROP), and only a successful crop finishes this screen. Back,
 * from the button or the system, finishes with RESULT_CANCELED.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Background picker of the first editing screen (request 304). A bundled background returns its
 * file as the "bg_path" extra; a gallery photo goes through Beach_Crop_Screen, and its result
 * travels in Beach_Crop_Screen.croppedBitmap with cropPending set.
 */
public class Beach_Background_Screen extends AppCompatActivity implements View.OnClickListener {

    /** Set when the result is Beach_Crop_Screen.croppedBitmap; the caller clears it. */
    public static boolean cropPending = false;

    /**
     * These request codes are checked only in this activity's onActivityResult, so they need not
     * differ from Beach_Main_Screen's codes, where 1 means the camera.
     */
    static final int REQUEST_GALLERY = 1;
    static final int REQUEST_CROP = 2;

    ImageView backButton, galleryButton;
    RecyclerView backgroundList;
    ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Grid of background thumbnails; a tap returns that file.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>
    {
        private List<String> paths;
        public class BackgroundViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imageView;
            public BackgroundViewHolder(View view)
            {
                super(view);
                imageView = (ImageView)view.findViewById(R.id.bg_gridimage);
            }
        }
        public BackgroundAdapter(List<String> paths)
        {
            this.paths = paths;
        }
        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bggriditem,parent,false);
            return new BackgroundViewHolder(v);
        }
        @Override
        public void onBindViewHolder(BackgroundViewHolder holder, final int position) {
            // Glide loads each thumbnail straight from the file path. The click listener is set
            // again on every bind, so a reused holder returns the path of the row it now shows.
            Glide.with(Beach_Background_Screen.this).load(paths.get(position)).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    in.putExtra("bg_path", paths.get(position));
                    setResult(RESULT_OK, in);
                    finish();
                }
            });
        }
        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_background_screen);

        backButton = (ImageView)findViewById(R.id.btnbgback);
        galleryButton = (ImageView)findViewById(R.id.btnbggallery);
        backgroundList = (RecyclerView)findViewById(R.id.recy_bgview);
        backButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        // Copied here from the bundled assets by Beach_Main_Screen at first start.
        File[] dirFiles = new File(getFilesDir() + "/BeachAssetsData/Background").listFiles();
        // listFiles gives null when the folder is missing or can't be read, and the grid is then
        // simply empty.
        if (dirFiles != null) {
            for (File file : dirFiles) {
                filePaths.add(file.getAbsolutePath());
            }
        }
        // Paths are sorted as plain strings, so "bg10.jpg" comes before "bg2.jpg"; listFiles
        // itself promises no order.
        Collections.sort(filePaths);

        backgroundList.setLayoutManager(new GridLayoutManager(this, 3));
        backgroundList.setAdapter(new BackgroundAdapter(filePaths));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnbgback) {
            onBackPressed();
        } else if (v.getId() == R.id.btnbggallery) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // This flag is set before leaving for the gallery, as Beach_Main_Screen does before
            // its own pickers.
            Beach_Main_Screen.skipNextAppOpenAd = true;
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop stops here and leaves this screen open on the grid.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY && data != null) {
            String path = Beach_Main_Screen.pickedImagePath(this, data.getData());
            // A path that can't be found ends the gallery step, and the grid stays open.
            if (path == null) {
                return;
            }
            Intent intent = new Intent(this, Beach_Crop_Screen.class);
            intent.putExtra("img_path", path);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            // Finishing here rather than on the crop screen gives the caller a single RESULT_OK
            // for this screen's request, with an empty Intent and no bg_path extra.
            cropPending = true;
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling returns an empty Intent, so the caller gets a non-null data object that has
        // no bg_path.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
