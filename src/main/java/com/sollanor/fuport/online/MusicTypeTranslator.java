/*
 * Turns a music type label into display text by matching it against a fixed set of labels and
 * loading the mapped string resource from the language module.
 */
package com.sollanor.fuport.online;

import android.content.Context;

import com.sollanor.fuport.language.R;
import com.lemon.faceu.sdk.utils.Logger;

public final class MusicTypeTranslator {

    public MusicTypeTranslator() {
    }

    /**
     * A null context returns the label unchanged, and a label outside the known set logs a warning
     * and is returned as given; a null label with a non-null context throws NullPointerException
     * from the string switch.
     */
    public static String translate(Context context, String type) {
        if (context == null) {
            return type;
        } else {
            String TAG = "LocalTranslator";
            // -1 marks "no match", so no resource is loaded for it.
            int res_id = -1;
            switch (type) {
                case "推荐":
                    res_id = R.string.str_music_recommend;
                    break;
                case "浪漫":
                    res_id = R.string.str_music_romatic;
                    break;
                case "逗趣":
                    res_id = R.string.str_music_funny;
                    break;
                case "舒缓":
                    res_id = R.string.str_music_slowly;
                    break;
                case "愉悦":
                    res_id = R.string.str_music_joyful;
                    break;
                case "动感":
                    res_id = R.string.str_music_rock;
                    break;
                case "悲伤":
                    res_id = R.string.str_music_sad;
                    break;
                case "新年":
                    res_id = R.string.str_music_newyear;
                    break;
                default:
                    Logger.w(TAG, "translate-> unknown audio type!");
            }

            return res_id == -1 ? type : context.getString(res_id);
        }
    }
}
