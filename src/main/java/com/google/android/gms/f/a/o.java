package com.google.android.gms.f.a;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.a.ab;

public class o
  implements Parcelable.Creator
{
  static void a(c request, Parcel parcel, int flags)
  {
    int i = com.google.android.gms.common.internal.safeparcel.c.a(parcel);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1, request.a);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 2, request.a(), flags, false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 3, request.b(), flags, false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 4, request.c(), false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, i);
  }

  public c a(Parcel parcel)
  {
    int i = 0;
    String str = null;
    int j = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
    ab[] values = null;
    Account account = null;
    while (parcel.dataPosition() < j)
    {
      int k = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
      // field ids match the ones written by a(c, Parcel, int); unknown fields are skipped
      switch (com.google.android.gms.common.internal.safeparcel.a.a(k))
      {
      default:
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, k);
        break;
      case 1:
        i = com.google.android.gms.common.internal.safeparcel.a.d(parcel, k);
        break;
      case 2:
        account = com.google.android.gms.common.internal.safeparcel.a.a(parcel, k, Account.CREATOR);
        break;
      case 3:
        values = com.google.android.gms.common.internal.safeparcel.a.b(parcel, k, ab.CREATOR);
        break;
      case 4:
        str = com.google.android.gms.common.internal.safeparcel.a.g(parcel, k);
      }
    }
    if (parcel.dataPosition() != j)
      throw new com.google.android.gms.common.internal.safeparcel.b("Overread allowed size end=" + j, parcel);
    return new c(i, account, values, str);
  }

  public c[] a(int size)
  {
    return new c[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return a(size);
  }
}
