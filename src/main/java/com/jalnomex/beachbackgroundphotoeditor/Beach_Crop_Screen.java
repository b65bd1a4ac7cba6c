/*
 * Loads the image named by the "img_path" extra, shrinks it to fit within 1080x1920, applies its
 * EXIF rotation and shows it in a crop view locked to a 3:5 frame. The result reaches the caller
 * through the static croppedBitmap field and not the Intent. Back finishes with result 0, and done
 * stores the cropped image and finishes with -1. croppedBitmap holds the whole loaded image from
 * onCreate until done replaces it.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Beach_Crop_Screen extends AppCompatActivity implements View.OnClickListener {

    CropImageView cropImageView;

    ImageView backButton;

    /**
     * Shared with the screen that started this one; read it after a -1 result, since the returned
     * Intent carries no image.
     */
    public static Bitmap croppedBitmap;

    ImageView doneButton;

    /**
     * Picks a power-free sample size for a decode target of reqWidth x reqHeight. When the source is
     * larger, it starts from the smaller of the rounded height and width ratios. It then raises
     * the size until the sampled pixel count is at most twice that area. Example: a 3000x4000 source
     * with a 1080x1440 target gives min(3, 3) = 3, and 12,000,000 / 9 = 1,333,333 is already under
     * 3,110,400.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round(((float) height) / ((float) reqHeight)), Math.round(((float) width) / ((float) reqWidth)));
        }
        float maxPixels = (float) (reqWidth * reqHeight * 2);
        // Keep raising the sample size until the decoded pixel count is at most twice the target
        while (((float) (width * height)) / ((float) (inSampleSize * inSampleSize)) > maxPixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Builds a bitmap no larger than 1080x1920 with the source's aspect ratio in three passes: a
     * bounds-only decode to read the size, a sampled decode, then a filtered redraw into a bitmap
     * of exactly the target size. EXIF rotation comes afterwards, so for a 90 or 270 degree photo
     * the returned width and height are swapped relative to the target.
     */
    public Bitmap loadScaledBitmap(String str) {
        int i;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and returns
        // null.
        options.inJustDecodeBounds = true;
        Bitmap decodeFile = BitmapFactory.decodeFile(str, options);
        int i4 = options.outHeight;
        int i5 = options.outWidth;
        float f = (float) i5;
        float f2 = (float) i4;
        float f3 = f / f2;
        // 0.5625 is 1080/1920. Narrower sources are pinned to 1920 high and wider ones to 1080
        // wide. Example: 3000x4000 has ratio 0.75, so width becomes 1080 and height
        // (1080/3000)*4000 = 1440. Sources already inside the box keep their own size.
        if (f2 > 1920.0f || f > 1080.0f) {
            if (f3 < 0.5625f) {
                i5 = (int) ((1920.0f / f2) * f);
                i = (int) 1920.0f;
            } else {
                if (f3 > 0.5625f) {
                    i = (int) ((1080.0f / f) * f2);
                } else {
                    i = (int) 1920.0f;
                }
                i5 = (int) 1080.0f;
            }
        } else {
            i = i4;
        }
        options.inSampleSize = calculateInSampleSize(options, i5, i);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            decodeFile = BitmapFactory.decodeFile(str, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(i5, i, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
        // After the full decode, outWidth and outHeight hold the sampled size, so these factors
        // stretch the decoded bitmap to exactly the target; a decoded width of 1000 for a 1080
        // target gives 1.08.
        float f4 = ((float) i5) / ((float) options.outWidth);
        float f5 = ((float) i) / ((float) options.outHeight);
        float f6 = ((float) i5) / 2.0f;
        float f7 = ((float) i) / 2.0f;
        Matrix matrix = new Matrix();
        // Scaling about the target's centre and drawing the decoded bitmap centred on that point
        // makes it fill the target edge to edge; Paint flag 2 enables bitmap filtering for the
        // resample.
        matrix.setScale(f4, f5, f6, f7);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(decodeFile, f6 - ((float) (decodeFile.getWidth() / 2)), f7 - ((float) (decodeFile.getHeight() / 2)), new Paint(2));
        try {
            int attributeInt = new ExifInterface(str).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix2 = new Matrix();
            if (attributeInt == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix2.postRotate(90.0f);
            } else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix2.postRotate(180.0f);
            } else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix2.postRotate(270.0f);
            }
            // Rotation applies to the already-resized bitmap; with no rotation tag matrix2 stays
            // identity and this is a plain copy.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The JPEG round trip at quality 85 returns a newly decoded bitmap without alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    @Override
    public void onBackPressed() {
        setResult(0, new Intent());
        finish();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pcb_crop_back) {
            onBackPressed();
        } else if (id == R.id.pcb_crop_done) {
            // Captures the frame's contents at the moment of the tap.
            croppedBitmap = this.cropImageView.getCroppedBitmap();
            setResult(-1, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.beach_crop_screen);
        this.backButton = (ImageView) findViewById(R.id.pcb_crop_back);
        this.doneButton = (ImageView) findViewById(R.id.pcb_crop_done);
        this.cropImageView = (CropImageView) findViewById(R.id.pcb_cropImageView);
        // Fixes the crop frame to a 3:5 width-to-height ratio.
        this.cropImageView.setCustomRatio(3, 5);
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        try {
            // Missing extras throw here and land in the catch, which closes the screen; a bundle
            // without the key gives null instead and leaves the screen open and empty.
            String imagePath = getIntent().getExtras().getString("img_path");
            if (imagePath != null) {
                Bitmap bitmap = loadScaledBitmap(imagePath);
                croppedBitmap = bitmap;
                this.cropImageView.setImageBitmap(bitmap);
                return;
            }
            Log.e("Tag", "Image not Valid");
            Toast.makeText(this, "Invalid image formate", 0).show();
        } catch (Exception unused) {
            Toast.makeText(this, "Failed to pick this image, try another image", 0).show();
            onBackPressed();
        }
    }
}
