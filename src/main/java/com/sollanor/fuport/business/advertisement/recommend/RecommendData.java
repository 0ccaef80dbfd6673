/*
 * Carries one recommendation's settings between screens as a Parcelable: media type and background
 * path, sound and display modes, timing, size, and an optional RecommendAction with the play
 * button's deeplink, size and position ratios. Each writeToParcel and its parcel constructor move
 * fields in the same order, since a Parcel is read back purely by position.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecommendData implements Parcelable {
    /**
     * Lets Android rebuild instances from a Parcel and create typed arrays of them.
     */
    public static final Creator<RecommendData> CREATOR = new Creator() {
        public final RecommendData[] newArray(int i) {
            return new RecommendData[i];
        }

        public final RecommendData createFromParcel(Parcel parcel) {
            return new RecommendData(parcel);
        }
    };
    /**
     * May be null; RecommendActivity then only logs on a play click and skips the cancel report.
     */
    public RecommendAction action;
    public String imagePath;
    /**
     * RecommendActivity plays the background as a video when this is 1 and otherwise shows it as
     * an image.
     */
    public int mediaType;
    int width;
    int height;
    int duration;
    String name;
    /**
     * Read by RecommendActivity for video: 2 starts muted and 3 starts with sound.
     */
    int soundMode;
    int displayMode;
    long startTime;
    long endTime;

    public static class RecommendAction implements Parcelable {
        public static final Creator<RecommendAction> CREATOR = new Creator() {
            public final RecommendAction[] newArray(int i) {
                return new RecommendAction[i];
            }

            public final RecommendAction createFromParcel(Parcel parcel) {
                return new RecommendAction(parcel);
            }
        };
        int actionType;
        public String title;
        /**
         * Opened by RecommendActivity when the play button is clicked, and reported as
         * deeplink_path.
         */
        public String deeplinkPath;
        /**
         * Halved and treated as dp when RecommendActivity sizes the play button.
         */
        int width;
        int height;
        /**
         * Fractions of the screen space left beside and below the button, used as its left and
         * bottom margins.
         */
        float xRatio;
        float yRatio;

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.actionType);
            parcel.writeString(this.title);
            parcel.writeString(this.deeplinkPath);
            parcel.writeInt(this.width);
            parcel.writeInt(this.height);
            parcel.writeFloat(this.xRatio);
            parcel.writeFloat(this.yRatio);
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them.
         */
        protected RecommendAction(Parcel parcel) {
            this.actionType = parcel.readInt();
            this.title = parcel.readString();
            this.deeplinkPath = parcel.readString();
            this.width = parcel.readInt();
            this.height = parcel.readInt();
            this.xRatio = parcel.readFloat();
            this.yRatio = parcel.readFloat();
        }

        public RecommendAction() {
        }
    }

    public RecommendData() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeInt(this.mediaType);
        parcel.writeString(this.imagePath);
        parcel.writeInt(this.soundMode);
        parcel.writeInt(this.displayMode);
        parcel.writeInt(this.duration);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        // writeParcelable records the class name, so the matching read needs RecommendAction's
        // class loader; a null action comes back as null.
        parcel.writeParcelable(this.action, i);
    }

    /**
     * Reads in the same order as writeToParcel, so a field added to one side must be added at the
     * same position on the other.
     */
    protected RecommendData(Parcel parcel) {
        this.name = parcel.readString();
        this.mediaType = parcel.readInt();
        this.imagePath = parcel.readString();
        this.soundMode = parcel.readInt();
        this.displayMode = parcel.readInt();
        this.duration = parcel.readInt();
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.action = (RecommendAction) parcel.readParcelable(RecommendAction.class.getClassLoader());
    }


}
