/*
 * Creates synchronizer instances and supplies the REST client factory, taken from RestService_
 * with the given context, that the base class uses for its network calls.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.content.Context;

import com.zalrotra.bluebean.rest.service.RestService_;

/**
 * Subclass of {@link BizcardSynchronizer} that creates the instance and binds
 * its REST service.
 */
public final class BizcardSynchronizerBean extends BizcardSynchronizer {
   private Context context2;

   private BizcardSynchronizerBean(Context context) {
      super(context);
      this.context2 = context;
      bindRestService();
   }

    /**
     * Builds a new instance on every call and caches nothing, so BizcardDeltaSynService gets a
     * fresh one in each onCreate.
     */
    public static BizcardSynchronizerBean getInstance_(Context context) {
        return new BizcardSynchronizerBean(context);
    }

   private void bindRestService() {
      this.restServices = RestService_.getInstance_(context2);
   }

   /**
    * Only restServices is rebuilt from the new context; the resolver, preferences and connectivity
    * manager set up by the base constructor keep the first context.
    */
   public void rebind(android.content.Context context) {
      this.context2 = context;
      bindRestService();
   }

}
