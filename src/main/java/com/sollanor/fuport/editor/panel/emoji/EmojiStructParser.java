/*
 * Maps the "data" JSON of an emoji structure response onto a ParsedStruct. Every group from
 * "firsts" goes into one unnamed flavor, whose emojiGroups hold each group's id, name, two icon
 * paths and the int ids listed in "seconds". Every entry of "resources" becomes an EmojiInfo
 * paster. Parsing stops at the first JSONException and returns whatever had been filled by then.
 */
package com.sollanor.fuport.editor.panel.emoji;

import com.sollanor.fuport.common.storage.EmojiInfo;
import com.lm.components.utils.DirUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiStructParser {
    JSONObject json;

    public EmojiStructParser(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    /**
     * The constructor allocates one flavor slot and an empty paster list, so flavors is never
     * null. flavors[0] stays null if parsing fails before "firsts" is read.
     */
    public final class ParsedStruct {
        int version;
        String prefix;
        String background;
        List<EmojiInfo> pasters;
        EmojiManager.FlavorItem[] flavors;

        public ParsedStruct() {
            this.flavors = new EmojiManager.FlavorItem[1];
            this.pasters = new ArrayList<>();
        }
    }

    public final ParsedStruct parse() {
        ParsedStruct parsedStruct = new ParsedStruct();
        try {
            int i = 0;
            // If this throws, the returned struct has version 0, a null prefix and background, and
            // no groups or pasters.
            parsedStruct.version = this.json.getInt("version");
            parsedStruct.prefix = this.json.getString("url_prefix");
            parsedStruct.background = this.json.getString("background");
            JSONArray firsts = this.json.getJSONArray("firsts");
            int length = firsts.length();
            parsedStruct.flavors[0] = new EmojiManager.FlavorItem();
            parsedStruct.flavors[0].flavorKey = "";
            parsedStruct.flavors[0].flavorType = 0;
            parsedStruct.flavors[0].name = "";
            // The array length equals the number of "firsts" entries, so an empty array yields a
            // flavor with zero groups.
            parsedStruct.flavors[0].emojiGroups = new EmojiManager.EmojiGroup[length];
            while (i < length) {
                JSONObject groupJson = firsts.getJSONObject(i);
                parsedStruct.flavors[0].emojiGroups[i] = new EmojiManager.EmojiGroup();
                EmojiManager.EmojiGroup emojiGroup = parsedStruct.flavors[0].emojiGroups[i];
                // Ids are read as strings and converted through DirUtils, with 0 passed as the
                // fallback value.
                emojiGroup.groupId = DirUtils.parseIntOrDefault(groupJson.getString("id"), 0);
                emojiGroup.version = 0;
                emojiGroup.name = groupJson.getString("name");
                // "icon" becomes groupKey and "icon_selected" becomes folderName; GroupItem later
                // uses them as its normal and selected images.
                emojiGroup.groupKey = groupJson.getString("icon");
                emojiGroup.folderName = groupJson.getString("icon_selected");
                JSONArray seconds = groupJson.getJSONArray("seconds");
                int secondCount = seconds.length();
                emojiGroup.emojiIds = new int[secondCount];
                for (int j = 0; j < secondCount; j++) {
                    emojiGroup.emojiIds[j] = seconds.getInt(j);
                }
                i++;
            }
            JSONArray resources = this.json.getJSONArray("resources");
            int resourceCount = resources.length();
            for (int j = 0; j < resourceCount; j++) {
                JSONObject resourceJson = resources.getJSONObject(j);
                EmojiInfo emojiInfo = new EmojiInfo();
                // Same string-to-int conversion as group ids, again with 0 as the fallback.
                emojiInfo.setId(DirUtils.parseIntOrDefault(resourceJson.getString("id"), 0));
                // bigpic is stored as shortUrl, which PasterTabs appends to the URL prefix to load
                // the full image; smallpic is the grid thumbnail.
                emojiInfo.setShortUrl(resourceJson.getString("bigpic"));
                emojiInfo.setThumbUrl(resourceJson.getString("smallpic"));
                emojiInfo.setName(resourceJson.getString("name"));
                parsedStruct.pasters.add(emojiInfo);
            }
            return parsedStruct;
        } catch (JSONException unused) {
            return parsedStruct;
        }
    }
}
