/*
 * Stand-in for the licence-checking library (and its licence server), which no registry serves.
 * It always refuses: nothing lets a check pass.
 *
 * The checker. a(callback) asks the server; the answer, always a refusal, arrives later on the
 * main thread, as a server's answer would. a() stops checking and drops an answer not yet given.
 */
package com.a.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public i(Context context, t policy, String publicKey) {
    }

    public void a(final m callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        });
    }

    public void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
