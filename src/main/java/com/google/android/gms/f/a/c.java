/*
 * Parcelable request holding a version code, an account, an ab array and a string. Writing is done
 * by o, and reading goes through CREATOR, which is also an o. The getters return the stored
 * references as they are.
 */
package com.google.android.gms.f.a;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.a.ab;

public class c
  implements Parcelable
{
  public static final o CREATOR = new o();
  final int a;
  private final Account b;
  private final ab[] c;
  private final String d;

  public c(int versionCode, Account account, ab[] scopes, String serverClientId)
  {
    this.a = versionCode;
    this.b = account;
    this.c = scopes;
    this.d = serverClientId;
  }

  public Account a()
  {
    return this.b;
  }

  public ab[] b()
  {
    return this.c;
  }

  public String c()
  {
    return this.d;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The field layout is o's. SignInTest shows that the string travels as field 4 and that
    // unknown field numbers are skipped on reading.
    o.a(this, parcel, flags);
  }
}
