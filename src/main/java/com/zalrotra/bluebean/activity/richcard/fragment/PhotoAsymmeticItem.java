/*
 * Holds one photo URL together with the column and row span the asymmetric grid library reads, and
 * crosses component boundaries as a Parcelable through CREATOR.
 */
package com.zalrotra.bluebean.activity.richcard.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

public class PhotoAsymmeticItem implements AsymmetricItem {

    public static final Parcelable.Creator<PhotoAsymmeticItem> CREATOR = new Creator<PhotoAsymmeticItem>() {
        @Override
        public PhotoAsymmeticItem createFromParcel(Parcel parcel) {
            return new PhotoAsymmeticItem(parcel);
        }

        @Override
        public PhotoAsymmeticItem[] newArray(int i) {
            return new PhotoAsymmeticItem[i];
        }
    };
    private int columnSpan;
    private int rowSpan;
    private String url;

    /**
     * Defaults to a single cell, one column by one row, with an empty URL.
     */
    public PhotoAsymmeticItem() {
        this(1, 1, "");
    }

    public PhotoAsymmeticItem(int columnSpan, int rowSpan,String url) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.url=url;
    }

    public PhotoAsymmeticItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public String getUrl() {

        return url;
    }

    @Override
    public String toString() {
        // Prints rows before columns, so an item two columns wide and one row high shows as "url:
        // 1x2".
        return String.format("%s: %sx%s", url,rowSpan, columnSpan);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes: columnSpan, rowSpan, then url. Changing the
     * order on one side only would swap the spans or misread the string.
     */
    private void readFromParcel(Parcel in) {
        columnSpan = in.readInt();
        rowSpan = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(columnSpan);
        parcel.writeInt(rowSpan);
        parcel.writeString(url);
    }
}
