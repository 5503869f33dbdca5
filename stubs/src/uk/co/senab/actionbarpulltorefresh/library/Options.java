// Stand-in for ActionBar-PullToRefresh (not served by any registry): how far a pull must go, as a
// fraction of the layout's height, to start a refresh (default 0.5).
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    final float refreshScrollDistance;

    private Options(float refreshScrollDistance) {
        this.refreshScrollDistance = refreshScrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private float scrollDistance = 0.5f;

        public Builder scrollDistance(float scrollDistance) {
            this.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return new Options(scrollDistance);
        }
    }
}
