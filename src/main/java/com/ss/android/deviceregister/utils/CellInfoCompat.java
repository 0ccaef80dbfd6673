/*
 * Builds a JSON array that describes the cells the device reports. A static initializer picks one
 * strategy by SDK level. MImpl, on Android M and later, reads getAllCellInfo through the guarded
 * wrappers. BaseImpl, on older versions, reads the neighboring-cell list. Both return null for a
 * null context and an empty array when the platform gives no list. Otherwise they return one JSON
 * object per distinct cell and skip elements that fail to read. getCellInformation only hands the
 * call to the chosen instance.
 */
package com.ss.android.deviceregister.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CellInfoCompat {
  /**
   * Set once in the static block and never reassigned, so every call uses the implementation
   * chosen when the class was first initialized.
   */
  private static CellInfoCompat.BaseImpl IMPL;

  public static JSONArray getCellInformation(Context context) {
    return IMPL.getCellInformation(context);
  }

  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      IMPL = new CellInfoCompat.MImpl();
    } else {
      IMPL = new CellInfoCompat.BaseImpl();
    }
  }

  static class BaseImpl {
    private BaseImpl() {}

    public JSONArray getCellInformation(Context context){
      if (context == null) {
        return null;
      } else {
        // Goes through the application context. The literal "phone" is the value of
        // Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
        JSONArray cellInfo = new JSONArray();
        List cellInfos = telephonyManager.getNeighboringCellInfo();
        // Holds the cell ids already emitted. getCid returns an int, which is boxed to Integer, so
        // contains compares by value and the first entry for each id wins: ids 5, 5, 7 produce two
        // objects.
        ArrayList ids = new ArrayList();
        if (cellInfos != null) {
          for (int i = 0; i < cellInfos.size(); ++i) {
            try {
              NeighboringCellInfo info = (NeighboringCellInfo) cellInfos.get(i);

              if (!ids.contains(info.getCid())) {
                JSONObject object = new JSONObject();
                object.put("cellId", info.getCid());
                object.put("lac", info.getLac());
                object.put("rssi", info.getRssi());
                object.put("psc", info.getPsc());
                object.put("networktype", info.getNetworkType());
                ids.add(info.getCid());
                cellInfo.put(object);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        return cellInfo;
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  static class MImpl extends BaseImpl {
    private MImpl() {
      super();
    }

    @Override
    public JSONArray getCellInformation(Context context) {
      if (context == null) {
        return null;
      } else {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
        JSONArray cellInfo = new JSONArray();
        // The wrapper's agreement check sits outside the per-element try, so if it throws, the
        // exception leaves this method and no array is returned.
        List cellInfos = CellInfoCompat$MImpl$_lancet.com_lemon_faceu_SensitiveUserInfoMonitor_getAllCellInfo(telephonyManager);
        // Deduplication here passes the CellIdentity objects themselves to contains, so it uses
        // their equals, rather than a single numeric id as BaseImpl does.
        ArrayList<Object> ids = new ArrayList<>();
        if (cellInfos == null) {
          return cellInfo;
        }

        for (int i = 0; i < cellInfos.size(); ++i) {
          try {
            // A CellInfo of any subclass other than the four handled below matches no branch and
            // adds nothing to the array.
            CellInfo info = (CellInfo) cellInfos.get(i);
            JSONObject object;
            // Each radio type writes its own keys. GSM and WCDMA give cellId and lac, and WCDMA
            // adds psc. LTE puts its cell identity under cellId and gives tac instead of lac. CDMA
            // gives nid, sid and bid with no cellId. All four include dbm.
            if (info instanceof CellInfoGsm) {
              CellSignalStrengthGsm cellSignalStrength = ((CellInfoGsm) info).getCellSignalStrength();
              CellIdentityGsm cell = ((CellInfoGsm) info).getCellIdentity();

              if (!ids.contains(cell)) {
                object = new JSONObject();
                object.put("cellId", cell.getCid());
                object.put("lac", cell.getLac());
                object.put("dbm", cellSignalStrength.getDbm());
                object.put("mcc", cell.getMcc());
                object.put("mnc", cell.getMnc());
                cellInfo.put(object);
                ids.add(cell);
              }
            } else if (info instanceof CellInfoLte) {
              CellSignalStrengthLte lteSignalStrength = ((CellInfoLte) info).getCellSignalStrength();
              CellIdentityLte lteCell = ((CellInfoLte) info).getCellIdentity();

              if (!ids.contains(lteCell)) {
                object = new JSONObject();
                object.put("cellId", lteCell.getCi());
                // Only the tracking area code is read through the guarded wrapper; getCi and the
                // other getters are called directly.
                object.put("tac", CellInfoCompat$MImpl$_lancet.com_lemon_faceu_SensitiveUserInfoMonitor_getTac(lteCell));
                object.put("dbm", lteSignalStrength.getDbm());
                object.put("mcc", lteCell.getMcc());
                object.put("mnc", lteCell.getMnc());
                cellInfo.put(object);
                ids.add(lteCell);
              }
            } else if (info instanceof CellInfoWcdma) {
              CellSignalStrengthWcdma wcdmaSignalStrength = ((CellInfoWcdma) info).getCellSignalStrength();
              CellIdentityWcdma wcdmaCell = ((CellInfoWcdma) info).getCellIdentity();

              if (!ids.contains(wcdmaCell)) {
                object = new JSONObject();
                object.put("cellId", wcdmaCell.getCid());
                object.put("lac", wcdmaCell.getLac());
                object.put("dbm", wcdmaSignalStrength.getDbm());
                object.put("psc", wcdmaCell.getPsc());
                object.put("mcc", wcdmaCell.getMcc());
                object.put("mnc", wcdmaCell.getMnc());
                cellInfo.put(object);
                ids.add(wcdmaCell);
              }
            } else if (info instanceof CellInfoCdma) {
              CellSignalStrengthCdma cdmaSignalStrength = ((CellInfoCdma) info).getCellSignalStrength();
              CellIdentityCdma cdmaCell = ((CellInfoCdma) info).getCellIdentity();

              if (!ids.contains(cdmaCell)) {
                object = new JSONObject();
                object.put("nid", cdmaCell.getNetworkId());
                object.put("sid", cdmaCell.getSystemId());
                object.put("bid", cdmaCell.getBasestationId());
                object.put("dbm", cdmaSignalStrength.getDbm());
                cellInfo.put(object);
                ids.add(cdmaCell);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return cellInfo;
      }
    }
  }
}
