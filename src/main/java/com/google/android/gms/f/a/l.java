package com.google.android.gms.f.a;

public interface l
{
  // the server authorization check's result
  void a(b result);

  // whether the server auth code was uploaded
  void a(boolean uploaded);
}
