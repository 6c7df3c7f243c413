// Stand-in for the Play-services type that com.google.android.gms.f.a.p implements.
package com.google.android.gms.d;

public interface xa {
}
