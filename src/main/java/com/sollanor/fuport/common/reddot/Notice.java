/*
 * Holds one red-dot badge: a string key, a count, a show flag and a dotFirst mark. A notice with
 * child keys acts as a group: its count is the sum of its children's counts, and it shows a dot
 * when any child does, with each child looked up through RedDotManager.getNotice, which creates
 * missing children with a count of 0. For a group, the stored number and flag are ignored and
 * setShowRedDot has no effect.
 */
package com.sollanor.fuport.common.reddot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Notice implements Serializable{
    public final static String KEY_CAMERA_SETTING = "KEY_CAMERA_SETTING";  //相机设置更多
    public final static String KEY_SETTING_VERSION_UPDATE = "KEY_SETTING_VERSION_UPDATE";  //设置版本更新
    public final static String KEY_SETTING_WATER_MASK = "KEY_SETTING_WATER_MASK";  //去除点关闭小红点
    public final static String KEY_SETTING_BIND_PHONE = "KEY_SETTING_BIND_PHONE";  //设置绑定手机号
    public final static String KEY_NEW_FRIEND= "KEY_NEW_FRIEND";  //新粉丝

    private String key;
    // 数量
    private int number;
    // 显示红点
    private boolean showRedDot;

    /**
     * Only ever set to true, by dotFirst, which returns this so calls can be chained.
     */
    private boolean dotFirst = false;

    public Notice(){}

    public Notice dotFirst() {
        dotFirst = true;
        return this;
    }

    public boolean isDotFirst(){
        return dotFirst;
    }

    public boolean isShowRedDot() {
        // 有子元素
        if (!childKeys.isEmpty()){
            boolean show = false;
            for (String childKey : childKeys){
                // Once one child shows, the || skips looking up the remaining children, though the
                // loop still runs to the end.
                if(show || RedDotManager.getNotice(childKey).isShowRedDot()){
                    show = true;
                }
            }
            return show;
        }
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        // Ignored for groups, whose flag is always derived from their children.
        if (childKeys.isEmpty()) {
            this.showRedDot = showRedDot;
        }

    }

    public Notice(String key, int number, boolean showRedDot){
        this.key = key;
        this.number = number;
        this.showRedDot = showRedDot;
    }

    /**
     * Starts with the dot hidden.
     */
    public Notice(String key,int number){
        this(key,number,false);
    }

    /**
     * getChildKeys returns this list itself, not a copy, so callers can change the group.
     */
    private List<String> childKeys = new ArrayList<>();

    public List<String> getChildKeys(){
        return childKeys;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNumber() {
        // 有子元素
        if (!childKeys.isEmpty()){
            int childNumber = 0;
            for (String childKey : childKeys){
                // A group of children with counts 2 and 3 reports 5, whatever its own number is.
                childNumber += RedDotManager.getNotice(childKey).getNumber();
            }
            return childNumber;
        }
        return number;
    }

    public Notice setNumber(int number) {
        this.number = number;
        return this;
    }

    public Notice addChild(String ... keys){
        for (String key : keys){
            // Duplicate keys are skipped and insertion order is kept.
            if (!childKeys.contains(key)) {
                childKeys.add(key);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Prints the stored fields, not the totals derived from the children.
        return "Notice{" +
                "key='" + key + '\'' +
                ", number=" + number +
                ", showRedDot=" + showRedDot +
                '}';
    }
}
