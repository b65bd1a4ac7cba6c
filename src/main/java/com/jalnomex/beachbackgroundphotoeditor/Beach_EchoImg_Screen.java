/*
 * Builds a mirror-style collage by showing one cut-out bitmap in a grid of image cells, spread
 * over twelve stacked effect layouts, and then exports the composed area as a cropped bitmap.
 * onCreate loads the source bitmap from Beach_FreeHandCut_Screen.resultBitmap into the static
 * currentBitmap. It then inflates a separate view tree, binds every cell and button from it, fills
 * the cells through refreshCellBitmaps and attaches the tree to the mirror view. The thumbnail
 * picker, flip, erase and lock buttons change which effect layout is visible, replace
 * currentBitmap, or add and remove per-cell touch listeners. Done captures touchableView, crops it
 * to its opaque bounds, leaves the result in the public static currentBitmap and finishes with
 * RESULT_OK. The view fields are dereferenced without null checks, so every method that touches
 * cells or layouts must run only after onCreate has bound them.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.beachbackgroundphotoeditor.Library.Beach_EchoMirrorView;

import touch.CellTouchListener;

/**
 * Toolbar taps come in through onClick, which tells the six buttons registered in onCreate apart
 * by view id. Thumbnail taps are handled separately by OnClickmirror, and the dialog's close
 * button has its own anonymous listener.
 */
