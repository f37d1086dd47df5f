package com.talvedor.player.Provider

import android.content.Context
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class ProviderChecker {

    // Returns the application's label, or "abc" if it cannot be read.
    fun jjfdsfgydusfgdfpfipwef(context: Context): String {
        return try {
            val info = context.applicationInfo
            val labelRes = info.labelRes
            val packageName = if (labelRes == 0) {
                info.nonLocalizedLabel.toString()
            } else {
                context.getString(labelRes)
            }
            packageName
        } catch (_: Exception) {
            "abc"
        }
    }

    // Decrypts a Base64 AES/GCM string; the password's characters also serve as the IV.
    fun sijdopjncjsdnvkdvjdsjv(str: String, password: String): String {
        val secretKeySpec = SecretKeySpec(password.toByteArray(charset("UTF-8")), "AES")
        val bArr = ByteArray(16)
        for ((i, toByte) in password.toCharArray().withIndex()) {
            bArr[i] = toByte.code.toByte()
        }
        val ivParameterSpec = IvParameterSpec(bArr)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")

        cipher.init(2, secretKeySpec, ivParameterSpec)
        return String(cipher.doFinal(Base64.decode(str, 0)), charset("UTF-8"))
    }

    // Marks the provider invalid unless the given value or the app label matches the expected one.
    fun cPjdskfnsdfbudfipafbbsd(context: Context, ofpjsdf: String) {
        val namePackage = ProviderChecker().jjfdsfgydusfgdfpfipwef(context)
        val data: String = "h2iZZBMbrWcs9wjv77dmwg/yyBGiwIjsTg=="
        val aem = "GWS3eDKYYoaZISBx"
        val nam = sijdopjncjsdnvkdvjdsjv(data,aem)
        val id: String = "okanHlUymkcSG/DQI+A8cRWHJV5BoT+rrIj1UinLzVzGCGY="
        val rts = sijdopjncjsdnvkdvjdsjv(id,aem)
        if (ofpjsdf != rts && nam != namePackage)
        {
            val prefs = context.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
            prefs.edit().putString("isProviderValid", "0").apply()
        }
    }
}
