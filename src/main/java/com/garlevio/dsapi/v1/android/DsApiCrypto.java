/*
 * Encrypts strings and key material with AES in CBC mode, placing a marker and a salted hash
 * inside the ciphertext so that decryption can detect a wrong key or altered data. A KeyBlob holds
 * four 32-byte values: aesKey and salt encrypt the whole settings map (marker DSSPM), while macKey
 * and nonce encrypt single entries (marker DSSPE). The blob is itself wrapped with the built-in
 * seedA and seedB (marker DSSPKEK) together with a device id, then scattered among random padding
 * whose lengths come from the bytes already written, so decoding can replay the same positions.
 * Each public entry point rebuilds the KeyBlob from stored bytes, uses it, and wipes it in
 * finally.
 */
package com.garlevio.dsapi.v1.android;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class DsApiCrypto {
    
    /**
     * Generates fresh keys, encodes them into a padded wrapped blob, and zeroes the in-memory
     * copies.
     */
    static byte[] createKeyBlob(String deviceId) {
        KeyBlob keyBlob = new KeyBlob();
        byte[] result = keyBlob.encodeBlob(deviceId);
        keyBlob.wipe();
        return result;
    }
    
    /**
     * Any exception while decoding means false, whether from a short blob, a failed unwrap or a
     * device id mismatch.
     */
    static boolean verifyKeyBlob(byte[] keyBlob, String deviceId) {
        boolean result = false;
        try {
            KeyBlob keys = new KeyBlob(keyBlob, deviceId);
            keys.wipe();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
    
    static String encryptToBase64(String plainText, byte[] keyBlob, String deviceId) {
        // The KeyBlob is built outside the try, so an invalid blob throws to the caller instead of
        // returning null.
        KeyBlob keys = new KeyBlob(keyBlob, deviceId);
        try {
            // Output is URL-safe Base64 without line breaks; an encryption failure returns null.
            return encodeBase64(utf8Bytes(plainText), keys.aesKey, keys.salt, "SHA-256", "DSSPM");
        } finally {
            keys.wipe();
        }
    }

    static String encryptToString(String encryptedText, byte[] keyBlob, String deviceId) {
        KeyBlob keys = new KeyBlob(keyBlob, deviceId);
        try {
            // Reverses encryptToBase64 with the same aesKey, salt and marker. It returns null if
            // the Base64, padding, marker or hash check fails.
            return utf8String(decodeBase64AndDecrypt(encryptedText, keys.aesKey, keys.salt, "SHA-256", "DSSPM"));
        } finally {
            keys.wipe();
        }
    }
    
    static String encryptEntryToBase64(String plainText, byte[] keyBlob, String deviceId) {
        KeyBlob keys = new KeyBlob(keyBlob, deviceId);
        try {
            // For single entries, macKey serves as the AES key and nonce as the hash salt.
            return encodeBase64(utf8Bytes(plainText), keys.macKey, keys.nonce, "SHA-256", "DSSPE");
        } finally {
            keys.wipe();
        }
    }

    static String encryptEntryToString(String encryptedText, byte[] keyBlob, String deviceId) {
        KeyBlob keys = new KeyBlob(keyBlob, deviceId);
        try {
            return utf8String(decodeBase64AndDecrypt(encryptedText, keys.macKey, keys.nonce, "SHA-256", "DSSPE"));
        } finally {
            keys.wipe();
        }
    }
    
    /**
     * This does not return a plain digest: it encrypts input with seedC as the key and seedD as
     * the salt under a SHA-1 checksum. Because the IV is random, each call gives a different
     * string.
     */
    static String digestSha1(String input) {
        return encodeBase64(utf8Bytes(input), shortsToBytes(seedC), shortsToBytes(seedD), "SHA-1", "DSKD");
    }
    
    /**
     * Returns null instead of throwing on any failure, so callers must handle null.
     */
    private static String encodeBase64(byte[] plainTextBytes, byte[] key, byte[] salt, String algorithm, String marker) {
        try {
            byte[] cipherText = encryptBytes(plainTextBytes, key, salt, algorithm, marker);
            if (cipherText != null) {
                return Base64.encodeToString(cipherText, Base64.URL_SAFE | Base64.NO_WRAP);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("DsApiCrypto", "Could not encode", e);
            return null;
        }
    }
    
    private static byte[] decodeBase64AndDecrypt(String encodedCipherText, byte[] key, byte[] salt, String algorithm, String marker) {
        try {
            byte[] cipherText = Base64.decode(encodedCipherText, Base64.URL_SAFE | Base64.NO_WRAP);
            if (cipherText != null) {
                return decryptBytes(cipherText, key, salt, algorithm, marker);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("DsApiCrypto", "Could not decode", e);
            return null;
        }
    }
    
    /**
     * The output layout is IV(16) followed by AES(marker, hash, plaintext). For example, 5
     * plaintext bytes with SHA-256 and "DSSPE" give 5+32+5=42 bytes, which padding rounds to 48;
     * with the IV that makes 64 bytes, or 88 Base64 characters.
     */
    private static byte[] encryptBytes(byte[] plainTextBytes, byte[] key, byte[] salt, String algorithm, String marker) {
        byte[] cipherText = null;
        try {
            // Perform a checksum on the salt + plaintext
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] textToHash = concatBytes(new byte[][] { salt, plainTextBytes });
            byte[] hash = md.digest(textToHash);
            // The concatenated copy holds plaintext, so it is zeroed once hashed.
            Arrays.fill(textToHash, (byte) 0);
            
            // Generate a new IV for this encryption
            byte[] iv = new byte[16];
            // A fresh IV each time makes equal plaintexts encrypt differently; the IV is stored in
            // the clear at the front.
            new SecureRandom().nextBytes(iv);
            
            // Set the encryption key
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            
            // Encrypt
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            
            // Encrypt prefix & hash & data
            byte[] encrypedBytes = cipher.doFinal(concatBytes(new byte[][] { utf8Bytes(marker), hash, plainTextBytes }));
            
            // Build output as iv & encrypted data
            cipherText = concatBytes(new byte[][] { iv, encrypedBytes });
        } catch (Exception e) {
            Log.e("DsApiCrypto", "Could not encrypt", e);
            cipherText = null;
        }
        return cipherText;
    }
    
    private static byte[] decryptBytes(byte[] cipherText, byte[] key, byte[] salt, String algorithm, String marker) {
        byte[] plainTextBytes = null;
        try {
            // Shorter input cannot hold the 16-byte IV plus any encrypted data.
            if (cipherText.length < 17) throw new RuntimeException("Decryption error: ciphertext length");
            
            // Extract iv and encrypted data
            byte[] iv = new byte[16];
            byte[] encrypedBytes = new byte[cipherText.length - iv.length];
            splitBytes(cipherText, new byte[][] { iv, encrypedBytes });
            
            // Set the decryption key
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            
            // Decyrpt using given key
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] decryptedBytes = cipher.doFinal(encrypedBytes);
            
            // Extract prefix & hash & result
            int hashLength = hashLength(algorithm);
            byte[] markerBytes = utf8Bytes(marker);
            // Must hold the marker and hash; the plaintext itself may be empty.
            if (decryptedBytes.length < markerBytes.length + hashLength) throw new RuntimeException("Decryption error: decrypted data length");
            byte[] markerExtracted = new byte[markerBytes.length];
            byte[] hash = new byte[hashLength];
            // The plaintext length is what remains after the marker and hash; in the 42-byte
            // example this is 42-5-32=5.
            plainTextBytes = new byte[decryptedBytes.length - markerExtracted.length - hash.length];
            splitBytes(decryptedBytes, new byte[][] { markerExtracted, hash, plainTextBytes });
            
            // Compute checksum on new decrypted & given salt
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] textToHash = concatBytes(new byte[][] { salt, plainTextBytes });
            byte[] decryptedHash = md.digest(textToHash);
            Arrays.fill(textToHash, (byte) 0);
            
            // Verify prefix and checksum
            if (!Arrays.equals(markerBytes, markerExtracted)) throw new RuntimeException("Decryption error: prefix");
            // The hash covers the salt as well, so data encrypted under a different salt or key is
            // rejected here. Every failure ends in a null return.
            if (!Arrays.equals(decryptedHash, hash)) throw new RuntimeException("Decryption error: hash");
        } catch (Exception e) {
            Log.e("DsApiCrypto", "Could not decrypt", e);
            plainTextBytes = null;
        }
        return plainTextBytes;
    }

    /**
     * Keeps only the low 8 bits of each short.
     */
    private static byte[] shortsToBytes(short[] shorts) {
        byte[] result = new byte[shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            result[i] = (byte) shorts[i];
        }
        return result;
    }
    
    private static byte[] concatBytes(byte[][] byteArrays) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (byte[] bytes : byteArrays) {
                // A null element makes write throw, and the error is rethrown unchecked.
                output.write(bytes);
            }
            return output.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Fills each destination in order with the next slice of source, sized by that destination.
     * Trailing source bytes beyond the total are ignored.
     */
    private static void splitBytes(byte[] source, byte[][] destinationArrays) {
        int offset = 0;
        for (byte[] bytes : destinationArrays) {
            System.arraycopy(source, offset, bytes, 0, bytes.length);
            offset += bytes.length;
        }
    }
    
    private static byte[] utf8Bytes(String s) {
        try {
            return (s == null) ? null : s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String utf8String(byte[] bytes) {
        try {
            return (bytes == null) ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * These lengths must match the digest output so that decryptBytes splits the marker, hash and
     * plaintext at the right offsets.
     */
    private static int hashLength(String algorithm) {
        switch (algorithm) {
            case "SHA-256": return 32;
            case "SHA-1": return 20;
            default: throw new RuntimeException("Unknown hash algorithm");
        }
    }

    // Placeholder for the 32-byte key material
    private static final short[] seedA = new short[32];
    
    // Placeholder for the 32-byte key material
    private static final short[] seedB = new short[32];

    // Placeholder for the 32-byte key material
    private static final short[] seedC = new short[32];

    // Placeholder for the 32-byte key material
    private static final short[] seedD = new short[32];

    private static final class KeyBlob {
        
        /**
         * decodeBlob relies on these four 32-byte lengths to split the unwrapped data.
         */
        private byte[] aesKey = new byte[32];
        private byte[] salt = new byte[32];
        private byte[] macKey = new byte[32];
        private byte[] nonce = new byte[32];
        
        private KeyBlob() {
            this.generateKeys();
        }
        
        private KeyBlob(byte[] keyBlob, String deviceId) {
            this.decodeBlob(keyBlob, deviceId);
        }
        
        private void wipe() {
            Arrays.fill(aesKey, (byte) 0);
            Arrays.fill(salt, (byte) 0);
            Arrays.fill(macKey, (byte) 0);
            Arrays.fill(nonce, (byte) 0);
        }
        
        private void generateKeys() {
            wipe();
            try {
                KeyGenerator aesKeyGen = KeyGenerator.getInstance("AES");
                aesKeyGen.init(256);
                // getEncoded returns new arrays that replace the zeroed ones.
                this.aesKey = aesKeyGen.generateKey().getEncoded();
                this.macKey = aesKeyGen.generateKey().getEncoded();
                SecureRandom random = new SecureRandom();
                random.nextBytes(this.salt);
                random.nextBytes(this.nonce);
            } catch (Exception e) {
                Log.e("DsApiCrypto", "Could not generate key", e);
                wipe();
                throw new RuntimeException(e);
            }
        }

        private byte[] encodeBlob(String keyId) {
            // A null or empty id becomes "Unknown" both here and in decodeBlob, so the two sides
            // agree.
            if (keyId == null || keyId.isEmpty()) keyId = "Unknown";
            // The plain layout is salt, aesKey, nonce and macKey (32 bytes each), then the id
            // bytes.
            byte[] unwrappedBytes = concatBytes(new byte[][] { this.salt, this.aesKey, this.nonce, this.macKey, utf8Bytes(keyId) });
            byte[] wrappedBytes = encryptBytes(unwrappedBytes, shortsToBytes(seedA), shortsToBytes(seedB), "SHA-256", "DSSPKEK");
            Arrays.fill(unwrappedBytes, (byte) 0);
            
            // Pad seed
            SecureRandom random = new SecureRandom();
            // The buffer has 256 leading random bytes, at most 9 pad bytes plus the data byte for
            // each wrapped byte (so 11 is enough), and a 128-byte tail. It is trimmed to the used
            // length afterwards.
            byte[] paddedKeyBytes = new byte[256 + wrappedBytes.length * 11 + 128];
            Arrays.fill(paddedKeyBytes, (byte) 0);
            fillRandom(paddedKeyBytes, random, 0, 256);
            
            // Splice
            int position = 256;
            int prePaddingSum = sumAbs(paddedKeyBytes, 0, 256);
            for (int i = 0; i < wrappedBytes.length; i++) {
                byte b = wrappedBytes[i];
                // The pad before each byte is the running sum of absolute byte values modulo 10.
                // For example, a sum of 1234 gives 4 random bytes before the next data byte, and
                // those pad bytes and the data byte are then added to the sum.
                int padLength = prePaddingSum % 10;
                fillRandom(paddedKeyBytes, random, position, padLength);
                prePaddingSum += sumAbs(paddedKeyBytes, position, padLength);
                position += padLength;
                paddedKeyBytes[position] = b;
                prePaddingSum += Math.abs(b);
                position++;
            }
            Arrays.fill(wrappedBytes, (byte) 0);
            // A 128-byte random tail, which decodeBlob uses to know where the data ends.
            fillRandom(paddedKeyBytes, random, position, 128);
            position += 128;
            
            byte[] result = Arrays.copyOf(paddedKeyBytes, position);
            return result;
        }
        
        private void decodeBlob(byte[] rawKeyBlob, String keyId) {
            if (keyId == null || keyId.isEmpty()) keyId = "Unknown";
            wipe();
            // The minimum is 256 leading bytes, the 128-byte tail and at least one data byte.
            if (rawKeyBlob == null || rawKeyBlob.length < 256 + 128 + 1) throw new RuntimeException("Invalid key blob");

            // Unsplice
            byte[] splicedBytes = new byte[rawKeyBlob.length];
            Arrays.fill(splicedBytes, (byte) 0);
            int prePaddingSum = sumAbs(rawKeyBlob, 0, 256);
            int wrappedLength = 0;
            int position = 256;
            // Mirrors the encode loop, recomputing each pad length from the same running sum and
            // collecting data bytes until the tail is reached.
            while (position < rawKeyBlob.length - 128) {
                int padLength = prePaddingSum % 10;
                prePaddingSum += sumAbs(rawKeyBlob, position, padLength);
                position += padLength;
                splicedBytes[wrappedLength] = rawKeyBlob[position];
                prePaddingSum += Math.abs(splicedBytes[wrappedLength]);
                position++;
                wrappedLength++;
            }
            byte[] wrappedBytes = Arrays.copyOf(splicedBytes, wrappedLength);
            Arrays.fill(splicedBytes, (byte) 0);
            
            // Decrypt the wrapped bytes
            byte[] unwrappedBytes = decryptBytes(wrappedBytes, shortsToBytes(seedA), shortsToBytes(seedB), "SHA-256", "DSSPKEK");
            Arrays.fill(wrappedBytes, (byte) 0);
            if (unwrappedBytes == null) throw new RuntimeException("Decryption failed");
            
            // Verify contents and extract keys
            byte[] deviceIdBytes = utf8Bytes(keyId);
            byte[] deviceIdExtractedBytes = new byte[deviceIdBytes.length];
            Arrays.fill(deviceIdExtractedBytes, (byte) 0);
            // The length must equal 128 plus the id's byte length exactly, so a blob for an id of
            // a different length fails before the comparison.
            if (unwrappedBytes.length != this.salt.length + this.aesKey.length + this.nonce.length + this.macKey.length + deviceIdExtractedBytes.length) throw new RuntimeException("Invalid key blob");
            splitBytes(unwrappedBytes, new byte[][] { this.salt, this.aesKey, this.nonce, this.macKey, deviceIdExtractedBytes });
            if (!Arrays.equals(deviceIdBytes, deviceIdExtractedBytes)) {
                // On an id mismatch, the keys just copied in are zeroed before throwing.
                wipe();
                throw new RuntimeException("Invalid key blob");
            }
        }
        
        private int sumAbs(byte[] bytes, int offset, int length) {
            int sum = 0;
            for (int i = 0; i < length; i++) {
                // Math.abs on a byte gives 0 to 128, so the sum is never negative and the
                // modulo-10 pad length stays between 0 and 9.
                sum += Math.abs(bytes[offset + i]);
            }
            return sum;
        }
        
        private void fillRandom(byte[] bytes, SecureRandom random, int offset, int length) {
            // A zero length copies nothing, which happens whenever the pad length is 0.
            byte[] dataToAdd = new byte[length];
            random.nextBytes(dataToAdd);
            System.arraycopy(dataToAdd, 0, bytes, offset, length);
            Arrays.fill(dataToAdd, (byte) 0);
        }
    }
}
