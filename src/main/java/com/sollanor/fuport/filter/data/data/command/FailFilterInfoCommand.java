/*
 * Reports a failed filter-info request: it sets the data center's UI level to 3, logs the error
 * JSON, then calls onFail on each pending listener with a code chosen from the error's "ret"
 * field.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.data.DownloadListener;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

import java.util.List;

public final class FailFilterInfoCommand implements DataTask<Object> {
   private JSONObject error;
   private List<DownloadListener> pendingListeners;

   @Override
   public Object execute() {
      return this.handleError();
   }

   public FailFilterInfoCommand(JSONObject error, List<DownloadListener> listeners) {
      this.error = error;
      this.pendingListeners = listeners;
   }

   private Void handleError() {
      FilterDataCenter.getInstance().setUiLevel(3);
      Logger.i("FailGetFiterInfoCommand", "error: " + this.error);
      if(this.error != null) {
         // optInt yields 0 when "ret" is absent, so such an error takes the 1001 branch, the same
         // code a null error gets.
         int result = this.error.optInt("ret");
         if(result == 3502) {
            // Only ret 3502 records the current time under key 1014 and reports 1003; e.g. ret 500
            // reports 1001.
            SettingsStore.CameraPrefs.INSTANCE.setLong(1014, System.currentTimeMillis());
            Logger.e("FailGetFiterInfoCommand", "update fail by version error");
            this.notifyFailed(1003);
         } else {
            this.notifyFailed(1001);
            Logger.e("FailGetFiterInfoCommand", "update fail by net error");
         }
      } else {
         this.notifyFailed(1001);
         Logger.e("FailGetFiterInfoCommand", "update fail by net error");
      }

      return null;
   }

   private void notifyFailed(int code) {
      // An empty list notifies no one; listeners are called in list order.
      int size = this.pendingListeners.size();
      if(size > 0) {
         for(int i = 0; i < size; ++i) {
            this.pendingListeners.get(i).onFail(code);
         }
      }

   }
}
