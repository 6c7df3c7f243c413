/*
 * Pairs a boolean flag with a set; this is the result type that an l callback receives.
 */
package com.google.android.gms.f.a;

import java.util.Set;

public class b
{
  final boolean a;
  final Set b;

  public b(boolean authCodeNeeded, Set scopes)
  {
    this.a = authCodeNeeded;
    this.b = scopes;
  }
}
