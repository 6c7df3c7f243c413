/*
 * Runs on r's executor, passing the auth code and scope to a on the service from r.a() and
 * forwarding the boolean it returns to the callback.
 */
package com.google.android.gms.f.a;

import android.os.RemoteException;
import android.util.Log;

class t
  implements Runnable
{
  final r d;
  final String a;
  final String b;
  final l c;

  t(r owner, String authCode, String scope, l callback)
  {
    this.d = owner;
    this.a = authCode;
    this.b = scope;
    this.c = callback;
  }

  @Override
  public void run()
  {
    try
    {
      boolean result = this.d.a().a(this.a, this.b);
      this.c.a(result);
    }
    catch (RemoteException e)
    {
      Log.e("SignInClientImpl", "RemoteException thrown when processing uploadServerAuthCode callback", e);
      // Sending false here means the callback still hears back after a remote failure, but the
      // caller cannot tell that failure from a plain false answer.
      this.c.a(false);
    }
  }
}
