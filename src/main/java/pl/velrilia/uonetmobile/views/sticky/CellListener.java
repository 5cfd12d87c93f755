/*
 * Callback for clicks on section headers and on single items inside row grids.
 */
package pl.velrilia.uonetmobile.views.sticky;

import android.view.View;

public interface CellListener<T> {
    void onHeaderClick(View view, Comparable header, int position);

    void onRowClick(View view, T item, int position);
}
