/*
 * Wraps a native cipher library behind the ISecurityKeyCipher interface, with one cached instance
 * for each reporting flag. Each AES, RSA, sign and verify call builds a NativeRequest, runs
 * SDKCipherNative.execute at most twice through shouldRetry, and then wraps or unwraps the output
 * in a ProtocolPackage, FixedKeyPackage or RandomKeyPackage. The two instances share one
 * CipherConfig. initialize fills that config with the device unique id, key version, public key
 * hash, package name and key name. Encryption stamps the current key version and key name into the
 * package header. Decryption refuses packages whose key version is newer than the config's.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtil;

public class SecurityKeyCipher2 implements ISecurityKeyCipher {
    /**
     * Two slots indexed by the report flag: slot 1 holds the reporting instance and slot 0 the
     * silent one. Both slots point at the same CipherConfig once both exist.
     */
    public static final SecurityKeyCipher2[] instances = new SecurityKeyCipher2[2];
    /**
     * Holds the context, unique id, key versions, key name and cipher mode. It stays null until
     * getInstance assigns it, so every config-reading method needs an instance obtained through
     * getInstance.
     */
    public CipherConfig config = null;
    /**
     * When true, shouldRetry sends each native attempt's outcome to KeyStatHelper.
     */
    public final boolean reportEnabled;

    public SecurityKeyCipher2(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /**
     * Synchronized on the class, so two threads cannot both build and initialize an instance for
     * the same slot.
     */
    public static synchronized SecurityKeyCipher2 getInstance(Context context, boolean report) {
        // The slot index is 1 for report true and 0 for false; 1 minus that index picks the
        // sibling slot.
        final SecurityKeyCipher2 instance = instances[report ? 1 : 0];
        if (instance != null) {
            return instance;
        }
        SecurityKeyCipher2 securityKeyCipher = new SecurityKeyCipher2(report);
        // Only the first instance created runs initialize and the native setup; a second instance
        // reuses the already initialized config.
        if (instances[1 - (report ? 1 : 0)] == null) {
            securityKeyCipher.config = new CipherConfig();
            securityKeyCipher.config.setContext(context);
            // If initialize returns false nothing is cached and the method returns null, so the
            // next call tries to initialize again.
            if (securityKeyCipher.initialize()) {
                instances[report ? 1 : 0] = securityKeyCipher;
            }
        } else {
            // the other instance is already set up, share its configuration
            securityKeyCipher.config = instances[1 - (report ? 1 : 0)].config;
            // Because the config object is shared, a later refreshKey or setKeyName through either
            // instance changes the key name both instances use.
            instances[report ? 1 : 0] = securityKeyCipher;
        }
        return instances[report ? 1 : 0];
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean storeKey(String key) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public String getToken() {
        return this.config.getToken();
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public String getUpdateKeyString() throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean isAutoUpdateKey() {
        return false;
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean setAutoUpdateKey(boolean z) {
        return false;
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean updateKey() throws SecurityKeyException {
        return false;
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] exportKey(int keyType) throws SecurityKeyException {
        throw StringUtil.createSecurityException("SecurityKey", "exportKey not supported", "operate mode not match", 152);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] aesEncrypt(byte[] data, String params) throws SecurityKeyException {
        int packageType = 5;
        try {
            // Malformed JSON is logged and ignored, so the header type stays at its default of 5.
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("encryptionType")) {
                packageType = jsonObject.getInt("encryptionType");
            }
        } catch (JSONException e) {
            Logger.exception("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
        }
        return encryptWithType(data, packageType, this.config.getKeyVersion(1));
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] aesEncrypt(byte[] data) throws SecurityKeyException {
        return aesEncryptByVersion(data, this.config.getKeyVersion(1));
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] rsaEncrypt(byte[] data, String params) throws SecurityKeyException {
        return rsaEncrypt(data);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] rsaEncrypt(byte[] data) throws SecurityKeyException {
        return rsaEncryptByVersion(data, this.config.getKeyVersion(2));
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] sign(byte[] data, String params) throws SecurityKeyException {
        return sign(data);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] sign(byte[] data) throws SecurityKeyException {
        return signByVersion(data, this.config.getKeyVersion(2));
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] aesDecrypt(byte[] data) throws SecurityKeyException {
        ensureNativeLoaded();
        ProtocolPackage protocolPackage = ProtocolPackage.buildProtocolPackage(data);
        int type = protocolPackage.getType();
        if (type == 3 || type == 4 || type == 5 || type == 15 || type == 17) {
            int currentKeyVersion = this.config.getKeyVersion(1);
            // Data encrypted under a newer key version than this device reports cannot be
            // decrypted. For example, package version 3 against config version 2 throws code 183.
            if (protocolPackage.getKeyVersion() > currentKeyVersion) {
                throw StringUtil.createSecurityException("SecurityKey", StringUtil.newBuilder("aesDecrypt  not supported for pkg.KeyVersion(").append(protocolPackage.getKeyVersion()).append(") > sdk_currentKeyVersion(").append(currentKeyVersion).append(")").toString(), "decrypt  keyversion  of the data is greater than the currently supported version", 183);
            }
            NativeRequest nativeRequest = new NativeRequest();
            SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.DECRYPT;
            nativeRequest.setOperateType(2);
            SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES;
            nativeRequest.setEncryptType(1);
            // Decrypts with the key version recorded in the package, not the current one, so data
            // from older key versions still opens.
            nativeRequest.setKeyVersion(protocolPackage.getKeyVersion());
            nativeRequest.setData(protocolPackage.getData());
            NativeResponse response;
            int attempts = 0;
            // The body runs at least once; shouldRetry allows one more execution after a failure,
            // two in total.
            do {
                response = SDKCipherNative.execute(nativeRequest);
                attempts++;
            } while (shouldRetry(4, 21313, attempts, response));
            // Success needs both a zero error code and non-null output. A zero code with null
            // output is reported as -1000.
            if (response.getErr() == 0) {
                if (response.getOutput() != null) {
                    return response.getOutput();
                }
                throw StringUtil.createSecurityException("SecurityKey", "aesDecrypt output is null", "unknown error!", -1000);
            }
            Logger.error("SecurityKey", StringUtil.newBuilder("aesDecrypt fail:").append(response.getErr()).toString());
            throw new SecurityKeyException(response.getErr());
        }
        Logger.error("SecurityKey", "aesDecrypt decrypt type " + type + " is not supported");
        throw new SecurityKeyException("encrypt type of data is not supported", 154);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] rsaDecrypt(byte[] data) throws SecurityKeyException {
        ensureNativeLoaded();
        ProtocolPackage protocolPackage = ProtocolPackage.buildProtocolPackage(data);
        int currentKeyVersion = this.config.getKeyVersion(2);
        if (protocolPackage.getKeyVersion() > currentKeyVersion) {
            throw StringUtil.createSecurityException("SecurityKey", StringUtil.newBuilder("rsaDecrypt  not supported for pkg.KeyVersion(").append(protocolPackage.getKeyVersion()).append(") > sdk_currentKeyVersion(").append(currentKeyVersion).append(")").toString(), "decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.DECRYPT;
        nativeRequest.setOperateType(2);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.RSA;
        nativeRequest.setEncryptType(2);
        nativeRequest.setKeyVersion(protocolPackage.getKeyVersion());
        nativeRequest.setData(protocolPackage.getData());
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(4, 21315, attempts, response));
        if (response.getErr() == 0) {
            if (response.getOutput() != null) {
                return response.getOutput();
            }
            throw StringUtil.createSecurityException("SecurityKey", "rsaDecrypt output is null", "unknown error!", -1000);
        }
        Logger.error("SecurityKey", StringUtil.newBuilder("rsaDecrypt fail:").append(response.getErr()).toString());
        throw new SecurityKeyException(response.getErr());
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean setCipherMode(int mode) {
        if (mode == 3 || mode == 4) {
            refreshKey();
            return true;
        }
        Logger.error("SecurityKey", "setCipherMode not supported:" + mode);
        return false;
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public int getCurCipherMode() {
        return this.config.getCipherMode();
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] getProtocolHeader(int type) throws SecurityKeyException {
        ensureNativeLoaded();
        int keyVersion = 0;
        switch (type) {
            case 5:
            case 17:
                keyVersion = this.config.getKeyVersion(1);
                break;
            case 6:
            case 10:
                keyVersion = this.config.getKeyVersion(2);
                break;
            case 15:
                keyVersion = this.config.getKeyVersion(1);
                break;
            case 16:
                keyVersion = 1;
                break;
        }
        // Type 16 gets a fixed-key header with a fresh 16-byte salt. Each call therefore returns a
        // different header, which matches the layout aesFixedEncrypt produces.
        if (type == 16) {
            String keyName = StringUtil.newBuilder("fixedKey@").append(this.config.getPackageName()).toString();
            FixedKeyPackage fixedKeyPackage = new FixedKeyPackage(keyName, 1, type, null);
            fixedKeyPackage.setSalt(randomBytes(16));
            return fixedKeyPackage.getHeaderBytes();
        }
        return new ProtocolPackage(this.config.getKeyName(keyVersion), keyVersion, type, null).getHeaderbytes();
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public String getUniqueId() {
        return this.config.getUniqueId();
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public int getKeyVersion(int keyType) {
        return this.config.getKeyVersion(keyType);
    }

    /**
     * Guard placed first in every native-backed method. It throws code 182 if the native library
     * did not load, before any request is built.
     */
    public final void ensureNativeLoaded() throws SecurityKeyException {
        if (!SDKCipherNative.isLoadSoOK) {
            throw StringUtil.createSecurityException("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!", "libvivoseckey.so is load failed,please check!", 182);
        }
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public byte[] signFast(byte[] data) throws SecurityKeyException {
        return encryptWithAction(ByteStrUtil.bytesToString(data).getBytes(), 17, this.config.getKeyVersion(1), 21321);
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean signatureVerify(byte[] data, byte[] signature) throws SecurityKeyException {
        ensureNativeLoaded();
        ProtocolPackage protocolPackage = ProtocolPackage.buildProtocolPackage(signature);
        int currentKeyVersion = this.config.getKeyVersion(4);
        if (protocolPackage.getKeyVersion() > currentKeyVersion) {
            throw StringUtil.createSecurityException("SecurityKey", StringUtil.newBuilder("signatureVerify  not supported for pkg.KeyVersion(").append(protocolPackage.getKeyVersion()).append(") > sdk_currentKeyVersion(").append(currentKeyVersion).append(")").toString(), "decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.VERIFY;
        nativeRequest.setOperateType(4);
        nativeRequest.setEncryptType(0);
        nativeRequest.setKeyVersion(protocolPackage.getKeyVersion());
        // The native verifier receives the data followed directly by the signature payload. For
        // example, 3 data bytes and a 256-byte payload give a 259-byte buffer with the data at
        // offsets 0–2.
        byte[] combined = new byte[data.length + protocolPackage.getData().length];
        System.arraycopy(data, 0, combined, 0, data.length);
        System.arraycopy(protocolPackage.getData(), 0, combined, data.length, protocolPackage.getData().length);
        nativeRequest.setData(combined);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(4, 21317, attempts, response));
        if (response.getErr() != 0) {
            Logger.error("SecurityKey", StringUtil.newBuilder("sign fail:").append(response.getErr()).toString());
            return false;
        }
        return true;
    }

    @Override // com.vivo.seckeysdk.utils.ISecurityKeyCipher
    public boolean signatureVerifyFast(byte[] data, byte[] signature) throws SecurityKeyException {
        String digest = ByteStrUtil.bytesToString(data);
        ProtocolPackage protocolPackage = ProtocolPackage.buildProtocolPackage(signature);
        int keyVersion = protocolPackage.getKeyVersion();
        byte[] cipherData = protocolPackage.getCipherData();
        // Action code 21322 is excluded from reporting in shouldRetry, so fast verification never
        // sends statistics.
        return Arrays.equals(ProtocolPackage.buildProtocolPackage(encryptWithAction(digest.getBytes(), 17, keyVersion, 21322)).getCipherData(), cipherData);
    }

    /**
     * Signs with the given key version. The output is wrapped as a type-9 package whose header
     * carries the key version the native layer reports back.
     */
    public byte[] signByVersion(byte[] data, int keyVersion) throws SecurityKeyException {
        ensureNativeLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.SIGN;
        nativeRequest.setOperateType(3);
        nativeRequest.setEncryptType(0);
        nativeRequest.setData(data);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(4, 21316, attempts, response));
        if (response.getErr() != 0) {
            Logger.error("SecurityKey", StringUtil.newBuilder("sign fail:").append(response.getErr()).toString());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() != null) {
            // The key name and version in the header come from the response, not from the
            // keyVersion argument, so the header names the key actually used.
            return new ProtocolPackage(this.config.getKeyName(response.getKeyVersion()), response.getKeyVersion(), 9, response.getOutput()).getbytes();
        } else {
            throw StringUtil.createSecurityException("SecurityKey", "sign output is null", "unknown error!", -1000);
        }
    }

    /**
     * RSA encryption with an explicit key version. The output is wrapped as a type-7 package,
     * whose version rsaDecrypt later checks against the type-2 key version.
     */
    public byte[] rsaEncryptByVersion(byte[] data, int keyVersion) throws SecurityKeyException {
        ensureNativeLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.ENCRYPT;
        nativeRequest.setOperateType(1);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.RSA;
        nativeRequest.setEncryptType(2);
        nativeRequest.setData(data);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(4, 21314, attempts, response));
        if (response.getErr() != 0) {
            Logger.error("SecurityKey", StringUtil.newBuilder("rsaEncrypt fail:").append(response.getErr()).toString());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() != null) {
            return new ProtocolPackage(this.config.getKeyName(response.getKeyVersion()), response.getKeyVersion(), 7, response.getOutput()).getbytes();
        } else {
            throw StringUtil.createSecurityException("SecurityKey", "rsaEncrypt output is null", "unknown error!", -1000);
        }
    }

    /**
     * Default AES path, producing a type-5 package, which aesDecrypt accepts.
     */
    public byte[] aesEncryptByVersion(byte[] data, int keyVersion) throws SecurityKeyException {
        return encryptWithType(data, 5, keyVersion);
    }

    /**
     * Shared AES encryption core. packageType only affects the header written around the output,
     * not the native call.
     */
    public final byte[] encryptWithType(byte[] data, int packageType, int keyVersion) throws SecurityKeyException {
        ensureNativeLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.ENCRYPT;
        nativeRequest.setOperateType(1);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES;
        nativeRequest.setEncryptType(1);
        nativeRequest.setData(data);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(4, 21312, attempts, response));
        if (response.getErr() != 0) {
            Logger.error("SecurityKey", StringUtil.newBuilder("aesEncrypt fail:").append(response.getErr()).toString());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() != null) {
            return new ProtocolPackage(this.config.getKeyName(response.getKeyVersion()), response.getKeyVersion(), packageType, response.getOutput()).getbytes();
        } else {
            throw StringUtil.createSecurityException("SecurityKey", "aesEncrypt output is null", "unknown error!", -1000);
        }
    }

    /**
     * Encrypts with the fixed AES key type and no key version set on the request. A random 16-byte
     * salt is prepended to the plaintext before the native call and also stored in the package
     * header, so aesFixedDecrypt can rebuild the same input layout.
     */
    public byte[] aesFixedEncrypt(byte[] data) throws SecurityKeyException {
        ensureNativeLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.ENCRYPT;
        nativeRequest.setOperateType(1);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES_FIXED;
        nativeRequest.setEncryptType(3);
        byte[] salt = randomBytes(16);
        // Layout is salt then plaintext. For example, 10 bytes of data give a 26-byte buffer with
        // the plaintext starting at offset 16.
        byte[] combined = new byte[salt.length + data.length];
        System.arraycopy(salt, 0, combined, 0, salt.length);
        System.arraycopy(data, 0, combined, salt.length, data.length);
        nativeRequest.setData(combined);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(6, 21312, attempts, response));
        if (response.getErr() == 0) {
            if (response.getOutput() != null) {
                String keyName = StringUtil.newBuilder("fixedKey@").append(this.config.getPackageName()).toString();
                // The package is written with key version 1 and type 16, matching the fixed-key
                // header from getProtocolHeader.
                FixedKeyPackage fixedKeyPackage = new FixedKeyPackage(keyName, 1, 16, response.getOutput());
                fixedKeyPackage.setSalt(salt);
                return fixedKeyPackage.toBytes();
            }
            throw StringUtil.createSecurityException("SecurityKey", "aesEncryptByFixed output is null", "unknown error!", -1000);
        }
        Logger.error("SecurityKey", StringUtil.newBuilder("aesEncryptByFixed fail:").append(response.getErr()).toString());
        throw new SecurityKeyException(response.getErr());
    }

    /**
     * Reverses aesFixedEncrypt. It parses the fixed-key package, then rejoins the stored salt and
     * cipher data in the same salt-first order before the native decrypt.
     */
    public byte[] aesFixedDecrypt(byte[] data) throws SecurityKeyException {
        ensureNativeLoaded();
        FixedKeyPackage fixedKeyPackage = FixedKeyPackage.parse(data);
        byte[] salt = fixedKeyPackage.getSalt();
        new String(salt);
        // A salt of at least 16 bytes is required; shorter or missing salts end in code -10
        // without calling the native layer.
        if (salt.length > 15) {
            NativeRequest nativeRequest = new NativeRequest();
            SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.DECRYPT;
            nativeRequest.setOperateType(2);
            SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES_FIXED;
            nativeRequest.setEncryptType(3);
            nativeRequest.setKeyVersion(fixedKeyPackage.getKeyVersion());
            byte[] cipherData = fixedKeyPackage.getData();
            byte[] combined = new byte[salt.length + cipherData.length];
            System.arraycopy(salt, 0, combined, 0, salt.length);
            System.arraycopy(cipherData, 0, combined, salt.length, cipherData.length);
            nativeRequest.setData(combined);
            NativeResponse response;
            int attempts = 0;
            do {
                response = SDKCipherNative.execute(nativeRequest);
                attempts++;
            } while (shouldRetry(6, 21313, attempts, response));
            if (response.getErr() == 0) {
                if (response.getOutput() != null) {
                    return response.getOutput();
                }
                throw StringUtil.createSecurityException("SecurityKey", "aesDecrypt output is null", "unknown error!", -1000);
            }
            Logger.error("SecurityKey", StringUtil.newBuilder("aesDecrypt fail:").append(response.getErr()).toString());
            throw new SecurityKeyException(response.getErr());
        }
        throw new SecurityKeyException("aes decrypt error", -10);
    }

    /**
     * Encrypts with the random-key AES type under a fresh 12-byte IV. The IV, additional data,
     * Galois MAC and ECC public key from the response are all written into the package, since
     * aesRandomDecrypt must hand every one of them back.
     */
    public byte[] aesRandomEncrypt(byte[] data) throws SecurityKeyException {
        ensureNativeLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.ENCRYPT;
        nativeRequest.setOperateType(1);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES_RANDOM;
        nativeRequest.setEncryptType(4);
        byte[] iv = randomBytes(12);
        nativeRequest.setIV(iv);
        nativeRequest.setData(data);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(8, 21312, attempts, response));
        if (response.getErr() == 0) {
            if (response.getOutput() != null) {
                String keyName = StringUtil.newBuilder("randomkey_v1@").append(this.config.getPackageName()).toString();
                // The package records key version 5 and type 18 regardless of the config's key
                // versions.
                return new RandomKeyPackage(keyName, 5, 18, response.getOutput(), iv, response.getAdditionalData(), response.getGaloisMAC(), response.getEccPublicKey()).toBytes();
            }
            throw StringUtil.createSecurityException("SecurityKey", "aesRandomKeyEncrypt output is null", "aes encrypt error", -3);
        }
        Logger.error("SecurityKey", StringUtil.newBuilder("aesRandomKeyEncrypt fail:").append(response.getErr()).toString());
        throw new SecurityKeyException(response.getErr());
    }

    /**
     * Passes every field parsed from the random-key package back to the native layer. Decryption
     * can succeed only if they are the same values aesRandomEncrypt stored.
     */
    public byte[] aesRandomDecrypt(byte[] data) throws SecurityKeyException {
        ensureNativeLoaded();
        RandomKeyPackage randomKeyPackage = RandomKeyPackage.parse(data);
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.DECRYPT;
        nativeRequest.setOperateType(2);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES_RANDOM;
        nativeRequest.setEncryptType(4);
        nativeRequest.setKeyVersion(randomKeyPackage.getKeyVersion());
        nativeRequest.setIV(randomKeyPackage.getIv());
        nativeRequest.setAdditionalData(randomKeyPackage.getAdditionalData());
        nativeRequest.setGaloisMAC(randomKeyPackage.getGaloisMAC());
        nativeRequest.setEccPublicKey(randomKeyPackage.getEccPublicKey());
        nativeRequest.setData(randomKeyPackage.getData());
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(8, 21313, attempts, response));
        if (response.getErr() == 0) {
            if (response.getOutput() != null) {
                return response.getOutput();
            }
            throw StringUtil.createSecurityException("SecurityKey", "aesRandomKeyDecrypt output is null", "aes decrypt error", -3);
        }
        Logger.error("SecurityKey", StringUtil.newBuilder("aesRandomKeyDecrypt fail:").append(response.getErr()).toString());
        throw new SecurityKeyException(response.getErr());
    }

    /**
     * Same AES encryption as encryptWithType, but the caller supplies the action code used for
     * retry logging and reporting. This lets signFast and signatureVerifyFast be counted
     * separately.
     */
    public final byte[] encryptWithAction(byte[] data, int packageType, int keyVersion, int actionType) throws SecurityKeyException {
        ensureNativeLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.ENCRYPT;
        nativeRequest.setOperateType(1);
        SDKCipherNative.EncryptType encryptType = SDKCipherNative.EncryptType.AES;
        nativeRequest.setEncryptType(1);
        nativeRequest.setData(data);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        int attempts = 0;
        do {
            response = SDKCipherNative.execute(nativeRequest);
            attempts++;
        } while (shouldRetry(4, actionType, attempts, response));
        if (response.getErr() != 0) {
            Logger.error("SecurityKey", StringUtil.newBuilder("aesEncrypt fail:").append(response.getErr()).toString());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() != null) {
            return new ProtocolPackage(this.config.getKeyName(response.getKeyVersion()), response.getKeyVersion(), packageType, response.getOutput()).getbytes();
        } else {
            throw StringUtil.createSecurityException("SecurityKey", "aesEncrypt output is null", "unknown error!", -1000);
        }
    }

    /**
     * Picks the key name from the cipher mode and the type-1 key version. It reads the package
     * name from config, so setPackageName must run first.
     */
    public final void refreshKey() {
        // Modes 1, 3 and 4 use a prefixed name; any other mode uses the bare package name.
        if (this.config.getCipherMode() == 4 || this.config.getCipherMode() == 1 || this.config.getCipherMode() == 3) {
            // Key version 1 selects the "jnisgmain@" prefix; any other version selects
            // "jnisgmain_v2@".
            if (getKeyVersion(1) == 1) {
                CipherConfig cipherConfig = this.config;
                cipherConfig.setKeyName(StringUtil.newBuilder("jnisgmain@").append(this.config.getPackageName()).toString());
                return;
            }
            CipherConfig cipherConfig2 = this.config;
            cipherConfig2.setKeyName(StringUtil.newBuilder("jnisgmain_v2@").append(this.config.getPackageName()).toString());
            return;
        }
        this.config.setKeyName(this.config.getPackageName());
    }

    // Reports the attempt and tells whether a failed native call should be tried again (at most two attempts).
    public boolean shouldRetry(int category, int actionType, int attempt, NativeResponse nativeResponse) {
        if (nativeResponse != null) {
            if (this.reportEnabled && actionType != 21322) {
                KeyStatHelper.report(this.config.getContext(), category, attempt, actionType, nativeResponse.getErr());
            }
            // Success stops the loop at once, so a call that works the first time runs the native
            // code exactly once.
            if (nativeResponse.getErr() == 0) {
                return false;
            }
            Logger.error("SecurityKey", StringUtil.newBuilder("Actiontype ").append(KeyStatHelper.actionName(actionType)).append("error: ").append(nativeResponse.getErr()).toString());
            return attempt < 2;
        }
        if (this.reportEnabled && actionType != 21322) {
            KeyStatHelper.report(this.config.getContext(), category, attempt, actionType, 1000);
        }
        Logger.error("SecurityKey", StringUtil.newBuilder("Actiontype ").append(KeyStatHelper.actionName(actionType)).append("return null").toString());
        return attempt < 2;
    }

    /**
     * Creates a new SecureRandom on each call. The salts and IVs produced here are stored in the
     * packages, so decryption depends on the stored values, not on regenerating them.
     */
    public byte[] randomBytes(int length) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    /**
     * Needs a config with a context, which getInstance sets before calling. It returns false when
     * native init, the unique-id request or the package-name lookup fails, and getInstance then
     * caches nothing.
     */
    public final boolean initialize() {
        if (this.config != null && this.config.getContext() != null) {
            // The initClass flag is set before the load check, so it is set even when the library
            // failed to load.
            SDKCipherNative.initClass = true;
            if (!SDKCipherNative.isLoadSoOK) {
                Logger.error("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
                return true;
            } else if (!SDKCipherNative.init(this.config.getContext().getApplicationContext())) {
                Logger.error("SecurityKey", "SDKCipherNative init fail!");
                return false;
            } else {
                NativeRequest nativeRequest = new NativeRequest();
                SDKCipherNative.OperateType operateType = SDKCipherNative.OperateType.GET_UNIQUE_ID;
                // A single request fetches the unique id, key version and public key hash
                // together.
                nativeRequest.setOperateType(7);
                nativeRequest.setEncryptType(0);
                NativeResponse response = SDKCipherNative.execute(nativeRequest);
                if (response.getErr() != 0) {
                    Logger.error("SecurityKey", StringUtil.newBuilder("SDKCipherNative get fail:").append(response.getErr()).toString());
                    return false;
                }
                byte[] idBytes = response.getOutput();
                // Null output falls back to Build.UNKNOWN and empty output to "Unknown", so config
                // never stores a null or empty unique id.
                String uniqueId = idBytes != null ? new String(idBytes) : Build.UNKNOWN;
                if (TextUtils.isEmpty(uniqueId)) {
                    uniqueId = "Unknown";
                }
                this.config.setUniqueId(uniqueId);
                this.config.setKeyVersion(response.getKeyVersion());
                this.config.setPublicKeyHash(KeyConverter.encode(response.getPubicKeyHash()));
                String packageName = this.config.getContext().getPackageName();
                if (packageName == null) {
                    Logger.error("SecurityKey", "sdk cipher packageName fail");
                    return false;
                }
                // Mode 4 and the package name must both be set before refreshKey. It reads both
                // values and would otherwise fall into the wrong branch or use a null package
                // name.
                this.config.setCipherMode(4);
                this.config.setPackageName(packageName);
                refreshKey();
                return true;
            }
        }
        Logger.error("SecurityKey", "Configure or context is null!");
        return false;
    }
}
