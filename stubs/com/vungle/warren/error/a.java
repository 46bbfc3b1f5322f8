// Stand-in for VungleException under the obfuscated name the sources use.
package com.vungle.warren.error;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
