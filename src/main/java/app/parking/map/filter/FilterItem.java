/*
 * Holds one filter row's display data (title, description, icon, layout type), whether it can be
 * selected, its current selection and a generic value that filters compare against, such as a
 * transport type id. It can be written to a Parcel and rebuilt from one; the Parcel constructor
 * reads fields in the exact order writeToParcel writes them.
 */
package app.parking.map.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One of the item in the Filter Menu.  An item is a single element in one of the possible rows in the filter.
 */
public class FilterItem<T> implements Parcelable {
    public boolean selectable;
    public int iconRes;
    public String title;
    public String description;
    /**
     * Also used as the layout resource FilterAdapter inflates for this row.
     */
    public int viewType;
    /**
     * Flipped by FilterItemClickListener on each tap of a selectable row; ParkingClusterRenderer
     * counts transports whose type matches a selected value.
     */
    public boolean selected;

    public T value;

    /**
     * Leaves value null and selected false.
     */
    public FilterItem(String title, String description, boolean selectable, int iconRes, int viewType) {
        this.title = title;
        this.description = description;
        this.selectable = selectable;
        this.iconRes = iconRes;
        this.viewType = viewType;
    }

    public FilterItem(String title, String description, boolean selectable, int iconRes, int viewType, T value, boolean isSelected) {
        this.title = title;
        this.description = description;
        this.selectable = selectable;
        this.iconRes = iconRes;
        this.viewType = viewType;
        this.selected = isSelected;
        this.value = value;
    }

    public FilterItem(Parcel in) {
        selectable = in.readByte() != 0;
        iconRes = in.readInt();
        title = in.readString();
        description = in.readString();
        viewType = in.readInt();
        selected = in.readByte() != 0;
        in.readString(); // class name of the value, written by writeToParcel
        // Unchecked cast: whatever Serializable was written is returned as T.
        value = (T) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeInt(iconRes);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(viewType);
        dest.writeByte((byte) (selected ? 1 : 0));
        // The class name is written only for the reader to skip; the value itself goes through
        // Java serialization, so it must implement Serializable.
        dest.writeString(value.getClass().getName());
        dest.writeSerializable((Serializable) value);
    }

    /**
     * Creator required by Parcelable to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };
}
