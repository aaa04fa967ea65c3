package com.prironix.commons.sys.utils;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p><b>Description:</b><br>
 * Generates AES-128 symmetrical obfuscation <i>(encryption)</i> of passwords using a secret key.<br><br>
 * 
 * Uses a 128 bit key <i>(actually a 16 byte array)</i> for the password encryption and decryption
 * with the <i>AES/GCM/NoPadding</i> mode and <i>Base64</i> encoding.
 * <br><br>
 * An example on how to generate a new secure key:
 * <pre><code>
 *    // use the writer of your choice, e.g. <code>OutputStreamWriter(System.out)</code>
 *    try (final Writer writer = new StringWriter())
 *    {
 *        PasswordObfuscation.writeNewGeneratedKey(writer);
 *        System.out.print(writer.toString());
 *    }
 * </code></pre>
 * which prints the 16 key bytes as comma separated decimal values.
 * </p>
 */
public class PasswordObfuscation
{
    /** a default instance of the password obfuscation */
    private static final PasswordObfuscation DEFAULT_INSTANCE;
    /**
     * The default instance uses an all-zero key array, so anything it encrypts can be decrypted by
     * anyone holding this class.
     */
    static
    {
        // placeholder default key
        byte[] obfuscationKey = new byte[PasswordObfuscation.AES_KEY_SIZE];

        DEFAULT_INSTANCE = new PasswordObfuscation(obfuscationKey);
    }

    /** AES cipher algorithm */
    private static final String CIPHER_ALGORITHM = "AES";
    /** AES in GCM mode without padding */
    private static final String CIPHER_ALGORITHM_FULLSPEC = "AES/GCM/NoPadding";
    /** AES 128 bit key */
    private static final int AES_KEY_SIZE = 16; // 128 bit
    /** GCM authentication tag length*/
    private static final int GCM_TAG_SIZE = 16;
    /** GCM IV length*/
    private static final int GCM_IV_SIZE = 12;
    /** the default charset/encoding of the password */
    private static final Charset PASSWORD_CHARSET = StandardCharsets.UTF_8;

    /** the secure random generator for creating the IV (initialization vector) */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /** base64 encoder */
    private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();
    /** base64 decoder */
    private static final Base64.Decoder BASE64_DECODER = Base64.getDecoder();

    /** the password secret key */
    private final SecretKey m_secretKey;

    /**
     * Construct a new password encryption/decryption generator
     * @param key the given AES 128 bit key <i>(exactly 16 bytes)</i> to be used for the password encryption and decryption
     */
    public PasswordObfuscation(byte[] key)
    {
        if (key.length != AES_KEY_SIZE)
        {
            // A wrong length is rejected here, before any cipher use, instead of failing later
            // inside Cipher.init.
            throw new IllegalArgumentException(String.format("Key length must be %d bit", AES_KEY_SIZE * 8));
        }
        m_secretKey = new SecretKeySpec(key, CIPHER_ALGORITHM);
    }

    /**
     * Return the (to store) ready AES 128 encrypted password representation in Base64 string format
     * @param strUncryptedPassword the plain password text to be encrypted
     * @return the encrypted password in Base64 string format
     * @throws GeneralSecurityException if an error occurs while trying the encryption
     */
    public String encryptPassword(String strUncryptedPassword) throws GeneralSecurityException
    {
        byte[] initializationVector = new byte[GCM_IV_SIZE];
        byte[] unencryptedPassword = strUncryptedPassword.getBytes(PASSWORD_CHARSET);

        // A fresh random IV per call is required by GCM: reusing an IV with the same key breaks
        // its confidentiality and authentication.
        SECURE_RANDOM.nextBytes(initializationVector);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_FULLSPEC);
        // The tag length is given in bits, so 16 bytes becomes 128.
        cipher.init(Cipher.ENCRYPT_MODE, m_secretKey, new GCMParameterSpec(GCM_TAG_SIZE * 8, initializationVector));

