/*
 * Builds the value of a WSSE authentication header for one username. Each instance fixes a UTC
 * creation time and a random nonce when it is built. A secondary constructor then sets
 * passwordHash, either as given or stretched from the password and salt, and derives the digest
 * from them. buildHeader formats the result, and saveCredentials stores the username and hash in
 * SessionPrefs.
 */
package com.weldato.famileo.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds a WSSE UsernameToken, which consists of a username, a SHA-1 password digest,
 * a nonce and a creation timestamp.
 */
class WsseUsernameToken {
    private val username: String
    /**
     * Stays null when only the username constructor runs.
     */
    private var passwordHash: String? = null
    private var passwordDigest: String? = null
    private val dateFormat: SimpleDateFormat
    /**
     * Hex text of 10 random bytes, so 20 characters; the digest uses this text as is, while the
     * header Base64-encodes it.
     */
    private val nonce: String
    private val created: String

    constructor(username: String) {
        // The Z pattern prints the offset as "+0000" and not as "Z".
        // US digits whatever the device language, so the server can read the date.
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        this.username = username
        // created and nonce must be set here because the secondary constructors call
        // computePasswordDigest, which reads both, only after this constructor finishes.
        created = currentTimestamp()
        nonce = generateNonce()
    }

    constructor(username: String, hashPassword: String) : this(username) {
        this.passwordHash = hashPassword
        this.passwordDigest = computePasswordDigest()

    }
    constructor(username: String, password: String, salt: String?) : this(username) {
        this.passwordHash = stretchPassword(salt, password)
        passwordDigest = computePasswordDigest()
    }

    /**
     * computePasswordDigest computes Base64( SHA-1( nonce + created + passwordHash ) ).
     */
    private fun computePasswordDigest(): String? {
        try {
            val digest = MessageDigest.getInstance("SHA-1")
            val firstPassBytes = (nonce + created + passwordHash).toByteArray()
            return Base64.encodeToString(digest.digest(firstPassBytes), Base64.NO_WRAP)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return null
        }

    }

    private fun generateNonce(): String {
        val generator = SecureRandom()
        val noncebytes = generator.generateSeed(10)
        val nonce = toHexString(noncebytes)
        return nonce
    }

    private fun currentTimestamp(): String {
        // With UTC set, the Z pattern always prints +0000 in Created.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date())
    }

    private fun stretchPassword(salt: String?, password: String): String {
        var digest: MessageDigest
        var res = ""
        try {
            var p = password
            // A null or empty salt leaves the password unsalted; otherwise password abc with salt
            // x becomes abc{x}.
            if (salt != null && "" != salt) {
                p += "{" + salt + "}"
            }
            digest = MessageDigest.getInstance("SHA-512")

            var value = digest.digest(p.toByteArray())

            // Further SHA-512 rounds over the previous digest followed by the salted password
            for (i in 1..4999) {
                // Together with the first hash, the loop makes 5000 SHA-512 passes; v is sized for
                // the 64 digest bytes plus the byte length of p.
                val v = ByteArray(value.size + p.toByteArray().size)
                System.arraycopy(value, 0, v, 0, value.size)
                System.arraycopy(p.toByteArray(), 0, v, value.size, p.toByteArray().size)
                value = digest.digest(v)
            }
            // The 64-byte digest encodes to 88 Base64 characters.
            val m = Base64.encode(value, Base64.NO_WRAP)
            res = String(m)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Stays an empty string if SHA-512 is unavailable.
        return res
    }

    private fun toHexString(bytes: ByteArray): String {
        // Masking with 0xFF maps negative bytes into 0..255, so -1 prints as FF.
        return bytes.joinToString("") { String.format("%02X", it.toInt() and 0xFF) }
    }

    fun buildHeader(): String {
        // Created is the same string that was hashed into the digest, and Nonce is Base64 of the
        // hex text.
        return "UsernameToken Username=\"" + this.username + "\", PasswordDigest=\"" + this.passwordDigest + "\", Nonce=\"" + Base64.encodeToString(this@WsseUsernameToken.nonce.toByteArray(), Base64.NO_WRAP) + "\", Created=\"" + this.created + "\""
    }

    fun saveCredentials() {
        val prefs = SessionPrefs()
        prefs.username = this.username
        prefs.password = this.passwordHash
    }

}
