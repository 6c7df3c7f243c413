package com.google.android.gms.f.a;

import java.util.List;

public abstract class h
{
  // uploads a server auth code for a scope
  public abstract void a(String authCode, String scope, l callback);

  // checks the server's authorization for an account and scopes
  public abstract void a(String accountName, List scopes, l callback);
}
