/*
 * Home screen that turns a camera shot or a gallery pick into a file path and opens
 * Beach_FreeHandCut_Screen with it as the "fc_isFromMain" extra. The start button opens a dialog,
 * and each of its two choices first asks through PermissionHelper for the permissions that Android
 * version needs, then launches the camera or the picker for a result. The public static flags mark
 * leaving for another app or exiting; this class only writes them and never reads them. The camera
 * path is rebuilt in onActivityResult from photoTimestamp, so openCamera must set that value
 * before the result arrives.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.drawing.PermissionHelper;

import java.io.File;
import java.io.IOException;

/**
 * Home screen: starts an edit from a camera or gallery photo, and opens My creations and the
 * privacy page.
 */
public class Beach_Main_Screen extends Activity implements View.OnClickListener {
    public static boolean exitingApp;
    public static boolean skipNextAppOpenAd;
    public static boolean skipAppOpenAdOnReturn;
    public static Boolean returningFromPicker = Boolean.FALSE;
    public static String photoTimestamp;
    /** The folder that saved pictures go to and My creations lists. */
    public static String appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/BeachBackgroundPhotoEditor";

    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_main_screen);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_mycreation).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            showPhotoInitDialog();
        } else if (id == R.id.btn_mycreation) {
            startActivity(new Intent(this, Beach_MyCreate_Screen.class));
        } else if (id == R.id.btn_privacy) {
            startActivity(new Intent(this, Beach_Privacy_Screen.class));
        }
    }

    private void showPhotoInitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the shape of dialog_photoinit show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_photoinit);
        dialog.findViewById(R.id.btn_camera).setOnClickListener(v -> {
            dialog.dismiss();
            // From API 29 on, only the camera permission is asked for. Older versions also need
            // write access to shared storage for the photo file that openCamera creates.
            String[] perms = Build.VERSION.SDK_INT > 28 ? new String[]{Manifest.permission.CAMERA}
                    : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionHelper.requestPermissions(this, perms, (success, requestCode, granted, denied) -> {
                if (success) {
                    openCamera();
                }
            });
        });
        dialog.findViewById(R.id.btn_gallery).setOnClickListener(v -> {
            dialog.dismiss();
            // API 33 and later replace the storage read permission with READ_MEDIA_IMAGES.
            String perm = Build.VERSION.SDK_INT > 32 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            PermissionHelper.requestPermissions(this, new String[]{perm}, (success, requestCode, granted, denied) -> {
                if (success) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    skipNextAppOpenAd = true;
                    startActivityForResult(intent, REQUEST_GALLERY);
                }
            });
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void openCamera() {
        // The timestamp names the file, for example "12345" gives Pictures/temp12345.jpg, and it
        // is kept in a static field for onActivityResult.
        photoTimestamp = String.valueOf(System.currentTimeMillis());
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + photoTimestamp + ".jpg");
        try {
            image.getParentFile().mkdirs();
            // A failure to create the file is only logged, and the camera is launched anyway.
            image.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into the file through a FileProvider content Uri. The authority
        // must match the provider the app declares, and the write grant lets the other app use
        // that Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", image));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        skipNextAppOpenAd = true;
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker result starts nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera result is not read from data: the photo is in the EXTRA_OUTPUT file,
            // whose name is rebuilt from photoTimestamp.
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + photoTimestamp + ".jpg").getAbsolutePath();
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            path = pickedImagePath(this, data.getData());
        }
        if (path != null) {
            // returningFromPicker is set only when an edit actually starts.
            returningFromPicker = Boolean.TRUE;
            Intent intent = new Intent(this, Beach_FreeHandCut_Screen.class);
            intent.putExtra("fc_isFromMain", path);
            startActivity(intent);
        }
    }

    /**
     * The file path of a picked image, found as the second editing screen finds it; null, after a
     * toast, when neither lookup works.
     */
    static String pickedImagePath(Context context, Uri uri) {
        // If getPathFromUri returns null without throwing, that null is returned as it is, without
        // the MediaStore lookup or the toast.
        try {
            return Beach_SecondEditing_Screen.getPathFromUri(context.getApplicationContext(), uri);
        } catch (Exception e) {
            try {
                return Beach_SecondEditing_Screen.getPathFromMediaStore(context.getApplicationContext(), uri);
            } catch (Exception ex) {
                Toast.makeText(context.getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding every result lets PermissionHelper answer the callbacks registered in
        // showPhotoInitDialog.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // exitingApp is set before finish, so it is already true while the activity closes.
        exitingApp = true;
        finish();
    }
}
