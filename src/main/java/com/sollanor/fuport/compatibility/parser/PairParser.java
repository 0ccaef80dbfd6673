/*
 * Parses text like "[{a=1|b=2}, {c=3}]" into the pairs (a,1), (b,2), (c,3): it drops the first and
 * last characters, splits the rest on commas, unwraps each group, splits it on '|', and then
 * splits each entry on '='.
 */
package com.sollanor.fuport.compatibility.parser;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class PairParser {

    public static List<Pair<String, String>> parsePairs(String content) {
        List list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(content) && content.length() >= 2) {
                String temp = content.trim();

                for (String args : temp.substring(1, temp.length() - 1).split(",")) {
                    String trimmed = args.trim();
                    // Groups of two characters or fewer, such as "{}", are skipped.
                    if (trimmed.length() > 2) {
                        String[] strs = trimmed.substring(1, trimmed.length() - 1).split("\\|");
                        for (String s : strs) {
                            String[] arr = s.split("=");
                            // Entries like "a=" or "a=b=c" don't split into exactly two parts, so
                            // they are dropped.
                            if (arr.length == 2) {
                                list.add(new Pair(arr[0].trim(), arr[1].trim()));
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // malformed input: return what was parsed so far
        }

        return list;
    }
}