        // GCM without padding gives ciphertext as long as the plaintext plus the tag, so the blob
        // layout is IV, ciphertext, tag; a 5 byte password gives 12 + 5 + 16 = 33 bytes, which
        // Base64 turns into 44 characters.
        final int iBlobValueSize = GCM_IV_SIZE + unencryptedPassword.length + GCM_TAG_SIZE;
        byte[] blobValue = ByteBuffer.allocate(iBlobValueSize)
                .put(initializationVector)
                .put(cipher.doFinal(unencryptedPassword))
                .array();

        return BASE64_ENCODER.encodeToString(blobValue);
    }

    /**
     * Return the clear/decrypted password
     * @param strEncryptedPassword the obfuscated password in Base64 string format
     * @return the decrypted <i>(clear)</i> password
     * @throws GeneralSecurityException if an error occurs while trying the decryption
     */
    public String decryptPassword(String strEncryptedPassword) throws GeneralSecurityException
    {
        try 
        {
            ByteBuffer blobValueByteBuffer = ByteBuffer.wrap(BASE64_DECODER.decode(strEncryptedPassword));
            byte[] initializationVector = new byte[GCM_IV_SIZE];
            // Reads the first 12 bytes as the IV, matching the layout written by encryptPassword;
            // a blob shorter than that throws BufferUnderflowException.
            blobValueByteBuffer.get(initializationVector);
            byte[] encryptedPassword = new byte[blobValueByteBuffer.remaining()];
            blobValueByteBuffer.get(encryptedPassword);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_FULLSPEC);
            cipher.init(Cipher.DECRYPT_MODE, m_secretKey, new GCMParameterSpec(GCM_TAG_SIZE * 8 /*in bits*/, initializationVector));
            // doFinal checks the tag, so a wrong key or altered blob throws AEADBadTagException
            // instead of returning garbage.
            return new String(cipher.doFinal(encryptedPassword), PASSWORD_CHARSET);
        }
        catch (final RuntimeException runtimeException)
        {
            // Bad Base64 and short blobs raise runtime exceptions; wrapping them gives callers a
            // single checked exception type for every bad input.
            throw new GeneralSecurityException("Illegal password blob value", runtimeException);
        }
    }

    /**
     * Return the (to store) ready AES 128 encrypted password representation in Base64 string format,
     * using the key of the default instance.<br><br>
     * Beware: this can be used for very simple obfuscation only, and not for serious password encryption, as
     * the default key is part of the code.
     *
     * @param strUncryptedPassword the plain and cleartext password text to be encrypted using the default key
     * @return the encrypted password in Base64 string format
     * @throws IllegalStateException if an error occurs while trying the encryption
     */
    public static String defaultEncryptPassword(String strUncryptedPassword)
    {
        try
        {
            return DEFAULT_INSTANCE.encryptPassword(strUncryptedPassword);
        }
        catch (GeneralSecurityException generalSecurityException)
        {
            throw new IllegalStateException("Failed to encrypt password", generalSecurityException);
        }
    }

    /**
     * Return the clear/decrypted password, using the key of the default instance.
     * @param strEncryptedPassword the obfuscated password in Base64 string format
     * @return the decrypted <i>(clear)</i> password
     * @throws IllegalStateException if an error occurs while trying the decryption
     */
    public static String defaultDecryptPassword(String strEncryptedPassword)
    {
        try
        {
            return DEFAULT_INSTANCE.decryptPassword(strEncryptedPassword);
        }
        catch (GeneralSecurityException generalSecurityException)
        {
            throw new IllegalStateException("Failed to decrypt password", generalSecurityException);
        }
    }

    /**
     * Convenient helper for generating a new key for using the secret key password encryption/descryption mechanism<br>
     * 
     * @param writer the writer to dump out the key text
     * @throws IOException if an IO error occurred on the given writer
     */
    public static void writeNewGeneratedKey(Writer writer) throws IOException
    {
        byte[] keyBytes = new byte[AES_KEY_SIZE];
        SECURE_RANDOM.nextBytes(keyBytes);

        boolean bFirst = true;
        for (byte keyByte : keyBytes)
        {
            if (!bFirst)
            {
                writer.append(", ");
            }
            // Each byte is written as signed decimal, from -128 to 127, so the output can be
            // pasted directly into a Java byte array literal.
            writer.append(String.valueOf(keyByte));
            bFirst = false;
        }
        writer.flush();
    }

}
