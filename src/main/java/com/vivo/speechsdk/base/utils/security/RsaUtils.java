/*
 * Provides RSA encryption with a public key and decryption with a private key. Input longer than
 * the cipher's block size is split into block-sized pieces, and the results are joined. A static
 * initializer tries to register the BouncyCastle provider by reflection. The resulting provider
 * name, or null, decides whether the ciphers and the shared KeyFactory come from that provider or
 * from the platform defaults. The key readers turn encoded key bytes into key objects, which the
 * two cipher methods then accept along with a caller-supplied transformation string.
 */
package com.vivo.speechsdk.base.utils.security;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    public static final String PUB_KEY = "MIGfMA0GCSqGSIb3"
            + "DQEBAQUAA4GNADCBiQKBgQDczHSImsT7UywQemtIMOxX"
            + "56Cq1gL3ubM43xDywXt0/DCPXbh8hVEA47fKNQDQpfgB"
            + "w+wMq/SJFgy6vGcDZPW3bR7TW1qg8rwVAEn1YMY5U63t"
            + "S/5ObOfQ68L7kpRTAOL+ooFtM6835r90uEPFkXPxbYpT"
            + "prWjz35GxrHRf48x4wIDAQAB";

    public static final String providerName;
    public static final KeyFactory keyFactory;
    static {
        String ProviderName;
        try {
            // Loading the provider class by name lets this run without BouncyCastle on the
            // classpath. Any failure here, including a missing class, leaves the provider name
            // null.
            Security.addProvider((Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance());
            ProviderName = "BC";
        } catch (Exception ignore) {
            ProviderName = null;
        }
        providerName = ProviderName;

        // The factory uses the same provider choice as the cipher methods. A failed lookup is
        // swallowed, and keyFactory stays null.
        KeyFactory instance = null;
        try {
            if (providerName == null) {
                instance = KeyFactory.getInstance("RSA");
            } else {
                instance = KeyFactory.getInstance("RSA", providerName);
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException ignore) {
        }
        keyFactory = instance;
    }

    /**
     * Returns an empty array, not an exception, when any argument is null. The rsa argument is the
     * full Cipher transformation string, looked up through the provider chosen at class load.
     */
    public static byte[] encryptByPublicKey(byte[] plainTextData, PublicKey publicKey, String rsa) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, IllegalBlockSizeException, NoSuchPaddingException {
        if (plainTextData != null && publicKey != null && rsa != null) {
            Cipher cipher = null;
            if (providerName == null) {
                cipher = Cipher.getInstance(rsa);
            } else {
                cipher = Cipher.getInstance(rsa, providerName);
            }
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, publicKey);
            int dataLength = plainTextData.length;
            // The piece size comes from the cipher itself, so it depends on the key, padding and
            // provider. Input no longer than it is encrypted in a single call.
            int blockSize = cipher.getBlockSize();
            if (dataLength <= blockSize) {
                try {
                    return cipher.doFinal(plainTextData);
                } catch (BadPaddingException e) {
                    throw new RuntimeException(e);
                }
            } else {
                try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                    int encryptLen = 0;
                    int byteTimes = 0;

                    // Worked case with a block size of 100 and 250 input bytes: the pieces cover
                    // offsets 0-99, 100-199 and 200-249. encryptLen then becomes 300, cellLen
                    // turns negative, and the joined output is returned. Each doFinal resets the
                    // cipher, so the same instance serves every piece.
                    while(true) {
                        int cellLen = dataLength - encryptLen;
                        if (cellLen <= 0) {
                            return outputStream.toByteArray();
                        }

                        byte[] cellData;
                        if (cellLen > blockSize) {
                            cellData = cipher.doFinal(plainTextData, encryptLen, blockSize);
                        } else {
                            cellData = cipher.doFinal(plainTextData, encryptLen, cellLen);
                        }

                        outputStream.write(cellData, 0, cellData.length);
                        // The next offset is recomputed from the piece count rather than
                        // accumulated, so offsets stay at exact multiples of blockSize.
                        encryptLen = ++byteTimes * blockSize;
                    }
                } catch (BadPaddingException | IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * Mirrors encryptByPublicKey with mode 2 (Cipher.DECRYPT_MODE). Each blockSize-long slice of
     * the input is decrypted on its own, so the input must be the concatenated ciphertext pieces.
     */
    public static byte[] decryptByPrivateKey(byte[] encryptData, PrivateKey privateKey, String rsa) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encryptData != null && privateKey != null && rsa != null) {
            Cipher cipher = null;
            if (providerName == null) {
                cipher = Cipher.getInstance(rsa);
            } else {
                cipher = Cipher.getInstance(rsa, providerName);
            }
            cipher.init(2, privateKey);
            int dataLength = encryptData.length;
            int blockSize = cipher.getBlockSize();
            if (dataLength <= blockSize) {
                // A single block lets BadPaddingException reach the caller directly. In the
                // multi-block path, any failure arrives wrapped in a RuntimeException, including
                // runtime ones.
                return cipher.doFinal(encryptData);
            } else {
                try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                    int encryptLen = 0;
                    int byteTimes = 0;

                    while(true) {
                        int cellLen = dataLength - encryptLen;
                        if (cellLen <= 0) {
                            return outputStream.toByteArray();
                        }

                        byte[] cellData;
                        if (cellLen > blockSize) {
                            cellData = cipher.doFinal(encryptData, encryptLen, blockSize);
                        } else {
                            cellData = cipher.doFinal(encryptData, encryptLen, cellLen);
                        }

                        outputStream.write(cellData, 0, cellData.length);
                        encryptLen = ++byteTimes * blockSize;
                    }
                } catch (BadPaddingException | RuntimeException | IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * Expects PKCS#8 DER key bytes. An invalid encoding is logged and rethrown as an unchecked
     * exception.
     */
    public static PrivateKey readRSAPrivateKey(byte[] key) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
            return keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            LogUtil.e("RsaUtils","readRSAPrivateKey e=" + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo DER bytes. Errors are handled as in readRSAPrivateKey.
     */
    public static PublicKey readRSAPublicKey(byte[] key) {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
            return keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
            LogUtil.e("RsaUtils","readRSAPublicKey e=" + e.toString());
            throw new RuntimeException(e);
        }
    }
}
