// A stand-in for Droppy (com.shehabic.droppy:Droppy), which the build gets from no registry.
// Holds only what the app calls.
package com.shehabic.droppy;

import android.view.View;

/**
 * Told which menu item was chosen: the view of the item and the item's id.
 */
public interface DroppyClickCallbackInterface {
    void call(View v, int id);
}
