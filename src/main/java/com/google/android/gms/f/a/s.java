/*
 * Runs on r's executor. It copies the scope list into an unmodifiable set, where duplicates
 * collapse, and calls a on the service from r.a() with the account name and that set. It then
 * wraps the response's a() and b() in a new b and passes that to the callback.
 */
package com.google.android.gms.f.a;

import android.os.RemoteException;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class s
  implements Runnable
{
  final r d;
  final List a;
  final String b;
  final l c;

  s(r owner, List scopes, String accountName, l callback)
  {
    this.d = owner;
    this.a = scopes;
    this.b = accountName;
    this.c = callback;
  }

  @Override
  public void run()
  {
    try
    {
      com.google.android.gms.common.a.s service = this.d.a();
      Set scopeSet = Collections.unmodifiableSet(new HashSet(this.a));
      com.google.android.gms.common.a.t response = service.a(this.b, scopeSet);
      b result = new b(response.a(), response.b());
      this.c.a(result);
    }
    catch (RemoteException e)
    {
      // On RemoteException the callback is never called, and a null scope list throws from the
      // HashSet constructor, which this catch does not handle.
      Log.e("SignInClientImpl", "RemoteException thrown when processing checkServerAuthorization callback", e);
    }
  }
}
