// Stand-in for the Play-services scope: one OAuth scope string, parcelable.
package com.google.android.gms.common.a;

import android.os.Parcel;
import android.os.Parcelable;

public class ab implements Parcelable {
  public static final Parcelable.Creator<ab> CREATOR = new Parcelable.Creator<ab>() {
    @Override
    public ab createFromParcel(Parcel parcel) {
      return new ab(parcel.readString());
    }

    @Override
    public ab[] newArray(int size) {
      return new ab[size];
    }
  };

  public final String a;

  public ab(String scope) {
    this.a = scope;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.a);
  }
}
