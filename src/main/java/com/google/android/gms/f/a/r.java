package com.google.android.gms.f.a;

import com.google.android.gms.d.xc;

import java.util.List;
import java.util.concurrent.ExecutorService;

class r extends h
{
  private final xc a;
  private final ExecutorService b;

  public r(xc apiClient, ExecutorService executor)
  {
    this.a = apiClient;
    this.b = executor;
  }

  final com.google.android.gms.common.a.s a()
  {
    return this.a.d();
  }

  @Override
  public void a(String authCode, String scope, l callback)
  {
    this.b.submit(new t(this, authCode, scope, callback));
  }

  @Override
  public void a(String accountName, List scopes, l callback)
  {
    this.b.submit(new s(this, scopes, accountName, callback));
  }
}
