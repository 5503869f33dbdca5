// Stand-in for ActionBar-PullToRefresh (not served by any registry): told when a pull starts a
// refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** view: the PullToRefreshLayout that was pulled. */
    void onRefreshStarted(View view);
}
