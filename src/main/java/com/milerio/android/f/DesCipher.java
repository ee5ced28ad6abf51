/*
 * Decrypts Base64-encoded DES ciphertext with a key derived from text. create() is the only way to
 * get an instance: the private constructor resolves the transformation name, then createKey builds
 * the SecretKey from the key text's UTF-8 bytes, so a returned DesCipher always holds its key. The
 * key factory and the Cipher both take their name from transformationFor(), which keeps the
 * method-to-algorithm mapping in one place. Any method other than EM_DES is rejected during
 * construction.
 */
package com.milerio.android.f;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The Class that handles DES decryption.
 * 
 */
public final class DesCipher {

    /** The encryption method. */
    private EncryptionMethod method = null;

    /** The transformation for this method. */
    private String transformation = null;

    /** The shared key, as a text. */
    private String keyText = null;

    /** The secret key for this encryption/decryption process. */
    private SecretKey key = null;

    /**
     * Instantiates a new algo.
     * @param method
     *            the encryption method
     * @param keyText
     *            the key for decryption, as a text
     */
    private DesCipher(final EncryptionMethod method, final String keyText) {
        super();
        this.method = method;
        // Resolving the transformation here makes an unsupported method fail in the constructor,
        // before any key work is done.
        this.transformation = transformationFor(method);

        this.keyText = keyText;
        this.key = null;
    }

    /**
     * Creates the algo and creates the secret key based on the text received as a parameter.
     * @param method
     *            the encryption method
     * @param keyText
     *            the key for decryption, as a text
     * @return the new algo created
     * @throws GeneralSecurityException the general security exception
     */
    public static DesCipher create(final EncryptionMethod method, final String keyText)
            throws GeneralSecurityException {
        DesCipher algo = new DesCipher(method, keyText);
        algo.key = createKey(method, keyText);
        return algo;
    }

    /**
     * Decodes the Base64 text and decrypts it using the secret key generated at {@code create} method.
     * The decrypted bytes are read as UTF-8.
     * @param encryptedText
     *            the encrypted text
     * @return the decrypted text
     * @throws GeneralSecurityException
     *             the general security exception that is triggered when an error was detected
     */
    public String decrypt(final String encryptedText) throws GeneralSecurityException {
        String result;
        try {
            // Malformed Base64 raises IllegalArgumentException from Base64.decode, which the
            // catches below do not intercept.
            final byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
            // A new Cipher is built on every call, so calls on one instance share no cipher state.
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            result = new String(decryptedBytes, "UTF8");
        } catch (GeneralSecurityException e) {
            // Any security failure, such as a bad padding or block size, is rewrapped as a plain
            // GeneralSecurityException with the original kept as the cause.
            throw new GeneralSecurityException(e.getLocalizedMessage(), e);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is reached only
            // if that guarantee fails; it surfaces as an unchecked exception.
            throw new NullPointerException(String.format("Internal error: encoding '%s' not supported",
                    "UTF8"));
        }
        return result;
    }

    /**
     * Creates the key based on the key text and the encryption method. The {@code keyText} is encoded
     * as UTF-8.
     * @param method the encryption method
     * @param keyText the secret key, as a text
     * @return the secret key
     * @throws GeneralSecurityException the general security exception
     */
    private static SecretKey createKey(final EncryptionMethod method, final String keyText)
            throws GeneralSecurityException {
        SecretKey key = null;
        try {
            // DESKeySpec uses the first 8 bytes of this array and throws InvalidKeyException when
            // fewer are present, so the key text must encode to at least 8 UTF-8 bytes; for
            // "abcdefgh", exactly those 8 bytes form the key.
            final byte[] keyBytes = keyText.getBytes("UTF8");

            switch (method) {
                case EM_DES: {
                    DESKeySpec keySpec = new DESKeySpec(keyBytes);
                    SecretKeyFactory fact = SecretKeyFactory.getInstance(transformationFor(method));
                    key = fact.generateSecret(keySpec);
                    break;
                    }
                default: {
                    // InvalidParameterException is a runtime exception, so it escapes the
                    // GeneralSecurityException catch below rather than being rewrapped.
                    throw new InvalidParameterException(
                            String.format("Internal error: encryption method '%s' not supported", method.toString()));
                    }
            }
        } catch (GeneralSecurityException e) {
            throw new GeneralSecurityException(e.getLocalizedMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new NullPointerException(String.format("Internal error: encoding '%s' not supported",
                    "UTF8"));
        }
        return key;
    }

    /**
     * Returns the transformation name that will go to the factory.
     * @param method the encryption method
     * @return the transformation name
     */
    private static String transformationFor(final EncryptionMethod method) {
        String transformation = null;

        // Maps each supported method to its JCA algorithm name; a null method throws
        // NullPointerException at the switch.
        switch (method) {
            case EM_DES:
                transformation = "DES";
                break;
            default:
                throw new InvalidParameterException(
                        String.format("Internal error: encryption method '%s' not supported", method.toString()));
        }
        return transformation;
    }

}
