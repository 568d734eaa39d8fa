/*
 * Encrypts and decrypts strings with AES using a key derived from a caller's passphrase and a
 * random salt kept in app preferences. encrypt turns text into an uppercase hex string and decrypt
 * reverses it. Both derive the key through getBytesKey2, which loads or creates the 32-byte salt
 * in the private crypto_info preferences and caches it in a static field. Cipher failures are
 * swallowed and come back as an empty string, and toArr and toStr convert between byte arrays and
 * the comma-separated decimal text used to store the salt.
 */
package com.belraria.videodownloader.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    public final static String HEX = "0123456789ABCDEF";

    public static EncryptUtils instance;
    public Context mCtx;
    /**
     * Keeps the context from the first call and ignores the contexts passed later.
     */
    public static EncryptUtils getInstance(Context ctx) {
        if(instance == null){
            instance = new EncryptUtils(ctx);
        }
        return instance;
    }

    public EncryptUtils(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Text is encoded with the platform default charset, which matches the decoding in decrypt. A
     * cipher failure returns an empty string instead of throwing.
     */
    public String encrypt(String seed, String clear) {
            byte[] result = enDeCrypt(getBytesKey2(seed), clear.getBytes(), Cipher.ENCRYPT_MODE);
        if (result == null) {
            return "";
        }
        return toHex(result);
    }

    public String decrypt(String seed, String encrypted) {
        // Expects hex as produced by encrypt. Any exception in the cipher call also yields an
        // empty string, so callers cannot tell a failed decrypt from empty plaintext.
        byte[] result = enDeCrypt(getBytesKey2(seed), toBytes(encrypted), Cipher.DECRYPT_MODE);
        if (result == null) {
            return "";
        }
        return new String(result);
    }

    private byte[] enDeCrypt(byte[] seed, byte[] content, int cryptMode) {
        SecretKey key = new SecretKeySpec(seed, "AES");
        byte[] encry = null;

        try {
            // Plain "AES" leaves mode and padding to the provider default, so encrypt and decrypt
            // agree only because both go through this method.
            Cipher cipher = Cipher.getInstance("AES"); //创建密码器
            cipher.init(cryptMode, key);
            encry = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encry;
    }

    private void appendHex(StringBuffer sb, byte b) {
        // Splits a byte into its high and low nibbles, masking after the shift so negative bytes
        // still index 0 to 15; for example -1 (0xFF) gives "FF" and 10 gives "0A".
        sb.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
    }

    private String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHex(sb, bytes[i]);
        }
        return sb.toString();
    }

    private byte[] toBytes(String source) {
        // Reads two hex digits per byte and drops an odd trailing character. Integer.valueOf("FF",
        // 16) is 255 and byteValue() wraps it to -1, which undoes appendHex.
        byte[] dest = new byte[source.length() / 2];
        for (int i = 0; i < dest.length; i++) {
            dest[i] = Integer.valueOf((source.substring(i * 2, i * 2 + 2)),16).byteValue() ;
        }
        return dest;
    }

    /**
     * Seeds SHA1PRNG from the "Crypto" provider with the seed bytes to generate a 128-bit AES key,
     * and returns null if the algorithm or provider cannot be obtained.
     */
    private byte[] getBytesKey(String seed) {
        KeyGenerator kgen;
        try {
            kgen = KeyGenerator.getInstance("AES");

            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(seed.getBytes());
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            return skey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] mSaltCache = null;
    private byte[] getBytesKey2(String cKey) {
        // The salt is read from preferences only while the static cache is absent or not 32 bytes
        // long.
        if (mSaltCache == null || mSaltCache.length != 32) {
            SharedPreferences sharedPrefs = mCtx.getSharedPreferences("crypto_info", Context.MODE_PRIVATE);
            String szInfo = sharedPrefs.getString("salt", "");
            if (!TextUtils.isEmpty(szInfo)) {
                mSaltCache = toArr(szInfo);
            }
            // A missing or malformed stored salt is replaced by a fresh one, written with commit
            // so it is saved before use. Data encrypted under the old salt then derives a
            // different key.
            if (mSaltCache == null || mSaltCache.length != 32) {
                byte[] salt = new byte[32];
                SecureRandom random = new SecureRandom();
                random.nextBytes(salt);
                sharedPrefs.edit().putString("salt", toStr(salt)).commit();
                mSaltCache = salt;
            }
        }

        // PBKDF2-HMAC-SHA1 with 1000 rounds and a 128-bit output yields a 16-byte AES-128 key.
        PBEKeySpec spec = new PBEKeySpec(cKey.toCharArray(), mSaltCache, 1000, 128);
        SecretKeyFactory f;
        try {
            f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] hash = f.generateSecret(spec).getEncoded();
            Key key = new SecretKeySpec(hash, "AES");
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] toArr(String src) {
        return toArr(src, null, (byte) 0);
    }

    /**
     * Splits on patten, which is a regex with a comma as the default, and parses each piece as a
     * signed decimal byte. A piece that is non-numeric or outside -128..127 becomes failed;
     * "-1,16" gives {-1, 16}, and empty input gives null.
     */
    public static byte[] toArr(String src, String patten, byte failed) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        if (TextUtils.isEmpty(patten)) {
            patten = ",";
        }

        String[] sources = src.split(patten);
        byte[] array = new byte[sources.length];
        for (int i = 0; i < array.length; i++) {
            try {
                array[i] = Byte.parseByte(sources[i]);
            } catch (Exception e) {
                array[i] = failed;
            }
        }

        return array;
    }

    public static String toStr(byte[] arr) {
        return toStr(arr, null);
    }


    /**
     * Inverse of toArr: null gives null, an empty array gives "", and otherwise the decimal values
     * are joined by patten, so {-1, 16} becomes "-1,16".
     */
    public static String toStr(byte[] arr, String patten) {
        if (arr == null) {
            return null;
        }

        final int N = arr.length;
        if (N <= 0) {
            return "";
        }

        if (TextUtils.isEmpty(patten)) {
            patten = ",";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            builder.append(String.valueOf(arr[i]));
            if (i != arr.length - 1) {
                builder.append(patten);
            }
        }

        return builder.toString();
    }
}
