/*
 * Pass-through wrapper. One method returns ProviderChecker's jjfdsfgydusfgdfpfipwef result for the
 * context. Two methods decrypt Base64 AES/GCM text with NativeCrypto.decryptNative, which wraps
 * any failure in a RuntimeException.
 */
package com.talvedor.player.utility;

import android.content.Context;

import com.talvedor.player.Provider.ProviderChecker;

public class Node {

    public String getApioyudnjskjsfds(Context context) {
        return new ProviderChecker().jjfdsfgydusfgdfpfipwef(context);
    }

    public String floccinaucinihilipilification(String cipherB64, String key) {
        return NativeCrypto.decryptNative(cipherB64, key);
    }

    // AES-256/GCM: the 32-character key's bytes, IV = its first 16 bytes.
    public String decPasiashabLogojasdActiojfs(String enc, String key32) {
        return NativeCrypto.decryptNative(enc, key32);
    }
}
