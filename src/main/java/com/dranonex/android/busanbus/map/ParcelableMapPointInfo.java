/*
 * Carries one map point (an id, name, direction, longitude, latitude and marker int) across a
 * Parcel. writeToParcel and createFromParcel have to keep the same field order, because a Parcel
 * is read back in exactly the order it was written.
 */
package com.dranonex.android.busanbus.map;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableMapPointInfo implements Parcelable {

  public String id;
  public String name;
  public String direction;
  public double lon;
  public double lat;
  public int marker;
  public static final Parcelable.Creator<ParcelableMapPointInfo> CREATOR
                = new Parcelable.Creator<ParcelableMapPointInfo>() {

    @Override
    public ParcelableMapPointInfo createFromParcel(Parcel source) {
      ParcelableMapPointInfo point = new ParcelableMapPointInfo();
      // These reads mirror writeToParcel field for field. Since lon and lat are both doubles,
      // swapping them would go unnoticed and silently exchange the coordinates.
      point.id = source.readString();
      point.name = source.readString();
        point.direction = source.readString();
        point.lon = source.readDouble();
      point.lat = source.readDouble();
      point.marker = source.readInt();
      return point;
    }

    @Override
    public ParcelableMapPointInfo[] newArray(int size) {
      return new ParcelableMapPointInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(direction);
    dest.writeDouble(lon);
    dest.writeDouble(lat);
    dest.writeInt(marker);
  }

}
