// Stand-in for the Play-services API client: its caller hands in the sign-in service it connects to.
package com.google.android.gms.d;

import com.google.android.gms.common.a.s;

public interface xc {

  /** The connected sign-in service. */
  s d();
}
