// Stand-in for ActionBar-PullToRefresh (not served by any registry): sets up a
// PullToRefreshLayout with its options, pullable children and listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Chained calls gather settings for setup; from ignores the activity, which the library uses for
 * its action-bar header.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {

        private Options options = Options.create().build();
        private boolean allChildrenArePullable;
        private OnRefreshListener listener;

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            this.allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(options, allChildrenArePullable, listener);
        }
    }
}
