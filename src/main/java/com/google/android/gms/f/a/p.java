/*
 * Declares an empty class that implements xa and adds no members.
 */
package com.google.android.gms.f.a;

import com.google.android.gms.d.xa;

public class p
  implements xa
{
}
