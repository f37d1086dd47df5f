/*
 * Two pass-through calls: one returns ProviderChecker's jjfdsfgydusfgdfpfipwef result for a
 * context, the other hands a Base64 text and key to NativeCrypto.decryptNative.
 */
package com.talvedor.player.utility;

import android.content.Context;

import com.talvedor.player.Provider.ProviderChecker;

public class Test {

    public String getApioyudnjskjsfds(Context context) {
        return new ProviderChecker().jjfdsfgydusfgdfpfipwef(context);
    }

    public String floccinaucinihilipilification(String cipherB64, String key) {
        return NativeCrypto.decryptNative(cipherB64, key);
    }
}
