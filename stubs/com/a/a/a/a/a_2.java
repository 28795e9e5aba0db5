/*
 * Stand-in for the licence-checking library (and its licence server), which no registry serves.
 * It always refuses: nothing lets a check pass.
 *
 * Holds the salt, package name and device id the policy is made with; no key is made from them.
 */
package com.a.a.a.a;

public class a_2 {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
