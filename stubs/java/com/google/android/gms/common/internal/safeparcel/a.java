// Stand-in for the Play-services safe-parcel reader, for the format that c, in this package, writes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class a
{
  private a()
  {
  }

  /** Reads an object's header, or a field value's length; returns the position where it ends. */
  public static int b(Parcel parcel)
  {
    int size = parcel.readInt();
    return parcel.dataPosition() + size;
  }

  /** Reads a field's header, to hand to a(int) and to the field readers. */
  public static int a(Parcel parcel)
  {
    return parcel.readInt();
  }

  /** The field id that a header names. */
  public static int a(int header)
  {
    return header;
  }

  /** Skips a field. */
  public static void b(Parcel parcel, int header)
  {
    parcel.setDataPosition(b(parcel));
  }

  public static int d(Parcel parcel, int header)
  {
    int end = b(parcel);
    int value = parcel.readInt();
    parcel.setDataPosition(end);
    return value;
  }

  public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator)
  {
    int end = b(parcel);
    T value = end == parcel.dataPosition() ? null : creator.createFromParcel(parcel);
    parcel.setDataPosition(end);
    return value;
  }

  public static <T> T[] b(Parcel parcel, int header, Parcelable.Creator<T> creator)
  {
    int end = b(parcel);
    T[] values = end == parcel.dataPosition() ? null : parcel.createTypedArray(creator);
    parcel.setDataPosition(end);
    return values;
  }

  public static String g(Parcel parcel, int header)
  {
    int end = b(parcel);
    String value = end == parcel.dataPosition() ? null : parcel.readString();
    parcel.setDataPosition(end);
    return value;
  }
}
