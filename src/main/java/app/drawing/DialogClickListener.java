/*
 * Abstract base for dialog click listeners; subclasses supply onClick.
 */
package app.drawing;

import android.content.DialogInterface;

abstract class DialogClickListener implements DialogInterface.OnClickListener {
    DialogClickListener() {
    }
}
