// Stand-in for androidannotations-api 3.3.2's HasViews, replacing the jar's copy (same package):
// findViewById is declared generic so that Activity's and View's generic findViewById (API 26+)
// implement it.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
