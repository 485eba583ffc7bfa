// Stand-in for Google Play services' Result: the answer of a call, with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
