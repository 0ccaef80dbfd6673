/*
 * Hands a list of download listeners to the network cache's strategy so it updates effects for
 * them. RequestDiskFilterStructCommand queues it when a refresh is due or disk initialization
 * fails; onResult must bind the FilterNetworkCache first.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.DownloadListener;
import com.sollanor.fuport.filter.data.data.FilterNetworkCache;
import com.sollanor.fuport.filter.data.data.strategy.OriginNetworkStrategy;

import java.util.List;

public final class SetListenersCommand implements DataTask<Object>, DataCallback<FilterNetworkCache> {
   private FilterNetworkCache filterContext;
   private List<DownloadListener> listeners;

   @Override
   public final void onResult(FilterNetworkCache context) {
      this.filterContext = context;
   }

   @Override
   public Object execute() {
      this.checkInitialized();
      return null;
   }

   public SetListenersCommand(List<DownloadListener> listeners) {
      this.listeners = listeners;
   }

   private void checkInitialized() {
      FilterNetworkCache context = this.filterContext;
      List<DownloadListener> listeners = this.listeners;
      // The strategy is created once, from the cache's own listeners, and reused by later runs;
      // the listeners given to this command go only to updateEffects.
      if(context.listener == null) {
         context.listener = new OriginNetworkStrategy(context.listeners);
      }

      context.listener.updateEffects(listeners);
   }
}
