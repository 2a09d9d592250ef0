// Stand-in: the ads SDK's mediation-extras type that AdRequestConfig keeps. Ad services are not
// rebuilt here; this empty type only lets the project's code compile and run.
package com.google.android.gms.internal.ads;

public class ov {
}
