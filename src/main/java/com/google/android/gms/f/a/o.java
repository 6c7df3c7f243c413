/*
 * Converts objects of type c to and from a Parcel as four numbered fields: 1 is the int request.a,
 * 2 is the Account from a(), 3 is the ab array from b(), and 4 is the String from c(). The static
 * writer emits these fields in that order, between an opening call whose returned value is handed
 * back to the closing call. a(Parcel) loops over field headers up to an end position, fills locals
 * by field id and builds a new c from them. createFromParcel and newArray route the untyped
 * Parcelable.Creator calls to the typed methods.
 */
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
    int start = com.google.android.gms.common.internal.safeparcel.c.a(parcel);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1, request.a);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 2, request.a(), flags, false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 3, request.b(), flags, false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, 4, request.c(), false);
    com.google.android.gms.common.internal.safeparcel.c.a(parcel, start);
  }

  public c a(Parcel parcel)
  {
    // A field that is absent from the parcel keeps its default here, so a parcel carrying only
    // field 4 yields version 0 with a null account and null scopes.
    int versionCode = 0;
    String serverClientId = null;
    int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
    ab[] scopes = null;
    Account account = null;
    while (parcel.dataPosition() < end)
    {
      int header = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
      // field ids match the ones written by a(c, Parcel, int); unknown fields are skipped
      switch (com.google.android.gms.common.internal.safeparcel.a.a(header))
      {
      default:
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
        break;
      case 1:
        versionCode = com.google.android.gms.common.internal.safeparcel.a.d(parcel, header);
        break;
      case 2:
        account = com.google.android.gms.common.internal.safeparcel.a.a(parcel, header, Account.CREATOR);
        break;
      case 3:
        scopes = com.google.android.gms.common.internal.safeparcel.a.b(parcel, header, ab.CREATOR);
        break;
      case 4:
        serverClientId = com.google.android.gms.common.internal.safeparcel.a.g(parcel, header);
      }
    }
    // The loop only exits once the position reaches end, so a mismatch here means the last field
    // read ran past it.
    if (parcel.dataPosition() != end)
      throw new com.google.android.gms.common.internal.safeparcel.b("Overread allowed size end=" + end, parcel);
    return new c(versionCode, account, scopes, serverClientId);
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
