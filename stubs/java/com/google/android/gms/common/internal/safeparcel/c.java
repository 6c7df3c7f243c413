// Stand-in for the Play-services safe-parcel writer, in a format of its own: an object is an int
// holding the byte length of its fields, then the fields; a field is its int id, the int byte
// length of its value (0 for null), then the value. The reader is a, in this package.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class c
{
  private c()
  {
  }

  /** Begins an object or a field's value; returns the start to hand to a(Parcel, int). */
  public static int a(Parcel parcel)
  {
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  /** Ends what a(Parcel) began at start, writing its byte length in front of it. */
  public static void a(Parcel parcel, int start)
  {
    int end = parcel.dataPosition();
    parcel.setDataPosition(start - 4);
    parcel.writeInt(end - start);
    parcel.setDataPosition(end);
  }

  private static int a(Parcel parcel, int id, boolean isNull, boolean writeNull)
  {
    if (isNull && !writeNull)
      return -1;
    parcel.writeInt(id);
    return a(parcel);
  }

  public static void a(Parcel parcel, int id, int value)
  {
    int start = a(parcel, id, false, true);
    parcel.writeInt(value);
    a(parcel, start);
  }

  public static void a(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull)
  {
    int start = a(parcel, id, value == null, writeNull);
    if (value != null)
      value.writeToParcel(parcel, flags);
    if (start >= 0)
      a(parcel, start);
  }

  public static void a(Parcel parcel, int id, Parcelable[] values, int flags, boolean writeNull)
  {
    int start = a(parcel, id, values == null, writeNull);
    if (values != null)
      parcel.writeTypedArray(values, flags);
    if (start >= 0)
      a(parcel, start);
  }

  public static void a(Parcel parcel, int id, String value, boolean writeNull)
  {
    int start = a(parcel, id, value == null, writeNull);
    if (value != null)
      parcel.writeString(value);
    if (start >= 0)
      a(parcel, start);
  }
}
