/*
 * Keeps per-filter strength levels, looked up either by a makeup name derived from the filter's
 * type or by the filter id. When GlobalConfig.primaryMode is set, values live in the
 * filter_strength_dictionary SharedPreferences; otherwise reads use the in-memory localStrengths
 * map. A caller sets filterRef to the active FilterConfig, after which changeLevel and
 * saveStrength apply levels to it and saveStrength also records them. The lazily built singleton
 * also moves stored values to name keys when the app reports an upgrade from an older version
 * code.
 */
package com.sollanor.fuport.common.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class FilterStrengthManager {

	private static final Object LOCK = new Object();
    private static FilterStrengthManager _inst = null;

	/**
	 * Types missing from idToName have no name, and their strengths are kept under the filter id
	 * instead.
	 */
	private static HashMap<Integer, String> idToName = new HashMap<Integer, String>();
	public static HashMap<String, Integer> nameToDefaultStrength = new HashMap<String, Integer>();
	static {
		nameToDefaultStrength.put("lipstick", 40);
		nameToDefaultStrength.put("blusher", 30);
		nameToDefaultStrength.put("eyebrows", 50);
		nameToDefaultStrength.put("shadow", 50);
		nameToDefaultStrength.put("eye shadow", 50);
		nameToDefaultStrength.put("eyeliner", 50);
		nameToDefaultStrength.put("hair coloring", 50);
		nameToDefaultStrength.put("contacts", 50);

		idToName.put(6, "lipstick");
		idToName.put(7, "blusher");
		idToName.put(8, "eyebrows");
		idToName.put(9, "shadow");
		idToName.put(10, "eye shadow");
		idToName.put(11, "eyeliner");
		idToName.put(12, "hair coloring");
		idToName.put(19, "contacts");
	}

	/**
	 * Every call takes the lock; the first one builds the instance from FuCore.mContext.
	 */
	public static FilterStrengthManager getInstance() {
        synchronized (LOCK) {
            if (_inst == null) {
                _inst = new FilterStrengthManager(FuCore.mContext);
            }
        }
        return _inst;
    }

    public SharedPreferences mSharedPreferences = null;
	public WeakReference<FilterConfig> filterRef = null;
    public String defaultKey = "filter";
	public HashMap<String, Integer> localStrengths = new HashMap<String, Integer>();

    private FilterStrengthManager(Context context) {
        mSharedPreferences = context.getSharedPreferences("filter_strength_dictionary", Context.MODE_PRIVATE);
        // For version codes up to 255, values stored under the older numeric keys are copied onto
        // the name keys, falling back to the table default; contacts has no entry in either
        // branch.
        if (FuCore.instance.upgraded && FuCore.instance.getOldVersionCode() <= 255) {
			// move strengths stored under the old numeric keys to the name keys
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("lipstick", mSharedPreferences.getInt("42000", nameToDefaultStrength.get("lipstick")));
			editor.putInt("blusher", mSharedPreferences.getInt("40000", nameToDefaultStrength.get("blusher")));
			editor.putInt("eyebrows", mSharedPreferences.getInt("44000", nameToDefaultStrength.get("eyebrows")));
			editor.putInt("shadow", mSharedPreferences.getInt("46000", nameToDefaultStrength.get("shadow")));
			editor.putInt("eye shadow", mSharedPreferences.getInt("47000", nameToDefaultStrength.get("eye shadow")));
			editor.putInt("eyeliner", mSharedPreferences.getInt("48000", nameToDefaultStrength.get("eyeliner")));
			editor.putInt("hair coloring", mSharedPreferences.getInt("49000", nameToDefaultStrength.get("hair coloring")));
			editor.commit();
		} else if (FuCore.instance.upgraded && FuCore.instance.getOldVersionCode() <= 273) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("lipstick", mSharedPreferences.getInt("lipstick", nameToDefaultStrength.get("lipstick"))); 
			editor.putInt("blusher", mSharedPreferences.getInt("blusher", nameToDefaultStrength.get("blusher"))); 
			editor.putInt("eyebrows", mSharedPreferences.getInt("eyebrows", nameToDefaultStrength.get("eyebrows"))); 
			editor.putInt("shadow", mSharedPreferences.getInt("shadow", nameToDefaultStrength.get("shadow"))); 
			editor.putInt("eye shadow", mSharedPreferences.getInt("eye shadow", nameToDefaultStrength.get("eye shadow"))); 
			editor.putInt("eyeliner", mSharedPreferences.getInt("eyeliner", nameToDefaultStrength.get("eyeliner"))); 
			editor.putInt("hair coloring", mSharedPreferences.getInt("hair coloring", nameToDefaultStrength.get("hair coloring"))); 
			editor.commit();
		}
    }

	/**
	 * Picks the default from the type's name, else 100. For example type 7 gives blusher with
	 * default 30, then getStrengthOrDefault reads the blusher key; type 5 has no name, so the
	 * default is 100 and the filter id key is read.
	 */
	public int get(String filterId, int type) {
		String name = idToName.get(type);
		int defaultStrength = 100;

		if (!TextUtils.isEmpty(name) && nameToDefaultStrength.get(name) != null) {
			defaultStrength = nameToDefaultStrength.get(name);
			if (defaultStrength == 0) {
				defaultStrength = 100;
			}
		}

		return getStrengthOrDefault(filterId, type, defaultStrength);
	}

	/**
	 * A default of 0 is treated as 100. In primary mode a stored value wins over the default;
	 * otherwise only a localStrengths entry does, and SharedPreferences is not consulted.
	 */
	public int getStrengthOrDefault(String filterId, int type, int defaultStrength) {
		if (defaultStrength == 0) {
			defaultStrength = 100;
		}
		String name = idToName.get(type);
		int strength = defaultStrength;

		if (GlobalConfig.primaryMode) {
			if (!TextUtils.isEmpty(name)) {
				strength = mSharedPreferences.getInt(name, defaultStrength);
			} else {
				strength = mSharedPreferences.getInt(filterId, defaultStrength);
			}
		} else {
			if (!TextUtils.isEmpty(name)) {
				if (localStrengths.get(name) != null) {
					strength = localStrengths.get(name);
				}
			} else {
				if (localStrengths.get(filterId) != null) {
					strength = localStrengths.get(filterId);
				}
			}
		}

		return strength;
	}

    /**
     * Returns 200 when nothing is recorded under filterName.
     */
    public int getStrengthByName(String filterName) {
    	if (GlobalConfig.primaryMode) {
			return mSharedPreferences.getInt(filterName, 200);
		} else {
			if (localStrengths.get(filterName) != null) {
				return localStrengths.get(filterName);
			} else {
				return 200;
			}
		}
    }
    
    /**
     * Returns -1 for types without a name or table default; otherwise the recorded strength for
     * the name when present, else the table default. A zero default would also become -1, though
     * no table entry is zero.
     */
    public int getDefaultStrength(int type) {
    	String name = idToName.get(type);
    	if (TextUtils.isEmpty(name) || nameToDefaultStrength.get(name) == null) {
    		return -1;
    	} else {
    		int defaultStrength = nameToDefaultStrength.get(name);
			if (GlobalConfig.primaryMode) {
				return mSharedPreferences.getInt(String.valueOf(name), defaultStrength == 0 ? -1 : defaultStrength);
			} else {
				if (defaultStrength == 0) {
					defaultStrength = -1;
				}
				return localStrengths.get(name) == null ? defaultStrength : localStrengths.get(name);
			}
    	}
    }

	/**
	 * Only reads the table, never the recorded strengths; -1 for unknown names.
	 */
	public static int getDefaultStrengthByName(String name) {
    	if (nameToDefaultStrength.get(name) != null) {
    		int defaultStrength = nameToDefaultStrength.get(name);
			return defaultStrength == 0 ? -1 : defaultStrength;
		}
		return -1;
	}

	/**
	 * Applies a level to the live filter without recording it; does nothing if no filter is set or
	 * the weakly held filter has been collected.
	 */
	public void changeLevel(int curLevel) {
		if (filterRef == null) {
			return;
		}

		final FilterConfig fNow = filterRef.get();
		if (fNow == null) {
			return;
		}
		fNow.setStrength(curLevel);
	}

    /**
     * Applies and records the level. Named types store it under both the name and the filter id,
     * so get by type reads the name key and lookups by id also find it.
     */
    public void saveStrength(int curLevel) {
		if (filterRef == null) {
			return;
		}

        final FilterConfig fNow = filterRef.get();
        if (fNow == null) {
            return;
        }
        fNow.setStrength(curLevel);
		String filterId = fNow.getFilterId();
        int type = fNow.getType();
		String name = idToName.get(type);

		if (GlobalConfig.primaryMode) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			if (!TextUtils.isEmpty(name)) {
				editor.putInt(name, curLevel);
				editor.putInt(String.valueOf(filterId), curLevel);
			} else {
				editor.putInt(filterId, curLevel);
			}
			editor.apply();
		} else {
			if (!TextUtils.isEmpty(name)) {
				localStrengths.put(name, curLevel);
				localStrengths.put(String.valueOf(filterId), curLevel);
			} else {
				// Unnamed filters are also written to SharedPreferences in this mode; named types
				// here stay in memory only.
				localStrengths.put(filterId, curLevel);

				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(filterId, curLevel);
				editor.apply();
			}
		}
	}

}
