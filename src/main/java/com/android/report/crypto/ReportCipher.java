/*
 * Encrypts and decrypts report columns with AES in CBC mode, under a key derived once from a
 * secret. The constructor hashes the secret with SHA-256 and keeps the first 16 bytes, an AES-128
 * key. encrypt draws a fresh random IV on each call and stores it in front of the cipher text, so
 * the same text encrypts differently each time; decrypt splits the IV off again.
 */
package com.android.report.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored report columns: Base64 of a random IV followed by the cipher text.
 */
public final class ReportCipher
{
    private SecretKeySpec key;
    
    public ReportCipher(String secret)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, 0, 16, "AES");
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    public String encrypt(String text)
    {
        try
        {
            byte[] iv = new byte[16];
            // E.g. "abc" is 3 UTF-8 bytes, padded to 16, so out is 32 bytes and the Base64 result
            // is 44 characters.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    /** null stays null (a column that was never stored) */
    public String decrypt(String data)
    {
        if (data == null)
            return null;
        try
        {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Input shorter than 16 bytes fails and, like any failure here, is rethrown as
            // IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
