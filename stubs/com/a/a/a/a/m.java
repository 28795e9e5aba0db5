/*
 * Stand-in for the licence-checking library (and its licence server), which no registry serves.
 * It always refuses: nothing lets a check pass.
 *
 * The callback a check answers: a() when the licence is granted (never, here), b() when it is refused.
 */
package com.a.a.a.a;

public interface m {
    void a();

    void b();
}
