/*
 * Verifies the app's decryption routines against an AES-GCM scheme rebuilt here in encrypt.
 * NativeCrypto.decryptNative, the Test class and both Node methods must return the plaintext.
 * NativeCrypto and Node's password method must also throw a RuntimeException when given a wrong
 * key.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private static final String KEY16 = "uPJ9kmHlJQCEvthm";
    private static final String KEY32 = "319427ac3e6ab36389a792052c47e7d7";

    /**
     * Uses the UTF-8 bytes of key as the AES key, so 16 bytes gives AES-128 and 32 gives AES-256.
     * The first 16 of those bytes are the nonce and the tag is 128 bits. The output is Base64 of
     * the ciphertext followed by the tag.
     */
    static String encrypt(String plain, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, Arrays.copyOf(k, 16)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void decryptNativeReadsWhatTheSchemeEncrypts() throws Exception {
        String json = "{\"status\":\"success\",\"name\":\"Ünïcode\"}";
        // The non-ASCII name checks that UTF-8 is used on both the encoding and the decoding side.
        assertEquals(json, NativeCrypto.decryptNative(encrypt(json, KEY16), KEY16));
        assertEquals(json, new com.talvedor.player.utility.Test().floccinaucinihilipilification(encrypt(json, KEY16), KEY16));
        // Changing only the last key character makes GCM tag verification fail, and the decryptor
        // must surface that as a RuntimeException.
        assertThrows(RuntimeException.class, () -> NativeCrypto.decryptNative(encrypt(json, KEY16), "uPJ9kmHlJQCEvthX"));
    }

    @Test
    public void nodeDecryptsTheProjectsVectors() throws Exception {
        Node node = new Node();
        // BuildConfig.apsidhushsudssjkdasidhushsudssjkda and the activation-password key (LoginUsernamePasswordActivity)
        assertEquals("FAST HDTV", node.floccinaucinihilipilification("h2iZZBMbrWcs9wjv77dmwg/yyBGiwIjsTg==", "GWS3eDKYYoaZISBx"));
        // The expected plaintext of this second vector is KEY32, the same key the password round
        // trip below uses.
        assertEquals(KEY32, node.floccinaucinihilipilification(
                "8hjzBAFkiFBJGrLHb6NmI1TbNopZIyzGIA//x7tYtuN+q0KWDyhwA5cV8O8f6cHj", "GWS3eDKYYoaZISBx"));
        assertEquals("s3cret-pass", node.decPasiashabLogojasdActiojfs(encrypt("s3cret-pass", KEY32), KEY32));
        assertThrows(RuntimeException.class,
                () -> node.decPasiashabLogojasdActiojfs(encrypt("s3cret-pass", KEY32), KEY32.replace('3', '4')));
    }
}
