// Stand-in for the Play-services sign-in service interface; the library's caller hands in the service.
package com.google.android.gms.common.a;

import android.os.RemoteException;

import java.util.Set;

public interface s {

  /** Checks whether the server is authorized for the account and scopes. */
  t a(String accountName, Set scopes) throws RemoteException;

  /** Uploads a server auth code for a scope; true when the server took it. */
  boolean a(String authCode, String scope) throws RemoteException;
}
