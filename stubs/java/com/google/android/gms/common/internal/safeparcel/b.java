// Stand-in for the Play-services safe-parcel parse error.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class b extends RuntimeException
{
  public b(String message, Parcel parcel)
  {
    super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
  }
}
