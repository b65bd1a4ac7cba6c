package com.jalnomex.beachbackgroundphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.beachbackgroundphotoeditor.Library.DrawingView;

import app.drawing.AppUtils;

/**
 * Blur screen: a finger stroke paints a blurred copy of Beach_SecondEditing_Screen.currentBitmap
 * over it. Done hands the result back through that same static field.
 */
public class Beach_Blur_Screen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read by DrawingView: the blur tool, redo and undo buttons.
     */
    public static ImageView toolButton, redoButton, undoButton;
    /**
     * Read by DrawingView: toolSelected is set once the blur tool is chosen, imageTouched once the
     * image is touched.
     */
    public static boolean toolSelected, imageTouched;
    FrameLayout drawingLayout;
    DrawingView drawingView;
    ImageView resetButton, doneButton, backButton;
    Bitmap blurredBitmap;
    int brushSize;

    /**
     * Returns a box-blurred copy: every pixel becomes the mean of the square around it, edges
     * clamped.
     */
    static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two int buffers the size of the picture are needed. For 1000 × 1000 that is 4 MB each.
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows first, then columns: two line blurs make the square one.
        for (int y = 0; y < height; y++)
            blurLine(pixels, temp, y * width, 1, width, radius);
        // The column pass reads temp and writes back into pixels, so pixels ends up holding the
        // blurred picture.
        for (int x = 0; x < width; x++)
            blurLine(temp, pixels, x, width, height, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs one row or column (start index, step between pixels, length) with a sliding sum.
     */
    static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        // The window holds 2·radius+1 pixels per line. With radius 2, each channel is the sum of 5
        // pixels divided by 5, rounded down.
        int count = radius * 2 + 1;
        int a = 0, r = 0, g = 0, b = 0;
        // The first window is centred on index 0. Indices below 0 clamp to 0, so with radius 2 the
        // edge pixel is counted 3 times, plus pixels 1 and 2.
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
            // Alpha is shifted with >>>, so an opaque pixel gives 255 and not a negative number.
            a += p >>> 24;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            // Each sum is at most 255·count, so every mean fits back into its 8 bits.
            out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            // The window slides by adding the pixel entering at i+radius+1 and dropping the one
            // leaving at i−radius, both clamped. Each step then costs the same for any radius.
            int p = in[start + Math.min(i + radius + 1, length - 1) * step];
            int q = in[start + Math.max(i - radius, 0) * step];
            a += (p >>> 24) - (q >>> 24);
            r += ((p >> 16) & 0xFF) - ((q >> 16) & 0xFF);
            g += ((p >> 8) & 0xFF) - ((q >> 8) & 0xFF);
            b += (p & 0xFF) - (q & 0xFF);
        }
    }

    /**
     * Sizes the drawing view to the picture fitted into drawingLayout, so view and bitmap
     * coordinates match, and makes the blurred copy of that size the brush.
     */
    void setupDrawing() {
        Bitmap scaled = AppUtils.scaleBitmap(Beach_SecondEditing_Screen.currentBitmap, drawingLayout.getWidth(), drawingLayout.getHeight());
        // The blur radius is 1/40 of the width and the brush 1/8, with floors of 2 and 10. For an
        // 800 px width that gives radius 20 and brush 100. For a 60 px width it gives 2 and 10.
        blurredBitmap = blurBitmap(scaled, Math.max(2, scaled.getWidth() / 40));
        brushSize = Math.max(10, scaled.getWidth() / 8);
        drawingView.setBitmap(scaled, scaled.getWidth(), scaled.getHeight());
        drawingView.setShaderBrush(blurredBitmap, brushSize);
        // The view is made exactly the bitmap's size and centred, so a touch point is also a
        // bitmap pixel.
        drawingView.setLayoutParams(new FrameLayout.LayoutParams(scaled.getWidth(), scaled.getHeight(), Gravity.CENTER));
        drawingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.blur_btntool:
                toolSelected = true;
                // The tool button starts tinted c4 in onCreate and turns white once chosen.
                toolButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case R.id.blur_btnundo:
                drawingView.undo();
                break;
            case R.id.blur_btnredo:
                drawingView.redo();
                break;
            case R.id.blur_btnreset:
                // clearDrawing also drops the shader, so the blur brush is set again.
                drawingView.clearDrawing();
                drawingView.setShaderBrush(blurredBitmap, brushSize);
                break;
            case R.id.blur_btndone:
                // The shared bitmap is replaced before finish, so the caller finds the result
                // there when RESULT_OK arrives.
                Beach_SecondEditing_Screen.currentBitmap = drawingView.getBitmap();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.blur_btnback:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_blur_screen);
        // These flags are static and outlive the screen. They are reset so each visit starts with
        // no tool chosen and nothing touched.
        toolSelected = false;
        imageTouched = false;
        drawingLayout = findViewById(R.id.blur_drawinglay);
        drawingView = findViewById(R.id.blur_drawingview);
        toolButton = findViewById(R.id.blur_btntool);
        redoButton = findViewById(R.id.blur_btnredo);
        undoButton = findViewById(R.id.blur_btnundo);
        resetButton = findViewById(R.id.blur_btnreset);
        doneButton = findViewById(R.id.blur_btndone);
        backButton = findViewById(R.id.blur_btnback);
        toolButton.setColorFilter(getResources().getColor(R.color.c4), PorterDuff.Mode.SRC_IN);
        toolButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The drawing view stays GONE until drawingLayout has its size after the first layout.
        drawingLayout.post(new Runnable() {
            @Override
            public void run() {
                setupDrawing();
            }
        });
    }
}
