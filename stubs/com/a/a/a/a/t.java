/*
 * Stand-in for the licence-checking library (and its licence server), which no registry serves.
 * It always refuses: nothing lets a check pass.
 *
 * The policy the checker is given; it holds what it is made with and decides nothing.
 */
package com.a.a.a.a;

import android.content.Context;

public class t {
    final Context context;
    final a_2 obfuscator;

    public t(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