public class Beach_EchoImg_Screen extends AppCompatActivity
  implements View.OnClickListener
{
  /**
   * Static, so it outlives this activity instance and other classes can reach it. Flip and a
   * successful erase replace it with a new bitmap and then call refreshCellBitmaps, so the cells
   * always show the latest value. Back sets it to null, and done replaces it with the cropped
   * capture of the composed view.
   */
  public static Bitmap currentBitmap = null;
  /**
   * Set to true just before the erase screen is launched. It is cleared on an OK or CANCELED
   * result, on back and on done. Any other result code leaves it true.
   */
  public static boolean erasePending = false;
  /**
   * Each cellXy field is bound in onCreate to the view with id imageXy in the inflated layout. All
   * of them show currentBitmap, and several get a fixed reduced alpha in refreshCellBitmaps.
   */
  ImageView cellLd;
  ImageView cellIa;
  ImageView cellLe;
  ImageView cellIb;
  ImageView cellLf;
  ImageView cellIc;
  /**
   * Found in the activity's own layout by id tagLayout. At the end of onCreate it receives the
   * whole inflated tree, which holds every cell, effect layout and picker.
   */
  Beach_EchoMirrorView mirrorView;
  ImageView cellLg;
  ImageView cellId;
  /**
   * Bound only inside showInstructionDialog from the dialog's layout, not from the activity, so it
   * is null until that method has run.
   */
  ImageView closeButton;
  ImageView cellLh;
  ImageView cellIe;
  ImageView mirrorButton;
  ImageView cellLi;
  ImageView cellIf;
  ImageView flipButton;
  ImageView cellAa;
  /**
   * frame1Image to frame12Image are the picker thumbnails. OnClickmirror gives the tapped one its
   * _press drawable and every other one its _normal drawable.
   */
  ImageView frame1Image;
  /**
   * doneButton and backButton are looked up in the activity layout. The other toolbar buttons are
   * looked up in the inflated view tree.
   */
  ImageView doneButton;
  ImageView cellAb;
  ImageView frame2Image;
  ImageView eraseButton;
  ImageView cellAc;
  ImageView frame3Image;
  ImageView backButton;
  ImageView cellAd;
  ImageView frame4Image;
  /**
   * Its background color and icon mirror movableEnabled: highlighted with lock_press while cell
   * touch listeners are attached, transparent with lock_normal otherwise.
   */
  ImageView lockButton;
  ImageView cellAe;
  ImageView frame5Image;
  /**
   * The area whose drawing cache captureLayoutBitmap copies, so only what is drawn inside it ends
   * up in the exported bitmap. Both branches of the lock toggle clear its own touch listener.
   */
  RelativeLayout touchableView;
  ImageView cellAf;
  ImageView frame6Image;
  RelativeLayout mainLayout;
  ImageView cellBa;
  ImageView frame7Image;
  private RelativeLayout rootLayout;
  ImageView cellBb;
  ImageView frame8Image;
  /**
   * Holds the effect layout made visible by the last OnClickmirror call. It stays null until the
   * first thumbnail tap, even though onCreate already shows effect1Layout. A later call with an id
   * outside the twelve frames re-shows this previous value.
   */
  RelativeLayout selectedEffectLayout;
  ImageView cellBc;
  ImageView frame9Image;
  /**
   * Its visibility doubles as the open or closed state of the picker. The mirror button and
   * onBackPressed both test it before they toggle it.
   */
  private HorizontalScrollView framesScroll;
  ImageView cellBd;
  ImageView frame10Image;
  /**
   * effect1Layout to effect12Layout are alternative arrangements stacked in the same parent.
   * OnClickmirror keeps exactly one of them visible, and onCreate starts with effect1Layout shown.
   */
  RelativeLayout effect1Layout;
  ImageView cellBe;
  ImageView frame11Image;
  RelativeLayout effect2Layout;
  ImageView cellBf;
  ImageView frame12Image;
  RelativeLayout effect3Layout;
  ImageView cellCa;
  RelativeLayout effect4Layout;
  ImageView cellCb;
  RelativeLayout effect5Layout;
  ImageView cellCc;
  RelativeLayout effect6Layout;
  ImageView cellCd;
  RelativeLayout effect7Layout;
  ImageView cellCe;
  RelativeLayout effect8Layout;
  ImageView cellDa;
  RelativeLayout effect9Layout;
  ImageView cellDb;
  RelativeLayout effect10Layout;
  ImageView cellDc;
  RelativeLayout effect11Layout;
  ImageView cellDd;
  RelativeLayout effect12Layout;
  ImageView cellDe;
  ImageView cellEa;
  /**
   * centerImage1 to centerImage5 are bound in onCreate from the somecenter1 to somecenter5 ids.
   * Unlike the cells, they receive no bitmap and no alpha from this class.
   */
  ImageView centerImage1;
  ImageView cellEb;
  ImageView centerImage2;
  ImageView cellEc;
  ImageView centerImage3;
  ImageView cellEd;
  ImageView centerImage4;
  ImageView cellEe;
  ImageView centerImage5;
  ImageView cellEf;
  ImageView cellJa;
  ImageView cellEg;
  ImageView cellJb;
  ImageView cellEh;
  ImageView cellJc;
  ImageView cellEi;
  ImageView cellJd;
  ImageView cellFa;
  ImageView cellJe;
  ImageView cellFb;
  ImageView cellJf;
  ImageView cellFc;
  ImageView cellKa;
  ImageView cellGa;
  ImageView cellKb;
  ImageView cellGb;
  ImageView cellKc;
  ImageView cellGc;
  ImageView cellKd;
  ImageView cellHa;
  ImageView cellKe;
  ImageView cellHb;
  ImageView cellKf;
  ImageView cellHc;
  ImageView cellKg;
  ImageView cellHd;
  ImageView cellKh;
  ImageView cellHe;
  ImageView cellKi;
  ImageView cellHf;
  ImageView cellLa;
  ImageView cellHg;
  ImageView cellLb;
  ImageView cellHh;
  ImageView cellLc;
  ImageView cellHi;
  /**
   * When false the cells have no touch listeners. Each press of the lock button flips it and
   * either attaches a fresh set of CellTouchListener instances or removes them all.
   */
  boolean movableEnabled = false;

  /**
   * Shows a modal instruction dialog from dialog_mirrorinstruction with a dimmed backdrop.
   * onCreate calls it on every run, before any content views are bound.
   */
  private void showInstructionDialog() {
    Dialog dialog = new Dialog(this);
    // FEATURE_NO_TITLE must be requested before setContentView.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The background is fully transparent, so only the dialog layout itself is drawn.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // With cancelable set to false, neither the back key nor a tap outside closes the dialog, so
    // the close button is the only way to dismiss it.
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_mirrorinstruction);
    // Must run after setContentView on the dialog, because the close button exists only once the
    // dialog's layout has been inflated.
    this.closeButton = dialog.findViewById(R.id.btn_close);
    this.closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    // The window attributes are changed on a fetched copy and then written back with
    // setAttributes. dimAmount runs from 0, no dimming, to 1, fully black, so 0.7 darkens the
    // activity behind strongly.
    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
    attributes.dimAmount = 0.7F;
    dialog.getWindow().setAttributes(attributes);
    dialog.show();
  }

  /**
   * Returns a horizontally mirrored copy and leaves the input unchanged. preScale(-1, 1) negates
   * x, and createBitmap shifts the transformed bounds back to the origin, so width and height are
   * kept. For example, in a 100 by 50 bitmap the column at x 0 ends up at x 99. A filter of true
   * smooths sampling, and a null argument fails at getWidth.
   */
  public static Bitmap flipBitmap(Bitmap bitmap)
  {
    Matrix matrix = new Matrix();
    matrix.preScale(-1.0F, 1.0F);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  // Crops the bitmap to the bounding box of its non-transparent pixels
  static Bitmap cropToContent(Bitmap bitmap)
  {
    // right and bottom start at the full size. Their backward scans lower them only when content
    // is found, so they act as exclusive bounds.
    int right = bitmap.getWidth();
    int bottom = bitmap.getHeight();
    // The pixels are copied once, row-major, so the pixel at (x, y) sits at index width*y + x. A
    // pixel counts as content when its whole ARGB int is nonzero, so only 0x00000000 is empty. A
    // transparent pixel with nonzero color bits still counts as content. For a 1000 by 1000 bitmap
    // this array holds a million ints, about 4 MB.
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    int top = 0;
    int left = 0;
    // Walks columns from the left and scans each one top to bottom until it finds a nonzero pixel.
    // For example, in a 10 by 10 bitmap whose content covers columns 3 to 6 and rows 2 to 5, this
    // stops at left = 3.
    findLeft:
    while (true)
    {
      if (left >= bitmap.getWidth())
      {
        // Reached only when no column has content. left goes back to 0, top stays 0, and right and
        // bottom keep the full size, so the whole bitmap is returned.
        left = 0;
        break;
      }
      for (int y = 0; y < bitmap.getHeight(); y++)
      {
        if (pixels[bitmap.getWidth() * y + left] != 0)
          break findLeft;
      }
      left++;
    }
    // Finds the first row that has content, checking only the columns from left onward, since
    // nothing lies to the left of that bound. In the 10 by 10 example this gives top = 2.
    findTop:
    for (int y = 0; y < bitmap.getHeight(); y++)
    {
      for (int x = left; x < bitmap.getWidth(); x++)
      {
        if (pixels[bitmap.getWidth() * y + x] != 0)
        {
          top = y;
          break findTop;
        }
      }
    }
    // Scans from the right edge back to left, and only down to row top, which the top scan already
    // bounded. right is one past the last content column; if nothing is found, it keeps the full
    // width.
    findRight:
    for (int x = bitmap.getWidth() - 1; x >= left; x--)
    {
      // Each column is checked from the bottom up to row top. The first nonzero pixel marks the
      // rightmost content column.
      for (int y = bitmap.getHeight() - 1; y >= top; y--)
      {
        if (pixels[bitmap.getWidth() * y + x] != 0)
        {
          // In the 10 by 10 example the first hit is at column 6, so right = 7.
          right = x + 1;
          break findRight;
        }
      }
    }
    // Scans from the bottom up to row top, and only within columns from left onward. bottom is one
    // past the last content row; if nothing is found, it keeps the full height.
    findBottom:
    for (int y = bitmap.getHeight() - 1; y >= top; y--)
    {
      for (int x = bitmap.getWidth() - 1; x >= left; x--)
      {
        if (pixels[bitmap.getWidth() * y + x] != 0)
        {
          // In the 10 by 10 example the last content row is 5, so bottom = 6. The crop is then
          // taken at (3, 2) with size 4 by 4, which covers exactly the content block.
          bottom = y + 1;
          break findBottom;
        }
      }
    }
    // The crop width is right - left and the height is bottom - top, so the last content column and
    // row are part of the result. The bitmap must have at least one pixel, otherwise the scans
    // never run and the crop size is the full bitmap.
    return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
  }

  /**
   * Handles a tap on one of the twelve picker thumbnails. It hides every effect layout, marks the
   * tapped thumbnail as pressed and the other eleven as normal, records the matching effect layout
   * and shows it. Thumbnail frameN always maps to effectNLayout. Every case resets all twelve
   * icons, so no record of the previously pressed thumbnail is needed. The cases are ordered
   * frame1, frame10, frame11, frame12, frame2 and so on, not numerically.
   */
  public void OnClickmirror(View view)
  {
    // Hiding first is what keeps exactly one effect layout visible once the selected one is shown
    // again at the end.
    hideAllEffectLayers();
    switch (view.getId())
    {
    case R.id.frame1:
      this.frame1Image.setImageResource(R.drawable.ic_a_press);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      // Tapping the first thumbnail selects effect1Layout, the same layout onCreate shows at
      // start.
      this.selectedEffectLayout = this.effect1Layout;
      break;
    case R.id.frame10:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_press);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect10Layout;
      break;
    case R.id.frame11:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_press);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect11Layout;
      break;
    case R.id.frame12:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_press);
      this.selectedEffectLayout = this.effect12Layout;
      break;
    case R.id.frame2:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_press);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect2Layout;
      break;
    case R.id.frame3:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_press);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect3Layout;
      break;
    case R.id.frame4:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_press);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect4Layout;
      break;
    case R.id.frame5:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_press);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect5Layout;
      break;
    case R.id.frame6:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_press);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect6Layout;
      break;
    case R.id.frame7:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_press);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect7Layout;
      break;
    case R.id.frame8:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_press);
      this.frame9Image.setImageResource(R.drawable.ic_i_normal);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect8Layout;
      break;
    case R.id.frame9:
      this.frame1Image.setImageResource(R.drawable.ic_a_normal);
      this.frame2Image.setImageResource(R.drawable.ic_b_normal);
      this.frame3Image.setImageResource(R.drawable.ic_c_normal);
      this.frame4Image.setImageResource(R.drawable.ic_d_normal);
      this.frame5Image.setImageResource(R.drawable.ic_e_normal);
      this.frame6Image.setImageResource(R.drawable.ic_f_normal);
      this.frame7Image.setImageResource(R.drawable.ic_g_normal);
      this.frame8Image.setImageResource(R.drawable.ic_h_normal);
      this.frame9Image.setImageResource(R.drawable.ic_i_press);
      this.frame10Image.setImageResource(R.drawable.ic_j_normal);
      this.frame11Image.setImageResource(R.drawable.ic_k_normal);
      this.frame12Image.setImageResource(R.drawable.ic_l_normal);
      this.selectedEffectLayout = this.effect9Layout;
      break;
    // An unknown id leaves selectedEffectLayout unchanged, so the final line shows the previous
    // choice again after everything was hidden. On a first call this relies on an earlier
    // thumbnail tap having set the field.
    default:
      break;
    }
    // Runs after every branch, including default.
    this.selectedEffectLayout.setVisibility(View.VISIBLE);
  }

  /**
   * INVISIBLE layouts keep their space, so the stacked effects do not shift
   * when the selection changes.
   */
  public void hideAllEffectLayers()
  {
    // INVISIBLE is used rather than GONE. After this call nothing in the stack is shown until
    // OnClickmirror makes one layout visible again.
    this.effect1Layout.setVisibility(View.INVISIBLE);
    this.effect2Layout.setVisibility(View.INVISIBLE);
    this.effect3Layout.setVisibility(View.INVISIBLE);
    this.effect4Layout.setVisibility(View.INVISIBLE);
    this.effect5Layout.setVisibility(View.INVISIBLE);
    this.effect6Layout.setVisibility(View.INVISIBLE);
    this.effect7Layout.setVisibility(View.INVISIBLE);
    this.effect8Layout.setVisibility(View.INVISIBLE);
    this.effect9Layout.setVisibility(View.INVISIBLE);
    this.effect10Layout.setVisibility(View.INVISIBLE);
    this.effect11Layout.setVisibility(View.INVISIBLE);
    this.effect12Layout.setVisibility(View.INVISIBLE);
  }

  /**
   * Clears the touch listener of every cell by passing null, so touches on the cells no longer
   * reach a listener. The lock button calls this when it turns movement off. Its cell list has to
   * stay in step with attachTouchListeners and refreshCellBitmaps whenever cells are added or
   * removed.
   */
  public void removeTouchListeners() {
    this.cellAa.setOnTouchListener(null);
    this.cellAb.setOnTouchListener(null);
    this.cellAc.setOnTouchListener(null);
    this.cellAd.setOnTouchListener(null);
    this.cellAe.setOnTouchListener(null);
    this.cellAf.setOnTouchListener(null);
    this.cellBa.setOnTouchListener(null);
    this.cellBb.setOnTouchListener(null);
    this.cellBc.setOnTouchListener(null);
    this.cellBd.setOnTouchListener(null);
    this.cellBe.setOnTouchListener(null);
    this.cellBf.setOnTouchListener(null);
    this.cellCa.setOnTouchListener(null);
    this.cellCb.setOnTouchListener(null);
    this.cellCc.setOnTouchListener(null);
    this.cellCd.setOnTouchListener(null);
    this.cellCe.setOnTouchListener(null);
    this.cellDa.setOnTouchListener(null);
    this.cellDb.setOnTouchListener(null);
    this.cellDc.setOnTouchListener(null);
    this.cellDd.setOnTouchListener(null);
    this.cellDe.setOnTouchListener(null);
    this.cellEa.setOnTouchListener(null);
    this.cellEb.setOnTouchListener(null);
    this.cellEc.setOnTouchListener(null);
    this.cellEd.setOnTouchListener(null);
    this.cellEe.setOnTouchListener(null);
    this.cellEf.setOnTouchListener(null);
    this.cellEg.setOnTouchListener(null);
    this.cellEh.setOnTouchListener(null);
    this.cellEi.setOnTouchListener(null);
    this.cellEi.setOnTouchListener(null);
    this.cellFa.setOnTouchListener(null);
    this.cellFb.setOnTouchListener(null);
    this.cellFc.setOnTouchListener(null);
    this.cellGa.setOnTouchListener(null);
    this.cellGb.setOnTouchListener(null);
    this.cellGc.setOnTouchListener(null);
    this.cellHa.setOnTouchListener(null);
    this.cellHb.setOnTouchListener(null);
    this.cellHc.setOnTouchListener(null);
    this.cellHd.setOnTouchListener(null);
    this.cellHe.setOnTouchListener(null);
    this.cellHf.setOnTouchListener(null);
    this.cellHg.setOnTouchListener(null);
    this.cellHh.setOnTouchListener(null);
    this.cellHi.setOnTouchListener(null);
    this.cellHi.setOnTouchListener(null);
    this.cellIa.setOnTouchListener(null);
    this.cellIb.setOnTouchListener(null);
    this.cellIc.setOnTouchListener(null);
    this.cellId.setOnTouchListener(null);
    this.cellIe.setOnTouchListener(null);
    this.cellIf.setOnTouchListener(null);
    this.cellJa.setOnTouchListener(null);
    this.cellJb.setOnTouchListener(null);
    this.cellJc.setOnTouchListener(null);
    this.cellJd.setOnTouchListener(null);
    this.cellJe.setOnTouchListener(null);
    this.cellJf.setOnTouchListener(null);
    this.cellKa.setOnTouchListener(null);
    this.cellKb.setOnTouchListener(null);
    this.cellKc.setOnTouchListener(null);
    this.cellKd.setOnTouchListener(null);
    this.cellKe.setOnTouchListener(null);
    this.cellKf.setOnTouchListener(null);
    this.cellKg.setOnTouchListener(null);
    this.cellKh.setOnTouchListener(null);
    this.cellKi.setOnTouchListener(null);
    this.cellLa.setOnTouchListener(null);
    this.cellLb.setOnTouchListener(null);
    this.cellLc.setOnTouchListener(null);
    this.cellLd.setOnTouchListener(null);
    this.cellLe.setOnTouchListener(null);
    this.cellLf.setOnTouchListener(null);
    this.cellLg.setOnTouchListener(null);
    this.cellLh.setOnTouchListener(null);
    this.cellLi.setOnTouchListener(null);
  }

  /**
   * Gives each cell its own new CellTouchListener instance, so no listener object is shared
   * between cells. The previous instances are replaced, which means each lock-on press starts with
   * a fresh set. This is the counterpart of removeTouchListeners.
   */
  public void attachTouchListeners() {
    this.cellAa.setOnTouchListener(new CellTouchListener());
    this.cellAb.setOnTouchListener(new CellTouchListener());
    this.cellAc.setOnTouchListener(new CellTouchListener());
    this.cellAd.setOnTouchListener(new CellTouchListener());
    this.cellAe.setOnTouchListener(new CellTouchListener());
    this.cellAf.setOnTouchListener(new CellTouchListener());
    this.cellBa.setOnTouchListener(new CellTouchListener());
    this.cellBb.setOnTouchListener(new CellTouchListener());
    this.cellBc.setOnTouchListener(new CellTouchListener());
    this.cellBd.setOnTouchListener(new CellTouchListener());
    this.cellBe.setOnTouchListener(new CellTouchListener());
    this.cellBf.setOnTouchListener(new CellTouchListener());
    this.cellCa.setOnTouchListener(new CellTouchListener());
    this.cellCb.setOnTouchListener(new CellTouchListener());
    this.cellCc.setOnTouchListener(new CellTouchListener());
    this.cellCd.setOnTouchListener(new CellTouchListener());
    this.cellCe.setOnTouchListener(new CellTouchListener());
    this.cellDa.setOnTouchListener(new CellTouchListener());
    this.cellDb.setOnTouchListener(new CellTouchListener());
    this.cellDc.setOnTouchListener(new CellTouchListener());
    this.cellDd.setOnTouchListener(new CellTouchListener());
    this.cellDe.setOnTouchListener(new CellTouchListener());
    this.cellEa.setOnTouchListener(new CellTouchListener());
    this.cellEb.setOnTouchListener(new CellTouchListener());
    this.cellEc.setOnTouchListener(new CellTouchListener());
    this.cellEd.setOnTouchListener(new CellTouchListener());
    this.cellEe.setOnTouchListener(new CellTouchListener());
    this.cellEf.setOnTouchListener(new CellTouchListener());
    this.cellEg.setOnTouchListener(new CellTouchListener());
    this.cellEh.setOnTouchListener(new CellTouchListener());
    this.cellEi.setOnTouchListener(new CellTouchListener());
    this.cellEi.setOnTouchListener(new CellTouchListener());
    this.cellFa.setOnTouchListener(new CellTouchListener());
    this.cellFb.setOnTouchListener(new CellTouchListener());
    this.cellFc.setOnTouchListener(new CellTouchListener());
    this.cellGa.setOnTouchListener(new CellTouchListener());
    this.cellGb.setOnTouchListener(new CellTouchListener());
    this.cellGc.setOnTouchListener(new CellTouchListener());
    this.cellHa.setOnTouchListener(new CellTouchListener());
    this.cellHb.setOnTouchListener(new CellTouchListener());
    this.cellHc.setOnTouchListener(new CellTouchListener());
    this.cellHd.setOnTouchListener(new CellTouchListener());
    this.cellHe.setOnTouchListener(new CellTouchListener());
    this.cellHf.setOnTouchListener(new CellTouchListener());
    this.cellHg.setOnTouchListener(new CellTouchListener());
    this.cellHh.setOnTouchListener(new CellTouchListener());
    this.cellHi.setOnTouchListener(new CellTouchListener());
    this.cellHi.setOnTouchListener(new CellTouchListener());
    this.cellIa.setOnTouchListener(new CellTouchListener());
    this.cellIb.setOnTouchListener(new CellTouchListener());
    this.cellIc.setOnTouchListener(new CellTouchListener());
    this.cellId.setOnTouchListener(new CellTouchListener());
    this.cellIe.setOnTouchListener(new CellTouchListener());
    this.cellIf.setOnTouchListener(new CellTouchListener());
    this.cellJa.setOnTouchListener(new CellTouchListener());
    this.cellJb.setOnTouchListener(new CellTouchListener());
    this.cellJc.setOnTouchListener(new CellTouchListener());
    this.cellJd.setOnTouchListener(new CellTouchListener());
    this.cellJe.setOnTouchListener(new CellTouchListener());
    this.cellJf.setOnTouchListener(new CellTouchListener());
    this.cellKa.setOnTouchListener(new CellTouchListener());
    this.cellKb.setOnTouchListener(new CellTouchListener());
    this.cellKc.setOnTouchListener(new CellTouchListener());
    this.cellKd.setOnTouchListener(new CellTouchListener());
    this.cellKe.setOnTouchListener(new CellTouchListener());
    this.cellKf.setOnTouchListener(new CellTouchListener());
    this.cellKg.setOnTouchListener(new CellTouchListener());
    this.cellKh.setOnTouchListener(new CellTouchListener());
    this.cellKi.setOnTouchListener(new CellTouchListener());
    this.cellLa.setOnTouchListener(new CellTouchListener());
    this.cellLb.setOnTouchListener(new CellTouchListener());
    this.cellLc.setOnTouchListener(new CellTouchListener());
    this.cellLd.setOnTouchListener(new CellTouchListener());
    this.cellLe.setOnTouchListener(new CellTouchListener());
    this.cellLf.setOnTouchListener(new CellTouchListener());
    this.cellLg.setOnTouchListener(new CellTouchListener());
    this.cellLh.setOnTouchListener(new CellTouchListener());
    this.cellLi.setOnTouchListener(new CellTouchListener());
  }

  /**
   * Renders touchableView through the drawing cache and returns an independent bitmap.
   * postInvalidate only schedules a later redraw, while buildDrawingCache draws the view's current
   * state into the cache at once. The view must already be laid out with a nonzero size, because
   * getDrawingCache can return null otherwise.
   */
  public Bitmap captureLayoutBitmap() {
    this.touchableView.postInvalidate();
    this.touchableView.setDrawingCacheEnabled(true);
    this.touchableView.buildDrawingCache();
    // The copy is taken before destroyDrawingCache releases the cache bitmap, so the returned
    // bitmap stays usable after the cache is gone.
    Bitmap bitmap = Bitmap.createBitmap(this.touchableView.getDrawingCache());
    // The cache is destroyed but drawing-cache mode remains enabled on the view after this call.
    this.touchableView.destroyDrawingCache();
    return bitmap;
  }

  /**
   * Sets the one currentBitmap object on every cell, then applies fixed alpha values to a subset.
   * It runs from onCreate, after a flip and after a successful erase, and it is safe to repeat
   * because it sets absolute values rather than changing them step by step.
   */
  public void refreshCellBitmaps()
  {
    this.cellAa.setImageBitmap(currentBitmap);
    this.cellAb.setImageBitmap(currentBitmap);
    this.cellAc.setImageBitmap(currentBitmap);
    this.cellAd.setImageBitmap(currentBitmap);
    this.cellAe.setImageBitmap(currentBitmap);
    this.cellAf.setImageBitmap(currentBitmap);
    this.cellBa.setImageBitmap(currentBitmap);
    this.cellBb.setImageBitmap(currentBitmap);
    this.cellBc.setImageBitmap(currentBitmap);
    this.cellBd.setImageBitmap(currentBitmap);
    this.cellBe.setImageBitmap(currentBitmap);
    this.cellBf.setImageBitmap(currentBitmap);
    this.cellCa.setImageBitmap(currentBitmap);
    this.cellCb.setImageBitmap(currentBitmap);
    this.cellCc.setImageBitmap(currentBitmap);
    this.cellCd.setImageBitmap(currentBitmap);
    this.cellCe.setImageBitmap(currentBitmap);
    this.cellDa.setImageBitmap(currentBitmap);
    this.cellDb.setImageBitmap(currentBitmap);
    this.cellDc.setImageBitmap(currentBitmap);
    this.cellDd.setImageBitmap(currentBitmap);
    this.cellDe.setImageBitmap(currentBitmap);
    this.cellEa.setImageBitmap(currentBitmap);
    this.cellEb.setImageBitmap(currentBitmap);
    this.cellEc.setImageBitmap(currentBitmap);
    this.cellEd.setImageBitmap(currentBitmap);
    this.cellEe.setImageBitmap(currentBitmap);
    this.cellEf.setImageBitmap(currentBitmap);
    this.cellEg.setImageBitmap(currentBitmap);
    this.cellEh.setImageBitmap(currentBitmap);
    this.cellEi.setImageBitmap(currentBitmap);
    this.cellEi.setImageBitmap(currentBitmap);
    this.cellFa.setImageBitmap(currentBitmap);
    this.cellFb.setImageBitmap(currentBitmap);
    this.cellFc.setImageBitmap(currentBitmap);
    this.cellGa.setImageBitmap(currentBitmap);
    this.cellGb.setImageBitmap(currentBitmap);
    this.cellGc.setImageBitmap(currentBitmap);
    this.cellHa.setImageBitmap(currentBitmap);
    this.cellHb.setImageBitmap(currentBitmap);
    this.cellHc.setImageBitmap(currentBitmap);
    this.cellHd.setImageBitmap(currentBitmap);
    this.cellHe.setImageBitmap(currentBitmap);
    this.cellHf.setImageBitmap(currentBitmap);
    this.cellHg.setImageBitmap(currentBitmap);
    this.cellHh.setImageBitmap(currentBitmap);
    this.cellHi.setImageBitmap(currentBitmap);
    this.cellHi.setImageBitmap(currentBitmap);
    this.cellIa.setImageBitmap(currentBitmap);
    this.cellIb.setImageBitmap(currentBitmap);
    this.cellIc.setImageBitmap(currentBitmap);
    this.cellId.setImageBitmap(currentBitmap);
    this.cellIe.setImageBitmap(currentBitmap);
    this.cellIf.setImageBitmap(currentBitmap);
    this.cellJa.setImageBitmap(currentBitmap);
    this.cellJb.setImageBitmap(currentBitmap);
    this.cellJc.setImageBitmap(currentBitmap);
    this.cellJd.setImageBitmap(currentBitmap);
    this.cellJe.setImageBitmap(currentBitmap);
    this.cellJf.setImageBitmap(currentBitmap);
    this.cellKa.setImageBitmap(currentBitmap);
    this.cellKb.setImageBitmap(currentBitmap);
    this.cellKc.setImageBitmap(currentBitmap);
    this.cellKd.setImageBitmap(currentBitmap);
    this.cellKe.setImageBitmap(currentBitmap);
    this.cellKf.setImageBitmap(currentBitmap);
    this.cellKg.setImageBitmap(currentBitmap);
    this.cellKh.setImageBitmap(currentBitmap);
    this.cellKi.setImageBitmap(currentBitmap);
    this.cellLa.setImageBitmap(currentBitmap);
    this.cellLb.setImageBitmap(currentBitmap);
    this.cellLc.setImageBitmap(currentBitmap);
    this.cellLd.setImageBitmap(currentBitmap);
    this.cellLe.setImageBitmap(currentBitmap);
    this.cellLf.setImageBitmap(currentBitmap);
    this.cellLg.setImageBitmap(currentBitmap);
    this.cellLh.setImageBitmap(currentBitmap);
    this.cellLi.setImageBitmap(currentBitmap);
    // The int setAlpha on ImageView takes 0 to 255. So 220 is about 86 percent opaque, 210 about
    // 82, 180 about 71, 167 about 65, 127 about half and 100 about 39 percent. Cells not listed
    // here get no alpha from this method.
    this.cellAc.setAlpha(210);
    this.cellAd.setAlpha(167);
    this.cellAe.setAlpha(127);
    this.cellAf.setAlpha(100);
    this.cellBc.setAlpha(210);
    this.cellBd.setAlpha(167);
    this.cellBe.setAlpha(127);
    this.cellBf.setAlpha(127);
    this.cellCc.setAlpha(210);
    this.cellCd.setAlpha(127);
    this.cellCe.setAlpha(100);
    this.cellDc.setAlpha(210);
    this.cellDd.setAlpha(127);
    this.cellDe.setAlpha(100);
    this.cellEa.setAlpha(127);
    this.cellEb.setAlpha(180);
    this.cellEc.setAlpha(180);
    this.cellEd.setAlpha(210);
    this.cellEe.setAlpha(210);
    this.cellHd.setAlpha(220);
    this.cellHe.setAlpha(220);
    this.cellHf.setAlpha(180);
    this.cellHg.setAlpha(180);
    this.cellHh.setAlpha(127);
    this.cellHi.setAlpha(127);
  }

  /**
   * Reacts only to the erase request code. Other request codes go only to super. Result codes
   * other than OK and CANCELED change nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // 302 must stay equal to the request code that onClick passes to startActivityForResult when
    // it opens Beach_EraseImg_Screen.
    if (requestCode == 302)
    {
      // The edited bitmap is taken from the erase screen's static field and
      // pushed into every cell.
      if (RESULT_OK == resultCode)
      {
        currentBitmap = Beach_EraseImg_Screen.currentBitmap;
        // The cells are refreshed after the new bitmap has been assigned, so they show the erased
        // version.
        refreshCellBitmaps();
        erasePending = false;
      }
      else if (resultCode == RESULT_CANCELED)
      {
        // On cancel the current bitmap and cells stay as they were, and only the flag is cleared.
        erasePending = false;
      }
    }
  }

  /**
   * Back works in two steps. If the picker is open, it is closed and the mirror button is reset,
   * and the activity stays. Otherwise the shared statics are cleared and the activity finishes
   * with RESULT_CANCELED. The close branch repeats the mirror button's close logic in onClick, so
   * the two must change together.
   */
  @Override
  public void onBackPressed()
  {
    if (this.framesScroll.getVisibility() == View.VISIBLE)
    {
      this.mirrorButton.setImageResource(R.drawable.mirror_normal);
      this.mirrorButton.setBackgroundColor(Color.TRANSPARENT);
      // GONE means the picker takes no layout space once closed.
      this.framesScroll.setVisibility(View.GONE);
    }
    else
    {
      // Clears the shared statics before finishing, so a later screen does not see this screen's
      // bitmap.
      currentBitmap = null;
      erasePending = false;
      // An empty Intent is sent, so the caller gets only the CANCELED code and no extras.
      setResult(RESULT_CANCELED, new Intent());
      finish();
    }
  }

  /**
   * Dispatches the six toolbar buttons that onCreate registers, telling them apart by view id. Any
   * other id falls through to default and does nothing.
   */
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    // Goes through onBackPressed, so the on-screen back button has the same two-step behavior as
    // the system back key.
    case R.id.btnechoback:
      onBackPressed();
      break;
    // Both statics are reset before the capture. The capture reads only touchableView, not
    // currentBitmap, so clearing it first does not change what is exported.
    case R.id.btnechomirrordone:
      currentBitmap = null;
      erasePending = false;
      // The whole touchableView is captured, then cropped to the bounding box of its nonzero
      // pixels. This leaves the exported bitmap without empty margins around the collage.
      currentBitmap = cropToContent(captureLayoutBitmap());
      // The result travels only through the static currentBitmap, since the returned Intent
      // carries no data.
      setResult(RESULT_OK, new Intent());
      finish();
      break;
    case R.id.btnmirerase:
      Intent intent = new Intent(this, Beach_EraseImg_Screen.class);
      // Set before the launch, so the flag is already true while the erase screen is running.
      erasePending = true;
      startActivityForResult(intent, 302);
      break;
    // The open and close logic matches onBackPressed. The early return in the close branch has the
    // same effect as break, because nothing follows the switch.
    case R.id.btnmirror:
      if (this.framesScroll.getVisibility() == View.VISIBLE)
      {
        this.mirrorButton.setImageResource(R.drawable.mirror_normal);
        this.mirrorButton.setBackgroundColor(Color.TRANSPARENT);
        this.framesScroll.setVisibility(View.GONE);
        return;
      }
      this.mirrorButton.setImageResource(R.drawable.mirror_press);
      this.mirrorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
      this.framesScroll.setVisibility(View.VISIBLE);
      break;
    // On the first press movableEnabled becomes true, a fresh listener goes on every cell and the
    // button is highlighted. The next press removes them all and resets the button. touchableView
    // gets no listener in either branch.
    case R.id.btnmovableimg:
      if (!this.movableEnabled)
      {
        this.movableEnabled = true;
        attachTouchListeners();
        this.touchableView.setOnTouchListener(null);
        this.lockButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
        this.lockButton.setImageResource(R.drawable.lock_press);
        break;
      }
      this.movableEnabled = false;
      removeTouchListeners();
      this.touchableView.setOnTouchListener(null);
      this.lockButton.setBackgroundColor(Color.TRANSPARENT);
      this.lockButton.setImageResource(R.drawable.lock_normal);
      break;
    // Needs a non-null currentBitmap, which here comes from Beach_FreeHandCut_Screen.resultBitmap
    // in onCreate or from the erase screen. Each press mirrors the current image again, so a
    // second press restores the original orientation.
    case R.id.flip:
      currentBitmap = flipBitmap(currentBitmap);
      refreshCellBitmaps();
      break;
    default:
      break;
    }
  }

  /**
   * The order matters. The activity layout must be set before mirrorView and the two activity
   * buttons are looked up. All cells must be bound before refreshCellBitmaps. The inflated tree is
   * added to mirrorView only once it is fully populated.
   */
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.beach_echoimg_screen);
    // The earlier screen must have set resultBitmap before this activity starts. Otherwise the
    // cells receive null and a flip press fails.
    currentBitmap = Beach_FreeHandCut_Screen.resultBitmap;
    this.mirrorView = (Beach_EchoMirrorView)findViewById(R.id.tagLayout);
    // The tree is inflated with no parent, so it stays detached until addView at the end of
    // onCreate. Lookups through view.findViewById work on it in the meantime.
    View view = getLayoutInflater().inflate(R.layout.beach_echocreateview, null, false);
    this.touchableView = (RelativeLayout)view.findViewById(R.id.touchable_view);
    // BitmapHolder.bitmap receives the starting bitmap reference only. Later flips and erases
    // replace currentBitmap but do not update this field anywhere in this class.
    BitmapHolder.bitmap = currentBitmap;
    this.mainLayout = (RelativeLayout)view.findViewById(R.id.main);
    // The dialog appears each time onCreate runs, and it is shown before any of the content views
    // below are bound.
    showInstructionDialog();
    this.framesScroll = (HorizontalScrollView)view.findViewById(R.id.Frames_Scroll);
    this.rootLayout = (RelativeLayout)view.findViewById(R.id.rootRelative);
    this.effect1Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe1);
    this.effect2Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe2);
    this.effect3Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe3);
    this.effect4Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe4);
    this.effect5Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe5);
    this.effect6Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe6);
    this.effect7Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe7);
    this.effect8Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe8);
    this.effect9Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe9);
    this.effect10Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe10);
    this.effect11Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe11);
    this.effect12Layout = (RelativeLayout)view.findViewById(R.id.relmirrorEffe12);
    this.frame1Image = (ImageView)view.findViewById(R.id.frame1);
    this.frame2Image = (ImageView)view.findViewById(R.id.frame2);
    this.frame3Image = (ImageView)view.findViewById(R.id.frame3);
    this.frame4Image = (ImageView)view.findViewById(R.id.frame4);
    this.frame5Image = (ImageView)view.findViewById(R.id.frame5);
    this.frame6Image = (ImageView)view.findViewById(R.id.frame6);
    this.frame7Image = (ImageView)view.findViewById(R.id.frame7);
    this.frame8Image = (ImageView)view.findViewById(R.id.frame8);
    this.frame9Image = (ImageView)view.findViewById(R.id.frame9);
    this.frame10Image = (ImageView)view.findViewById(R.id.frame10);
    this.frame11Image = (ImageView)view.findViewById(R.id.frame11);
    this.frame12Image = (ImageView)view.findViewById(R.id.frame12);
    this.mirrorButton = (ImageView)view.findViewById(R.id.btnmirror);
    this.flipButton = (ImageView)view.findViewById(R.id.flip);
    this.eraseButton = (ImageView)view.findViewById(R.id.btnmirerase);
    // Looked up in the activity layout rather than in the inflated tree, unlike the other toolbar
    // buttons.
    this.doneButton = (ImageView)findViewById(R.id.btnechomirrordone);
    this.backButton = (ImageView)findViewById(R.id.btnechoback);
    this.lockButton = (ImageView)view.findViewById(R.id.btnmovableimg);
    // The initial visibility shows effect1Layout. The thumbnails keep whatever drawables the
    // layout defines until the first tap.
    this.effect1Layout.setVisibility(View.VISIBLE);
    this.effect2Layout.setVisibility(View.INVISIBLE);
    this.effect3Layout.setVisibility(View.INVISIBLE);
    this.effect4Layout.setVisibility(View.INVISIBLE);
    this.effect5Layout.setVisibility(View.INVISIBLE);
    this.effect6Layout.setVisibility(View.INVISIBLE);
    this.effect7Layout.setVisibility(View.INVISIBLE);
    this.effect8Layout.setVisibility(View.INVISIBLE);
    this.effect9Layout.setVisibility(View.INVISIBLE);
    this.effect10Layout.setVisibility(View.INVISIBLE);
    this.effect11Layout.setVisibility(View.INVISIBLE);
    this.effect12Layout.setVisibility(View.INVISIBLE);
    this.cellAa = (ImageView)view.findViewById(R.id.imageAa);
    this.cellAb = (ImageView)view.findViewById(R.id.imageAb);
    this.cellAc = (ImageView)view.findViewById(R.id.imageAc);
    this.cellAd = (ImageView)view.findViewById(R.id.imageAd);
    this.cellAe = (ImageView)view.findViewById(R.id.imageAe);
    this.cellAf = (ImageView)view.findViewById(R.id.imageAf);
    this.cellBa = (ImageView)view.findViewById(R.id.imageBa);
    this.cellBb = (ImageView)view.findViewById(R.id.imageBb);
    this.cellBc = (ImageView)view.findViewById(R.id.imageBc);
    this.cellBd = (ImageView)view.findViewById(R.id.imageBd);
    this.cellBe = (ImageView)view.findViewById(R.id.imageBe);
    this.cellBf = (ImageView)view.findViewById(R.id.imageBf);
    this.cellCa = (ImageView)view.findViewById(R.id.imageCa);
    this.cellCb = (ImageView)view.findViewById(R.id.imageCb);
    this.cellCc = (ImageView)view.findViewById(R.id.imageCc);
    this.cellCd = (ImageView)view.findViewById(R.id.imageCd);
    this.cellCe = (ImageView)view.findViewById(R.id.imageCe);
    this.cellDa = (ImageView)view.findViewById(R.id.imageDa);
    this.cellDb = (ImageView)view.findViewById(R.id.imageDb);
    this.cellDc = (ImageView)view.findViewById(R.id.imageDc);
    this.cellDd = (ImageView)view.findViewById(R.id.imageDd);
    this.cellDe = (ImageView)view.findViewById(R.id.imageDe);
    this.cellEa = (ImageView)view.findViewById(R.id.imageEa);
    this.cellEb = (ImageView)view.findViewById(R.id.imageEb);
    this.cellEc = (ImageView)view.findViewById(R.id.imageEc);
    this.cellEd = (ImageView)view.findViewById(R.id.imageEd);
    this.cellEe = (ImageView)view.findViewById(R.id.imageEe);
    this.cellEf = (ImageView)view.findViewById(R.id.imageEf);
    this.cellEg = (ImageView)view.findViewById(R.id.imageEg);
    this.cellEh = (ImageView)view.findViewById(R.id.imageEh);
    this.cellEi = (ImageView)view.findViewById(R.id.imageEi);
    this.cellFa = (ImageView)view.findViewById(R.id.imageFa);
    this.cellFb = (ImageView)view.findViewById(R.id.imageFb);
    this.cellFc = (ImageView)view.findViewById(R.id.imageFc);
    this.cellGa = (ImageView)view.findViewById(R.id.imageGa);
    this.cellGb = (ImageView)view.findViewById(R.id.imageGb);
    this.cellGc = (ImageView)view.findViewById(R.id.imageGc);
    this.cellHa = (ImageView)view.findViewById(R.id.imageHa);
    this.cellHb = (ImageView)view.findViewById(R.id.imageHb);
    this.cellHc = (ImageView)view.findViewById(R.id.imageHc);
    this.cellHd = (ImageView)view.findViewById(R.id.imageHd);
    this.cellHe = (ImageView)view.findViewById(R.id.imageHe);
    this.cellHf = (ImageView)view.findViewById(R.id.imageHf);
    this.cellHg = (ImageView)view.findViewById(R.id.imageHg);
    this.cellHh = (ImageView)view.findViewById(R.id.imageHh);
    this.cellHi = (ImageView)view.findViewById(R.id.imageHi);
    this.cellIa = (ImageView)view.findViewById(R.id.imageIa);
    this.cellIb = (ImageView)view.findViewById(R.id.imageIb);
    this.cellIc = (ImageView)view.findViewById(R.id.imageIc);
    this.cellId = (ImageView)view.findViewById(R.id.imageId);
    this.cellIe = (ImageView)view.findViewById(R.id.imageIe);
    this.cellIf = (ImageView)view.findViewById(R.id.imageIf);
    this.cellJa = (ImageView)view.findViewById(R.id.imageJa);
    this.cellJb = (ImageView)view.findViewById(R.id.imageJb);
    this.cellJc = (ImageView)view.findViewById(R.id.imageJc);
    this.cellJd = (ImageView)view.findViewById(R.id.imageJd);
    this.cellJe = (ImageView)view.findViewById(R.id.imageJe);
    this.cellJf = (ImageView)view.findViewById(R.id.imageJf);
    this.cellKa = (ImageView)view.findViewById(R.id.imageKa);
    this.cellKb = (ImageView)view.findViewById(R.id.imageKb);
    this.cellKc = (ImageView)view.findViewById(R.id.imageKc);
    this.cellKd = (ImageView)view.findViewById(R.id.imageKd);
    this.cellKe = (ImageView)view.findViewById(R.id.imageKe);
    this.cellKf = (ImageView)view.findViewById(R.id.imageKf);
    this.cellKg = (ImageView)view.findViewById(R.id.imageKg);
    this.cellKh = (ImageView)view.findViewById(R.id.imageKh);
    this.cellKi = (ImageView)view.findViewById(R.id.imageKi);
    this.cellLa = (ImageView)view.findViewById(R.id.imageLa);
    this.cellLb = (ImageView)view.findViewById(R.id.imageLb);
    this.cellLc = (ImageView)view.findViewById(R.id.imageLc);
    this.cellLd = (ImageView)view.findViewById(R.id.imageLd);
    this.cellLe = (ImageView)view.findViewById(R.id.imageLe);
    this.cellLf = (ImageView)view.findViewById(R.id.imageLf);
    this.cellLg = (ImageView)view.findViewById(R.id.imageLg);
    this.cellLh = (ImageView)view.findViewById(R.id.imageLh);
    this.cellLi = (ImageView)view.findViewById(R.id.imageLi);
    this.centerImage1 = (ImageView)view.findViewById(R.id.somecenter1);
    this.centerImage2 = (ImageView)view.findViewById(R.id.somecenter2);
    this.centerImage3 = (ImageView)view.findViewById(R.id.somecenter3);
    this.centerImage4 = (ImageView)view.findViewById(R.id.somecenter4);
    this.centerImage5 = (ImageView)view.findViewById(R.id.somecenter5);
    // Must follow the binding of every cell, since it dereferences each cell field.
    refreshCellBitmaps();
    this.mirrorView.addView(view);
    // Only these six buttons are registered with this activity as listener. The thumbnails are
    // routed to OnClickmirror, not through onClick.
    this.mirrorButton.setOnClickListener(this);
    this.flipButton.setOnClickListener(this);
    this.eraseButton.setOnClickListener(this);
    this.doneButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    this.lockButton.setOnClickListener(this);
  }
}
