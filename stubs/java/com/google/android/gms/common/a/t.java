// Stand-in for the sign-in service's answer to a server authorization check.
package com.google.android.gms.common.a;

import java.util.Set;

public class t {
  private final boolean a;
  private final Set b;

  public t(boolean authCodeNeeded, Set scopes) {
    this.a = authCodeNeeded;
    this.b = scopes;
  }

  /** Whether the server still needs an auth code. */
  public boolean a() {
    return this.a;
  }

  /** The scopes the server is authorized for. */
  public Set b() {
    return this.b;
  }
}
