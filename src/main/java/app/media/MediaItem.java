/*
 * A media entry with a name, a full URL, a thumbnail URL, a caption and selection state that can
 * be sent between components in a Parcel. CREATOR hands each Parcel to the Parcel constructor.
 * That constructor must read the fields in the same order that writeToParcel writes them.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

public class MediaItem implements Parcelable {
  public String name;
  public String url;
  public String thumbUrl;
  public String caption;

  public boolean selected = false;
  public int index = 0;
  /**
   * label is not written to the Parcel, so it is null in a copy rebuilt from one.
   */
  public TextView label;

  public MediaItem() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them, so a change to one side must
   * be made on the other as well.
   */
  public MediaItem(Parcel in) {
    name = in.readString();
    url = in.readString();
    thumbUrl = in.readString();
    caption = in.readString();
    selected = in.readByte() != 0;
    index = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(url);
    dest.writeString(thumbUrl);
    dest.writeString(caption);
    // The boolean travels as a single byte, 1 or 0, and any nonzero byte reads back as true.
    dest.writeByte((byte) (selected ? 1 : 0));
    dest.writeInt(index);
  }

  public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {

    @Override
    public MediaItem createFromParcel(Parcel in) {
      return new MediaItem(in);
    }

    @Override
    public MediaItem[] newArray(int size) {
      return new MediaItem[size];
    }
  };

  public MediaItem(String url) {
    this.url = url;
  }

  public MediaItem(String name, String url, String thumbUrl, String caption) {
    this.name = name;
    this.url = url;
    this.thumbUrl = thumbUrl;
    this.caption = caption;
  }

}
