package com.vivo.seckeysdk.platform;

import android.content.Context;
import android.text.TextUtils;

import app.util.StringUtil;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.utils.CipherState;
import com.vivo.seckeysdk.platform.utils.KeyUpdateResult;
import com.vivo.seckeysdk.platform.utils.KeyUpdateTask;
import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;
import com.vivo.seckeysdk.utils.ByteStrUtil;
import com.vivo.seckeysdk.utils.KeyConverter;
import com.vivo.seckeysdk.utils.KeyStatHelper;
import com.vivo.seckeysdk.utils.Logger;
import com.vivo.seckeysdk.utils.ProtocolPackage;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ensureKeyAvailable, syncDeviceInfo and updateKeyFromServer lock on the instance, and
 * ensureKeyAvailable calls the other two while holding that lock, which works because Java
 * monitors are reentrant; the public crypto methods are not synchronized themselves and serialize
 * only where they reach those methods.
 */
public class PlatformCipher implements IPlatformCipher {
    /**
     * Maps the cache key to its instance: the module name when the caller's package is "android",
     * otherwise the package name. In this class only getInstance writes to it, under the class
     * lock, and it stores an instance before initializing it, so a failed initialization still
     * leaves that instance cached.
     */
    public static volatile Map<String, PlatformCipher> sGInstanceCache = new HashMap<>();
    /**
     * Tri-state cache for isNativeCipherSupported: -1 means not yet checked, 1 means the platform
     * cipher class loaded, 0 means it did not.
     */
    public static int sNativeSupport = -1;
    /**
     * Shared by all methods: holds the context, the package name used as token, the requested mode
     * (getCipherMode) and the mode really used (getRealCipherMode), per-type key versions, the
     * unique id, the last AES time, the last update time and the update failure type.
     */
    public CipherState mCipherState;
    /**
     * Set true by syncDeviceInfo on success; while false, ensureKeyAvailable runs a full sync
     * first and getUniqueId answers "Unknown".
     */
    public boolean mIsInitialized;
    public boolean mAutoUpdateKey = true;
    /**
     * Packed key versions last reported by the soft and TEE device-info queries, one byte per key
     * type, read through getKeyVersionByType; each is refreshed on every successful query of its
     * source, whichever mode is active.
     */
    public int mSoftVersion = 0;
    public int mTeeVersion = 0;
    /**
     * Becomes true only when a TEE device-info query succeeds with a non-empty env, and nothing in
     * this class sets it back; key downloads refuse to run while it is false, and setCipherMode(1)
     * resolves to mode 3 in that case.
     */
    public boolean mSupportTee = false;
    /**
     * Mask 7 is 1|2|4, all three key types; it is used both for the request string from
     * getUpdateKeyString and as the key type passed to the native update in storeKeyData.
     */
    public int mUpdateKeyType = 7;

    /**
     * Passes no module name, so for the "android" package this returns null, because the
     * two-argument form requires a module there.
     */
    public static PlatformCipher getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Example: in real mode 2, error -16 or 162 gives true while 101 gives false; in real mode 3
     * every code gives false.
     */
    public boolean shouldFallbackToSoft(int errorCode) {
        return this.mCipherState.getRealCipherMode() == 2 && (errorCode < 0 || isRetryableError(errorCode));
    }

    /**
     * Encrypts the bytes of ByteStrUtil.toHashString(data) with the AES key as algorithm type 17
     * and reports statistics under action 21321. If the first attempt fails in a way
     * shouldFallbackToSoft accepts and the switch to soft succeeds, validation runs again, which
     * rechecks keys in the new mode and may wait for the 20 ms gap, and the encryption is repeated
     * with the new real mode; any other failure is rethrown.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] signFast(byte[] data) throws SecurityKeyException {
        try {
            validateEncryptInput(data);
            return encryptAesFast(ByteStrUtil.toHashString(data).getBytes(), this.mCipherState.getRealCipherMode(), 17, 21321);
        } catch (SecurityKeyException e) {
            if (shouldFallbackToSoft(e.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "Aes Encrypt Auto Switch to Soft Mode");
                validateEncryptInput(data);
                return encryptAesFast(ByteStrUtil.toHashString(data).getBytes(), this.mCipherState.getRealCipherMode(), 17, 21321);
            }
            throw e;
        }
    }

    /**
     * Rebuilds the expected signature the same way signFast does, but under action 21322, which
     * shouldRetry leaves out of statistics, then compares only the cipher-data parts of the two
     * packages. Header fields such as key name and key version take no part, and differing
     * payloads yield false rather than an exception.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean signatureVerifyFast(byte[] data, byte[] signature) throws SecurityKeyException {
        byte[] hashBase64;
        try {
            validateEncryptInput(data);
            hashBase64 = encryptAesFast(ByteStrUtil.toHashString(data).getBytes(), this.mCipherState.getRealCipherMode(), 17, 21322);
        } catch (SecurityKeyException e) {
            if (shouldFallbackToSoft(e.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "Aes Encrypt Auto Switch to Soft Mode");
                validateEncryptInput(data);
                hashBase64 = encryptAesFast(ByteStrUtil.toHashString(data).getBytes(), this.mCipherState.getRealCipherMode(), 17, 21322);
            } else {
                throw e;
            }
        }
        // Both byte arrays are parsed only after the expected value exists, so input and key
        // errors are raised before the supplied signature is looked at.
        ProtocolPackage targetPackage = ProtocolPackage.buildProtocolPackage(hashBase64);
        byte[] targetData = targetPackage.getCipherData();
        ProtocolPackage packageResult = ProtocolPackage.buildProtocolPackage(signature);
        byte[] resultData = packageResult.getCipherData();
        return Arrays.equals(targetData, resultData);
    }

    /**
     * The requested mode always starts as 1 (auto). For the "android" package the stored package
     * name becomes "<package>.<module>" and the real mode is forced to 2; when that package
     * arrives with a null module nothing but the mode is set, a case getInstance screens out.
     * Other apps use their package name and leave the real mode to the first syncDeviceInfo call.
     */
    public PlatformCipher(Context context, String moduleName) {
        CipherState cipherState = new CipherState();
        this.mCipherState = cipherState;
        this.mIsInitialized = false;
        cipherState.setContext(context);
        this.mCipherState.setCipherMode(1);
        if (isSystemPackage(context)) {
            if (moduleName != null) {
                this.mCipherState.setPackageName(context.getPackageName() + "." + moduleName);
                this.mCipherState.getKeyService().vivoSecurityKeyInit(context, moduleName);
                // This forced value is provisional: the sync run by getInstance sets the real mode
                // again from the unique id it reads.
                this.mCipherState.setRealCipherMode(2);
            }
        } else {
            this.mCipherState.setPackageName(context.getPackageName());
            this.mCipherState.getKeyService().vivoSecurityKeyInit(context, null);
        }
        Logger.info("SecurityKey", this.mCipherState, "Create new PlatformCipher");
    }

    /**
     * True only when the package name equals "android" exactly; getInstance then keys the cache by
     * module name instead of package name.
     */
    public static boolean isSystemPackage(Context context) {
        Context mContext = context;
        return mContext.getPackageName().equals("android");
    }

    /**
     * Returns null, after logging, when the context is null, when the "android" package comes
     * without a module name, or when the derived cache key is empty. A cache hit returns the
     * stored instance unchanged, even one whose first sync failed; such an instance stays
     * uninitialized until a later sync inside ensureKeyAvailable succeeds.
     */
    public static synchronized PlatformCipher getInstance(Context context, String moduleName) {
        String key;
        Context mContext = context;
        String inputModuleName = moduleName;
        synchronized (PlatformCipher.class) {
            if (mContext == null) {
                Logger.error("SecurityKey", "getInstance context inputed is null");
                return null;
            } else if (isSystemPackage(mContext) && inputModuleName == null) {
                Logger.error("SecurityKey", "getInstance moduleName inputed is null");
                return null;
            } else {
                if (isSystemPackage(mContext)) {
                    key = inputModuleName;
                } else {
                    key = mContext.getPackageName();
                }
                if (key == null || TextUtils.isEmpty(key)) {
                    Logger.error("SecurityKey", "getInstance package name is null or empty");
                    return null;
                } else if (sGInstanceCache.containsKey(key)) {
                    return sGInstanceCache.get(key);
                } else {
                    PlatformCipher instance = new PlatformCipher(mContext, inputModuleName);
                    // Stored before the device sync, so a sync failure does not cause a new
                    // instance, and a new native init in the constructor, on every later call.
                    sGInstanceCache.put(key, instance);
                    try {
                        // true requests both the TEE and the soft device info, filling
                        // mTeeVersion, mSoftVersion and mSupportTee.
                        instance.syncDeviceInfo(true);
                        instance.mIsInitialized = true;
                    } catch (Exception e) {
                        // The failure is only logged; the instance is still returned with
                        // mIsInitialized false.
                        Logger.info("SecurityKey", "PlatformCipher init fail,Error: " + e.getMessage(), e);
                    }
                    return instance;
                }
            }
        }
    }

    /**
     * Returns the query string for all key types in mUpdateKeyType, or null when the state lacks
     * uid, key token or app signature hash.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public String getUpdateKeyString() {
        return buildUpdateKeyRequest(this.mUpdateKeyType);
    }

    /**
     * Returns the package name held in state, which for the "android" package carries the module
     * suffix.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public String getToken() {
        return this.mCipherState.getPackageName();
    }

    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean isAutoUpdateKey() {
        return this.mAutoUpdateKey;
    }

    /**
     * Echoes the value it stores. Turning it off makes ensureKeyAvailable answer only from the
     * stored key versions and makes checkKeyVersionMatch throw 153 on a mismatch instead of
     * downloading keys.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean setAutoUpdateKey(boolean autoUpdateKey) {
        Logger.debug("SecurityKey", this.mCipherState, "setAutoUpdateKey  " + autoUpdateKey);
        this.mAutoUpdateKey = autoUpdateKey;
        return autoUpdateKey;
    }

    /**
     * Validation runs before extraData is read, so the key check uses the instance's mode even
     * when the JSON asks for another. Optional integer fields "cipherMode" and "encryptionType"
     * override the defaults of the real mode and 5. The soft retry tests the instance's real mode,
     * not the one from extraData, and reuses the chosen encryptionType with mode 3.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] aesEncrypt(byte[] data, String extraData) throws SecurityKeyException {
        validateEncryptInput(data);
        int encryptionType = 5;
        int cipherMode = this.mCipherState.getRealCipherMode();
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            if (jsonObject.has("cipherMode")) {
                cipherMode = jsonObject.getInt("cipherMode");
            }
            if (jsonObject.has("encryptionType")) {
                encryptionType = jsonObject.getInt("encryptionType");
            }
        } catch (JSONException e) {
            // Any JSONException lands here and keeps whatever was not yet read; for example a
            // non-integer "cipherMode" stops "encryptionType" from being read, so type 5 stays.
            Logger.info("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
        }
        try {
            return encryptAesData(data, cipherMode, encryptionType);
        } catch (SecurityKeyException e2) {
            if (shouldFallbackToSoft(e2.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "Aes Encrypt Auto Switch to Soft Mode");
                // Passes 3 directly instead of re-reading the real mode, unlike the one-argument
                // overload.
                return encryptAesData(data, 3, encryptionType);
            }
            throw e2;
        }
    }

    /**
     * Validation sits inside the try, so a network error from a key download during validation
     * (code 157) also leads to the soft retry when TEE mode is active. Type 5 is the one package
     * type aesDecrypt accepts.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] aesEncrypt(byte[] data) throws SecurityKeyException {
        try {
            validateEncryptInput(data);
            return encryptAesData(data, this.mCipherState.getRealCipherMode(), 5);
        } catch (SecurityKeyException e) {
            if (shouldFallbackToSoft(e.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "Aes Encrypt Auto Switch to Soft Mode");
                validateEncryptInput(data);
                return encryptAesData(data, this.mCipherState.getRealCipherMode(), 5);
            }
            throw e;
        }
    }

    /**
     * Decrypts a type 5 package, handing the native call the mode and key version written in the
     * package header rather than the instance's current mode. Order: null check (102), key check
     * for type 1 (101), the pacing wait, parsing, the size cap, the key version check, then the
     * type check (154). No soft fallback is attempted here.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] aesDecrypt(byte[] cipherData) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (cipherData == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "aesDecrypt input data is null", "invalid input params!", 102);
        } else if (!ensureKeyAvailable(1)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available while aD", "not available!", 101);
        } else {
            // Keep at least 20 ms between consecutive AES operations
            if (startTime > this.mCipherState.getLastCryptTime() && startTime - this.mCipherState.getLastCryptTime() < 20) {
                try {
                    Thread.sleep(20 - (startTime - this.mCipherState.getLastCryptTime()));
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; decryption continues.
                    Logger.info("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
                }
            }
            ProtocolPackage packageData = ProtocolPackage.buildProtocolPackage(cipherData);
            // 204816 is the 204800-byte encryption cap plus 16, checked against the payload
            // without the header; a 204817-byte payload throws 121.
            if (packageData.getData().length > 204816) {
                throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("aesDecrypt input data length ").append(packageData.getData().length).append(" max length:").append(204816).toString(), "input length > 200k + 16", 121);
            }
            // For TEE packages this may download keys, and throws 153 or 155 when versions still
            // differ.
            checkKeyVersionMatch(packageData, 1, "aesDecrypt");
            // Packages of type 17 from signFast, or of any other encryptionType passed through
            // aesEncrypt's extraData, are rejected here with 154.
            if (5 != packageData.getType()) {
                Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("aesDecrypt decrypt type ").append(packageData.getType()).append(" is not supported").toString());
                throw new SecurityKeyException("encrypt type of data is not supported", 154);
            }
            // invokeCount numbers attempts from 1, and shouldRetry asks for a second call only
            // after a failed first one, so the native decrypt runs at most twice.
            int invokeCount = 0;
            while (true) {
                int invokeCount2 = invokeCount + 1;
                VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyEKDecrypt(packageData.getCipherMode(), packageData.getKeyVersion(), packageData.getData());
                if (!shouldRetry(21313, invokeCount2, securityKeyResult)) {
                    if (securityKeyResult == null) {
                        throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "aesDecrypt result is null", "aes decrypt error", 1000);
                    } else if (securityKeyResult.resultCode != 0) {
                        // Adds environment details to the log when the code signals a key-version
                        // mismatch; the thrown exception carries the native code unchanged.
                        logResultError(securityKeyResult, packageData, 1, "aesDecrypt");
                        throw new SecurityKeyException("aes decrypt error", securityKeyResult.resultCode);
                    } else {
                        byte[] plainData = securityKeyResult.operateData;
                        if (plainData == null) {
                            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "aesDecrypt operateData is null", "aes decrypt error", 1000);
                        }
                        long endTime = System.currentTimeMillis();
                        Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("aesDecrypt consume time: ").append(endTime - startTime).toString());
                        // Stamped only on success, so a failed decrypt does not delay the next AES
                        // call.
                        this.mCipherState.setLastCryptTime(System.currentTimeMillis());
                        return plainData;
                    }
                } else {
                    invokeCount = invokeCount2;
                }
            }
        }
    }

    /**
     * The JSON must hold an integer "cipherMode"; if it is missing or the text does not parse, the
     * parser or getInt throws and the real mode is kept. On a fallback-worthy error in TEE mode
     * the data is encrypted again with mode 3.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] rsaEncrypt(byte[] data, String extraData) throws SecurityKeyException {
        int cipherMode = this.mCipherState.getRealCipherMode();
        try {
            cipherMode = new JSONObject(extraData).getInt("cipherMode");
        } catch (JSONException e) {
            Logger.info("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
        }
        try {
            return encryptRsaData(data, cipherMode);
        } catch (SecurityKeyException e2) {
            if (shouldFallbackToSoft(e2.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "rsa Encrypt Auto Switch to Soft Mode");
                return encryptRsaData(data, 3);
            }
            throw e2;
        }
    }

    /**
     * After a successful switch the retry reads the real mode again, and syncDeviceInfo may have
     * set it from the unique id rather than leaving 3.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] rsaEncrypt(byte[] data) throws SecurityKeyException {
        try {
            return encryptRsaData(data, this.mCipherState.getRealCipherMode());
        } catch (SecurityKeyException e) {
            if (shouldFallbackToSoft(e.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "rsa Encrypt Auto Switch to Soft Mode");
                return encryptRsaData(data, this.mCipherState.getRealCipherMode());
            }
            throw e;
        }
    }

    /**
     * Accepts packages of type 6 or 7, where encryptRsaData produces 7, needs key type 2, and caps
     * the payload at 256 bytes (code 131). Like aesDecrypt it uses the header's mode and key
     * version, but it neither waits for the AES gap nor stamps the last crypt time.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] rsaDecrypt(byte[] cipherData) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (cipherData == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "rsaDecrypt input data is null", "invalid input params!", 102);
        } else if (!ensureKeyAvailable(2)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available rD", "not available!", 101);
        } else {
            ProtocolPackage packageData = ProtocolPackage.buildProtocolPackage(cipherData);
            if (packageData.getData().length > 256) {
                throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("rsaDecrypt input data length:").append(packageData.getData().length).append(" max length:").append(256).toString(), "input length > 256", 131);
            }
            checkKeyVersionMatch(packageData, 2, "rsaDecrypt");
            // Any other type ends in 154 after logging.
            if (6 == packageData.getType() || 7 == packageData.getType()) {
                int invokeCount = 0;
                while (true) {
                    int invokeCount2 = invokeCount + 1;
                    VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeySKDecrypt(packageData.getCipherMode(), packageData.getKeyVersion(), packageData.getData());
                    if (!shouldRetry(21315, invokeCount2, securityKeyResult)) {
                        if (securityKeyResult == null) {
                            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "rsaDecrypt result is null", "rsa decrypt error", 1000);
                        } else if (securityKeyResult.resultCode != 0) {
                            logResultError(securityKeyResult, packageData, 2, "rsaDecrypt");
                            throw new SecurityKeyException("rsa decrypt error", securityKeyResult.resultCode);
                        } else {
                            byte[] plainData = securityKeyResult.operateData;
                            if (plainData == null) {
                                throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "rsaDecrypt operateData is null", "rsa decrypt error", 1000);
                            }
                            long endTime = System.currentTimeMillis();
                            Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("rsaDecrypt consume time: ").append(endTime - startTime).toString());
                            return plainData;
                        }
                    } else {
                        invokeCount = invokeCount2;
                    }
                }
            } else {
                Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("rsaDecrypt decrypt type ").append(packageData.getType()).append(" is not supported").toString());
                throw new SecurityKeyException("encrypt type of data is not supported", 154);
            }
        }
    }

    /**
     * Same JSON handling as rsaEncrypt(data, extraData): an integer "cipherMode" overrides the
     * real mode, and the soft retry signs with mode 3.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] sign(byte[] data, String extraData) throws SecurityKeyException {
        int cipherMode = this.mCipherState.getRealCipherMode();
        try {
            cipherMode = new JSONObject(extraData).getInt("cipherMode");
        } catch (JSONException e) {
            Logger.info("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
        }
        try {
            return signData(data, cipherMode);
        } catch (SecurityKeyException e2) {
            if (shouldFallbackToSoft(e2.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "Sign Auto Switch to Soft Mode");
                return signData(data, 3);
            }
            throw e2;
        }
    }

    /**
     * Signs with the current real mode; on a fallback-worthy error the retry reads the real mode
     * again after the switch.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] sign(byte[] data) throws SecurityKeyException {
        try {
            return signData(data, this.mCipherState.getRealCipherMode());
        } catch (SecurityKeyException e) {
            if (shouldFallbackToSoft(e.getErrorCode()) && switchCipherMode(3)) {
                Logger.warn("SecurityKey", this.mCipherState, "Sign Auto Switch to Soft Mode");
                return signData(data, this.mCipherState.getRealCipherMode());
            }
            throw e;
        }
    }

    /**
     * Checks in order: null inputs (102), data over 204800 bytes (141), key type 4 availability
     * (101), a signature payload of exactly 256 bytes (142), the key version, and a type of 9 or
     * 10, where signData produces 9. Success returns true; a failed verification surfaces as an
     * exception with the native code, so this method never returns false.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean signatureVerify(byte[] data, byte[] cipherSign) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (data == null || cipherSign == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "signatureVerify input data is null", "invalid input params!", 102);
        } else if (data.length > 204800) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("signatureVerify input data length ").append(data.length).append(" max length:").append(204800).toString(), "input length > 200k", 141);
        } else if (!ensureKeyAvailable(4)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available while v", "not available!", 101);
        } else {
            ProtocolPackage signPackage = ProtocolPackage.buildProtocolPackage(cipherSign);
            if (signPackage.getData().length != 256) {
                throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("signatureVerify length: ").append(signPackage.getData().length).append(" must equals ").append(256).toString(), "sign length != 256", 142);
            }
            checkKeyVersionMatch(signPackage, 4, "signatureVerify");
            if (10 == signPackage.getType() || 9 == signPackage.getType()) {
                // The native verifier takes the data followed by the signature in one buffer; e.g.
                // 100 bytes of data and a 256-byte signature give 356 bytes with the signature
                // starting at offset 100.
                byte[] rawSignData = new byte[data.length + signPackage.getData().length];
                byte[] inputSignData = signPackage.getData();
                System.arraycopy(data, 0, rawSignData, 0, data.length);
                System.arraycopy(inputSignData, 0, rawSignData, data.length, inputSignData.length);
                int invokeCount = 0;
                while (true) {
                    invokeCount++;
                    VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyVKVerify(signPackage.getCipherMode(), signPackage.getKeyVersion(), rawSignData);
                    if (!shouldRetry(21317, invokeCount, securityKeyResult)) {
                        if (securityKeyResult == null) {
                            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "signatureVerify result is null", "unknown error!", 1000);
                        }
                        int ret = securityKeyResult.resultCode;
                        if (ret != 0) {
                            logResultError(securityKeyResult, signPackage, 4, "signatureVerify");
                            throw new SecurityKeyException("sign verify error ", ret);
                        }
                        long endTime = System.currentTimeMillis();
                        Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("signatureVerify consume time: ").append(endTime - startTime).toString());
                        return true;
                    }
                }
            } else {
                Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("signatureVerify decrypt type ").append(signPackage.getType()).append("is not supported").toString());
                throw new SecurityKeyException("encrypt type of data is not supported", 154);
            }
        }
    }

    /**
     * Requests all three key types (mask 7) with tryAgain false; returns false when updates are
     * not allowed or TEE is unsupported.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean updateKey() throws SecurityKeyException {
        Logger.info("SecurityKey", this.mCipherState, "Update all key");
        return updateKeyFromServer(7, false);
    }

    /**
     * Synchronized on the instance, the same lock ensureKeyAvailable holds when it calls here.
     * Checks run in order: KeyUpdateTask's update permission (false), TEE support (false), network
     * availability (throws 157); then keys are fetched and installed, and storeKeyData re-syncs
     * the device info so new versions become visible.
     */
    public final synchronized boolean updateKeyFromServer(int keyTypeMask, boolean tryAgain) throws SecurityKeyException {
        Logger.debug("SecurityKey", this.mCipherState, "Update key " + keyTypeMask + ", autoUpdateKey " + this.mAutoUpdateKey);
        if (!KeyUpdateTask.isUpdateAllowed(this.mCipherState.getContext())) {
            Logger.error("SecurityKey", this.mCipherState, "Not Allowed to Update key from F machine");
            return false;
        } else if (!this.mSupportTee) {
            Logger.error("SecurityKey", this.mCipherState, "Update key fail: device is not supported tee");
            return false;
        } else if (!ByteStrUtil.isNetworkAvailable(this.mCipherState.getContext())) {
            Logger.error("SecurityKey", "updateKey network is not Available");
            throw new SecurityKeyException("network is not Available", 157);
        } else {
            return storeKeyData(fetchKeyFromServer(keyTypeMask, null, tryAgain));
        }
    }

    /**
     * Makes at most two requests. Each SecurityKeyException is reported under action 21311; a
     * retryable code on the first attempt leads to a second request, while a non-retryable code,
     * or any failure on the second attempt, is rethrown, and a retryable final failure sets update
     * failure type 1, which enables ensureKeyAvailable's timed TEE retry. Other exceptions become
     * 171, and a null key result becomes 172.
     */
    public final byte[] fetchKeyFromServer(int keyTypeMask, String url4GET, boolean tryAgain) throws SecurityKeyException {
        byte[] keyData;
        long beginTime = System.currentTimeMillis();
        int invokeCount = 0;
        while (true) {
            int invokeCount2 = invokeCount + 1;
            byte[] keyData2 = null;
            try {
                keyData = requestKeyFromServer(keyTypeMask, url4GET, tryAgain);
            } catch (SecurityKeyException e) {
                KeyStatHelper.report(this.mCipherState, invokeCount2, 21311, e.getErrorCode(), e.getMessage());
                Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("update key network occur exception:").append(e.getErrorCode()).toString());
                if (!isRetryableError(e.getErrorCode()) || invokeCount2 == 2) {
                    if (isRetryableError(e.getErrorCode())) {
                        this.mCipherState.setUpdateFailType(1);
                    }
                    throw e;
                } else if (invokeCount2 <= 2) {
                    invokeCount = invokeCount2;
                    continue;
                } else {
                    keyData = keyData2;
                }
            } catch (Exception e2) {
                KeyStatHelper.report(this.mCipherState, invokeCount2, 21311, 1000);
                Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("update key network occur Error:").append(e2.getMessage()).toString(), e2);
                throw new SecurityKeyException("update key fail", 171);
            }
            long endTime = System.currentTimeMillis();
            Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("Get key from server consume time: ").append(endTime - beginTime).toString());
            if (keyData == null) {
                throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "update key network keyData is null", "update key fail", 172);
            }
            return keyData;
        }
    }

    /**
     * Codes 156, 157 and 161 through 172 count as retryable; they include the 157, 161, 171 and
     * 172 raised by the download path in this class. shouldFallbackToSoft, fetchKeyFromServer and
     * ensureKeyAvailable all use this set.
     */
    public final boolean isRetryableError(int errorCode) {
        return errorCode == 162 || errorCode == 157 || errorCode == 161 || errorCode == 163 || errorCode == 156 || errorCode == 166 || errorCode == 167 || errorCode == 164 || errorCode == 168 || errorCode == 169 || errorCode == 170 || errorCode == 171 || errorCode == 172 || errorCode == 165;
    }

    /**
     * Returns null when the uid, key token or app signature hash is empty, or when the mask lies
     * outside 1..7, which includes the mask 0 used by updateKeyFromBusinessServer. Otherwise it
     * builds form-style text from uid, kt, ktp, pkh and cc, URL-encoding each value as UTF-8; e.g.
     * mask 3 gives the pair "ktp=3". Pairs follow HashMap iteration order, so their order is not
     * fixed.
     */
    public String buildUpdateKeyRequest(int keyTypeMask) {
        if (TextUtils.isEmpty(this.mCipherState.getUid()) || TextUtils.isEmpty(this.mCipherState.getKeyToken()) || keyTypeMask <= 0 || keyTypeMask > 7 || TextUtils.isEmpty(this.mCipherState.getAppSignHash())) {
            Logger.error("SecurityKey", this.mCipherState, "Request(update key) params: id=" + this.mCipherState.getUniqueId() + ";packageName=" + this.mCipherState.getPackageName() + ";keyType=" + keyTypeMask + ";appSignHash=" + this.mCipherState.getAppSignHash());
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", this.mCipherState.getUid());
        params.put("kt", this.mCipherState.getKeyToken());
        params.put("ktp", String.valueOf(keyTypeMask));
        params.put("pkh", this.mCipherState.getAppSignHash());
        params.put("cc", KeyUpdateTask.getCountryCode(this.mCipherState.getContext()));
        StringBuffer buffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> item : params.entrySet()) {
                buffer.append(item.getKey());
                buffer.append("=");
                buffer.append(URLEncoder.encode(item.getValue(), "utf-8"));
                buffer.append("&");
            }
            // Drops the trailing "&" left by the loop; the map always holds five entries here, so
            // the buffer is never empty at this point.
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        } catch (Exception e) {
            Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("Build request data Error: ").append(e.getMessage()).toString(), e);
            return null;
        }
    }

    /**
     * Runs a KeyUpdateTask on a new thread through a FutureTask and waits up to 3000 ms. A timeout
     * becomes 161 and any other wait failure 1000; an unsuccessful result rethrows the task's own
     * exception when it has one, otherwise 1000, as does a null result or missing key data. The
     * request may be null when buildUpdateKeyRequest fails and is handed to the task as is,
     * together with url4GET and the caching settings from SDKCipherConfig.
     */
    public final byte[] requestKeyFromServer(int keyTypeMask, String url4GET, boolean tryAgain) throws SecurityKeyException {
        String request = buildUpdateKeyRequest(keyTypeMask);
        KeyUpdateTask task = new KeyUpdateTask(this.mCipherState, request, url4GET, tryAgain, SDKCipherConfig.cacheUpdateKeyResponse, SDKCipherConfig.cacheResponseMaxTime);
        FutureTask<KeyUpdateResult> futureTask = new FutureTask<>(task);
        new Thread(futureTask).start();
        KeyUpdateResult result;
        try {
            // The caller blocks here, possibly holding the instance lock from ensureKeyAvailable;
            // with two attempts in fetchKeyFromServer the wait can reach 6000 ms.
            result = futureTask.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("update key network timeout:").append(e.getMessage()).toString(), e);
            throw new SecurityKeyException("update key time out", 161);
        } catch (Exception e2) {
            Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("update key network error:").append(e2.getMessage()).toString(), e2);
            throw new SecurityKeyException("update key fail", 1000);
        }
        if (result == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "update key network return null", "update key fail", 1000);
        } else if (!result.isSuccess()) {
            if (result.getException() != null) {
                Logger.error("SecurityKey", this.mCipherState, "update key network occur exception");
                throw result.getException();
            }
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "update key network occur unkown error", "update key fail", 1000);
        } else if (result.getKeyData() == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "update key network keys is null", "update key fail", 1000);
        } else {
            return result.getKeyData();
        }
    }

    /**
     * Fetches keys from the caller's URL with mask 0, so the built request is null and the URL
     * drives the task. Checks: empty URL throws 602, no TEE returns false, no network throws 157;
     * unlike updateKeyFromServer it does not consult KeyUpdateTask.isUpdateAllowed and is not
     * synchronized itself.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean updateKeyFromBusinessServer(String url4GET) throws SecurityKeyException {
        if (TextUtils.isEmpty(url4GET)) {
            throw StringUtil.createSecurityException("SecurityKey", "updateKeyFromBusinessServer url4GET is empty", "Invalied url", 602);
        } else if (!this.mSupportTee) {
            Logger.error("SecurityKey", this.mCipherState, "Update key fail: device is not supported tee");
            return false;
        } else if (!ByteStrUtil.isNetworkAvailable(this.mCipherState.getContext())) {
            throw StringUtil.createSecurityException("SecurityKey", "updateKeyFromBusinessServer network is not Available", "network is not Available", 157);
        } else {
            Logger.debug("SecurityKey", this.mCipherState, "Platform.updateKeyFromBusinessServer enter");
            byte[] keyData = fetchKeyFromServer(0, url4GET, false);
            return storeKeyData(keyData);
        }
    }

    /**
     * Empty input returns false without error; otherwise the JSON text is converted by
     * KeyConverter.toBytes and installed through storeKeyData, whose checks then apply.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean storeKey(String keyDataJsonString) throws SecurityKeyException {
        if (TextUtils.isEmpty(keyDataJsonString)) {
            return false;
        }
        byte[] wantSaveKeyData = KeyConverter.toBytes(keyDataJsonString);
        return storeKeyData(wantSaveKeyData);
    }

    /**
     * Rejects null or data under 32 bytes with 103, then asks the native service to install the
     * keys, with mode 2 and mask mUpdateKeyType, at most twice. A final non-zero code sets update
     * failure type 2, which keeps ensureKeyAvailable from its timed retry, and is thrown; success
     * re-runs a full device sync so key versions, unique id and key name reflect the new keys.
     */
    public boolean storeKeyData(byte[] saveKeyData) throws SecurityKeyException {
        if (saveKeyData == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "storeKey: input keyData error", "update key fail", 103);
        }
        int keyDataLength = saveKeyData.length;
        if (keyDataLength < 32) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "storeKey: input keyData error", "update key fail", 103);
        }
        int invokeCount = 0;
        long startTime = System.currentTimeMillis();
        while (true) {
            int invokeCount2 = invokeCount + 1;
            VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyUpdate(2, this.mUpdateKeyType, saveKeyData);
            if (!shouldRetry(21311, invokeCount2, securityKeyResult)) {
                if (securityKeyResult == null) {
                    throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "updateKeyV2 return null", "update key fail", 1000);
                } else if (securityKeyResult.resultCode != 0) {
                    Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("updateKeyV2 error: ").append(securityKeyResult.resultCode).toString());
                    this.mCipherState.setUpdateFailType(2);
                    throw new SecurityKeyException("update key fail", securityKeyResult.resultCode);
                } else {
                    syncDeviceInfo(true);
                    long endTime = System.currentTimeMillis();
                    Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("Save Key consume time: ").append(endTime - startTime).toString());
                    return true;
                }
            } else {
                invokeCount = invokeCount2;
            }
        }
    }

    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean isSupportTEE() {
        return this.mSupportTee;
    }

    /**
     * Returns "Unknown" until a sync has succeeded; afterwards the id stored by syncDeviceInfo,
     * which may come from the keystore when the device info reports "0000".
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public String getUniqueId() {
        if (!this.mIsInitialized) {
            Logger.error("SecurityKey", this.mCipherState, "security key cipher is not available while g");
            return "Unknown";
        }
        return this.mCipherState.getUniqueId();
    }

    /**
     * Records the outcome of a native call and tells whether it should be tried once more.
     */
    public final boolean shouldRetry(int keyType, int invokeCount, VivoSecurityKeyResult securityKeyResult) {
        // Every result is reported to statistics except under action 21322, and null results are
        // reported with code 1000. Code 0 ends the loop; a failing or null result asks for another
        // attempt only while invokeCount is below 2, so the second failing result is handed back
        // to the caller's error handling.
        if (securityKeyResult != null) {
            String actionType = "Actiontype ";
            if (keyType != 21322) {
                int errorCode = securityKeyResult.resultCode;
                KeyStatHelper.report(this.mCipherState, invokeCount, keyType, securityKeyResult.resultCode);
            }
            if (securityKeyResult.resultCode == 0) {
                return false;
            }
            Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder(actionType).append(KeyStatHelper.actionName(keyType)).append("error: ").append(securityKeyResult.resultCode).toString());
            if (invokeCount < 2) {
                return true;
            }
            return false;
        }
        if (keyType != 21322) {
            KeyStatHelper.report(this.mCipherState, invokeCount, keyType, 1000);
        }
        Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("Actiontype ").append(KeyStatHelper.actionName(keyType)).append("return null").toString());
        if (invokeCount < 2) {
            return true;
        }
        return false;
    }

    /**
     * Maps the algorithm code to a key type: 5, 15 and 17 use type 1, 6 and 10 use type 2,
     * anything else type 0. The header carries the package name, that type's key version and the
     * algorithm code, with no payload; getKeyVersion may switch an auto instance to soft before
     * the version is read.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] getProtocolHeader(int algorithmCode) throws SecurityKeyException {
        int key2UseType = 0;
        if (algorithmCode == 5) {
            key2UseType = 1;
        } else if (algorithmCode == 6 || algorithmCode == 10) {
            key2UseType = 2;
        } else if (algorithmCode == 15 || algorithmCode == 17) {
            key2UseType = 1;
        }
        int keyVersion = getKeyVersion(key2UseType);
        ProtocolPackage protocolPackage = new ProtocolPackage(this.mCipherState.getPackageName(), keyVersion, algorithmCode, null);
        return protocolPackage.getHeaderbytes();
    }

    /**
     * Only packages sealed in TEE mode (2) are checked, against the matching byte of mTeeVersion.
     * Example: mTeeVersion 0x030201 and key type 2 give version 2, so a package with version 1
     * mismatches. Then auto update off throws 153, a download returning false throws 155, and a
     * version still differing afterwards throws 153; keyType is a single bit (1, 2 or 4), so only
     * that key type is requested.
     */
    public final void checkKeyVersionMatch(ProtocolPackage mProtocolPackage, int keyType, String methodName) throws SecurityKeyException {
        if (mProtocolPackage.getCipherMode() != 2) {
            return;
        }
        if (mProtocolPackage.getCipherMode() == 2 && mProtocolPackage.getKeyVersion() != getKeyVersionByType(this.mTeeVersion, keyType)) {
            Logger.warn("SecurityKey", this.mCipherState, StringUtil.joinStrings(methodName, " key version is not match current:").append(this.mCipherState.getKeyVersion(keyType)).append(" target:").append(mProtocolPackage.getKeyVersion()).toString());
            Logger.warn("SecurityKey", this.mCipherState, StringUtil.joinStrings(methodName, " Please check env info. machine's env:").append(ProtocolPackage.kv2EnvStr(this.mCipherState.getKeyVersion(keyType))).append(". but cipher's env:").append(ProtocolPackage.kv2EnvStr(mProtocolPackage.getKeyVersion())).toString());
            if (!isAutoUpdateKey()) {
                throw new SecurityKeyException("security key not match", 153);
            } else if (!updateKeyFromServer(keyType, true)) {
                Logger.error("SecurityKey", this.mCipherState, methodName + " update key fail");
                throw new SecurityKeyException("update key fail", 155);
            } else {
                // storeKeyData re-ran the full sync, which refreshed mTeeVersion, so the version
                // is read again rather than reused.
                int newVersion = getKeyVersionByType(this.mTeeVersion, keyType);
                if (mProtocolPackage.getKeyVersion() != newVersion) {
                    Logger.error("SecurityKey", this.mCipherState, methodName + " key version still not match after sync key with server");
                    throw new SecurityKeyException("security key not match", 153);
                }
            }
        }
    }

    /**
     * A null result is ignored. The message always carries the method name and native code; for
     * codes that SecurityKeyException.keyVersionNotMatched flags it adds describeState and the
     * package text. describeState goes through getKeyVersion and getCurCipherMode, so building
     * this message can itself check keys and switch an auto instance to soft.
     */
    public final void logResultError(VivoSecurityKeyResult securityKeyResult, ProtocolPackage mProtocolPackage, int keyType, String methodName) throws SecurityKeyException {
        if (securityKeyResult == null) {
            return;
        }
        int ret = securityKeyResult.resultCode;
        StringBuilder errorHint = new StringBuilder(methodName);
        errorHint.append(" error: ");
        errorHint.append(ret);
        if (SecurityKeyException.keyVersionNotMatched(ret)) {
            errorHint.append(" Please check env info ");
            errorHint.append(describeState(keyType));
            if (mProtocolPackage != null) {
                errorHint.append(mProtocolPackage.toString());
            }
        }
        Logger.error("SecurityKey", this.mCipherState, errorHint.toString());
    }

    /**
     * Extracts the version byte of one key type (1, 2 or 4) from a packed version value.
     */
    public static int getKeyVersionByType(int totalKeyVersion, int keyType) {
        // Example: 0x00030201 gives 1 for type 1, 2 for type 2 and 3 for type 4; any other key
        // type gives 0.
        if (keyType == 1) {
            return totalKeyVersion & 255;
        }
        if (keyType == 2) {
            return (totalKeyVersion >> 8) & 255;
        }
        if (keyType == 4) {
            return (totalKeyVersion >> 16) & 255;
        }
        return 0;
    }

    /**
     * When the instance is in auto mode but running TEE, a missing key that ensureKeyAvailable
     * cannot obtain, or an error while trying, moves the real mode to soft first. The returned
     * version comes from state for whichever mode is then active.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public int getKeyVersion(int keyType) {
        try {
            if (this.mCipherState.getRealCipherMode() == 2 && this.mCipherState.getCipherMode() == 1 && !ensureKeyAvailable(keyType)) {
                switchCipherMode(3);
            }
        } catch (SecurityKeyException e) {
            Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("isKeyReady Fail. Error: ").append(e.getMessage()).toString(), e);
            switchCipherMode(3);
        }
        return this.mCipherState.getKeyVersion(keyType);
    }

    /**
     * Reads the cached TEE versions directly, with no key check or mode switch.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public int getTEEKeyVersion(int keyType) {
        return getKeyVersionByType(this.mTeeVersion, keyType);
    }

    /**
     * Reads the cached soft versions directly; getKeyName also uses their type 1 byte to pick the
     * soft key name prefix.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public int getSoftKeyVersion(int keyType) {
        return getKeyVersionByType(this.mSoftVersion, keyType);
    }

    /**
     * Export is offered only when the platform cipher class declares exportKey(int); otherwise
     * null is returned. It then needs key type 1 available and real mode 2, else 101. Native codes
     * -16 and -26 are logged and give null instead of an exception, although shouldRetry still
     * tries them a second time.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public byte[] exportKey(int keyType) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        boolean hasExportMethod = true;
        try {
            Class<?> cipherClass = Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            Method exportMethod = cipherClass.getDeclaredMethod("exportKey", Integer.TYPE);
            // The method is only looked up to test its presence; the export itself goes through
            // the key service below.
            exportMethod.setAccessible(true);
        } catch (Exception e) {
            hasExportMethod = false;
        }
        if (!hasExportMethod) {
            Logger.error("SecurityKey", this.mCipherState, "exportKey interface not exist");
            return null;
        } else if (!ensureKeyAvailable(1)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available while e", "not available!", 101);
        } else if (this.mCipherState.getRealCipherMode() != 2) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "Not support key exported", "not available!", 101);
        } else {
            int invokeCount = 0;
            while (true) {
                int invokeCount2 = invokeCount + 1;
                VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyExportKey(this.mCipherState.getRealCipherMode(), keyType);
                if (!shouldRetry(21319, invokeCount2, securityKeyResult)) {
                    byte[] exportData = null;
                    if (securityKeyResult == null) {
                        throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "exportKey result is null", "security storage read error", 1000);
                    } else if (securityKeyResult.resultCode == 0) {
                        exportData = securityKeyResult.operateData;
                        if (exportData == null) {
                            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "exportKey operateData is null", "security storage read error", 1000);
                        }
                    } else {
                        Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("exportKey error: ").append(securityKeyResult.resultCode).toString());
                        if (!(securityKeyResult.resultCode == -16 || securityKeyResult.resultCode == -26)) {
                            throw new SecurityKeyException("security storage read error", securityKeyResult.resultCode);
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("exportKey consume time: ").append(endTime - startTime).toString());
                    return exportData;
                }
                invokeCount = invokeCount2;
            }
        }
    }

    /**
     * In auto mode running TEE, switches to soft only when none of key types 1, 2 and 4 can be
     * made available; the && chain stops at the first available type, and each check may start a
     * key download. An exception during the checks also switches to soft.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public int getCurCipherMode() {
        try {
            if (this.mCipherState.getRealCipherMode() == 2 && this.mCipherState.getCipherMode() == 1 && !ensureKeyAvailable(1) && !ensureKeyAvailable(2) && !ensureKeyAvailable(4)) {
                switchCipherMode(3);
            }
        } catch (SecurityKeyException e) {
            Logger.info("SecurityKey", this.mCipherState, StringUtil.newBuilder("isKeyReady Fail. Error: ").append(e.getMessage()).toString(), e);
            switchCipherMode(3);
        }
        return this.mCipherState.getRealCipherMode();
    }

    /**
     * Stores the requested mode and derives the real one: 1 becomes 2 with TEE support and 3
     * without, any other value is used as given. The sync then runs and may override the real mode
     * from the unique id; a sync failure is thrown, otherwise the result is true.
     */
    @Override // com.vivo.seckeysdk.platform.IPlatformCipher
    public boolean setCipherMode(int newMode) throws SecurityKeyException {
        Logger.debug("SecurityKey", this.mCipherState, "switch mode of cipher to " + newMode);
        this.mCipherState.setCipherMode(newMode);
        if (newMode == 1) {
            this.mCipherState.setRealCipherMode(isSupportTEE() ? 2 : 3);
        } else {
            this.mCipherState.setRealCipherMode(newMode);
        }
        syncDeviceInfo(false);
        return true;
    }

    /**
     * Refused with false unless the requested mode is auto (1), which is what limits the soft
     * fallback to auto instances. The real mode is set before the sync, and a failed sync returns
     * false without restoring it.
     */
    public final boolean switchCipherMode(int newMode) {
        Logger.debug("SecurityKey", this.mCipherState, "PlatformCipher internal switch mode of cipher to " + newMode);
        if (this.mCipherState.getCipherMode() != 1) {
            Logger.error("SecurityKey", this.mCipherState, "Current mode is not auto");
            return false;
        }
        this.mCipherState.setRealCipherMode(newMode);
        try {
            syncDeviceInfo(false);
            return true;
        } catch (SecurityKeyException e) {
            Logger.info("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
            return false;
        }
    }

    /**
     * Signs up to 204800 bytes (140 above) and needs key type 2. The key name is chosen from the
     * requested mode before the input checks, and the signature is wrapped as type 9 with the key
     * version returned by the native call rather than the one in state.
     */
    public byte[] signData(byte[] cipherData, int mode) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyName = getKeyName(mode);
        if (cipherData == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "sign input data is null", "invalid input params!", 102);
        } else if (cipherData.length > 204800) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("sign input data length ").append(cipherData.length).append(" max length:").append(204800).toString(), "input length > 200k", 140);
        } else if (!ensureKeyAvailable(2)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available while s", "not available!", 101);
        } else {
            int invokeCount = 0;
            while (true) {
                int invokeCount2 = invokeCount + 1;
                VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeySKSign(mode, cipherData);
                if (!shouldRetry(21316, invokeCount2, securityKeyResult)) {
                    if (securityKeyResult == null) {
                        throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "sign result is null", "sk sign error:", 1000);
                    }
                    int ret = securityKeyResult.resultCode;
                    if (ret != 0) {
                        Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("sign error: ").append(ret).toString());
                        throw new SecurityKeyException("sk sign error:", ret);
                    }
                    byte[] cipherSign = securityKeyResult.operateData;
                    if (cipherSign == null) {
                        throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "sign operateData is null", "sk sign error:", 1000);
                    }
                    int tempVersion = securityKeyResult.keyVersion;
                    ProtocolPackage mPackage = new ProtocolPackage(keyName, tempVersion, 9, cipherSign);
                    byte[] data = mPackage.getbytes();
                    long endTime = System.currentTimeMillis();
                    Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("sign consume time: ").append(endTime - startTime).toString());
                    return data;
                }
                invokeCount = invokeCount2;
            }
        }
    }

    /**
     * Accepts at most 245 bytes (130 above) and needs key type 4. The result is wrapped as type 7
     * with the key version the native call returns, a type rsaDecrypt accepts along with 6.
     */
    public byte[] encryptRsaData(byte[] plainData, int mode) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyName = getKeyName(mode);
        if (plainData == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "rsaEncrypt input data is null", "invalid input params!", 102);
        } else if (plainData.length > 245) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("rsaEncrypt input data length:").append(plainData.length).append("max length:").append(245).toString(), "input length > 245", 130);
        } else if (!ensureKeyAvailable(4)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available while rE", "not available!", 101);
        } else {
            int invokeCount = 0;
            while (true) {
                int invokeCount2 = invokeCount + 1;
                VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyVKEncrypt(mode, plainData);
                if (!shouldRetry(21314, invokeCount2, securityKeyResult)) {
                    if (securityKeyResult == null) {
                        throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "rsaEncrypt result is null", "rsa encrypt error", 1000);
                    }
                    int ret = securityKeyResult.resultCode;
                    if (ret != 0) {
                        Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("rsaEncrypt error:").append(ret).toString());
                        throw new SecurityKeyException("rsa encrypt error", ret);
                    }
                    byte[] cipherData = securityKeyResult.operateData;
                    if (cipherData == null) {
                        throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "rsaEncrypt operateData is null", "rsa encrypt error", 1000);
                    }
                    int tempVersion = securityKeyResult.keyVersion;
                    ProtocolPackage mPackage = new ProtocolPackage(keyName, tempVersion, 7, cipherData);
                    byte[] data = mPackage.getbytes();
                    long endTime = System.currentTimeMillis();
                    Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("rsaEncrypt consume time: ").append(endTime - startTime).toString());
                    return data;
                }
                invokeCount = invokeCount2;
            }
        }
    }

    /**
     * Mode 2 uses the bare key token. Any other mode, 1 included, uses a soft name:
     * "jnisgmain_v2@" plus the token when the soft type 1 version byte is at least 2, else
     * "jnisgmain@" plus the token. Example: mSoftVersion 0x010102 has type 1 byte 2, giving the
     * "_v2" form.
     */
    public final String getKeyName(int mode) {
        if (mode == 2) {
            return this.mCipherState.getKeyToken();
        }
        if (getKeyVersionByType(this.mSoftVersion, 1) >= 2) {
            return StringUtil.newBuilder("jnisgmain_v2@").append(this.mCipherState.getKeyToken()).toString();
        }
        return StringUtil.newBuilder("jnisgmain@").append(this.mCipherState.getKeyToken()).toString();
    }

    /**
     * Does not validate input itself; aesEncrypt calls validateEncryptInput first for the null,
     * size and key checks. The payload is wrapped with the caller's encryptionType and the native
     * key version, and the last crypt time is stamped for the 20 ms gap.
     */
    public byte[] encryptAesData(byte[] plainData, int mode, int encryptionType) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyName = getKeyName(mode);
        int invokeCount = 0;
        while (true) {
            int invokeCount2 = invokeCount + 1;
            VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyEKEncrypt(mode, plainData);
            if (!shouldRetry(21312, invokeCount2, securityKeyResult)) {
                if (securityKeyResult == null) {
                    throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "aesEncrypt result is null", "aes encrypt error", 1000);
                }
                int ret = securityKeyResult.resultCode;
                if (ret != 0) {
                    Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("aesEncrypt error: ").append(ret).toString());
                    throw new SecurityKeyException("aes encrypt error", ret);
                }
                byte[] cipherData = securityKeyResult.operateData;
                if (cipherData == null) {
                    throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "aesEncrypt operateData is null ", "aes encrypt error", 1000);
                }
                int tempVersion = securityKeyResult.keyVersion;
                ProtocolPackage mPackage = new ProtocolPackage(keyName, tempVersion, encryptionType, cipherData);
                byte[] data = mPackage.getbytes();
                long endTime = System.currentTimeMillis();
                Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("aesEncrypt consume time: ").append(endTime - startTime).toString());
                this.mCipherState.setLastCryptTime(System.currentTimeMillis());
                return data;
            }
            invokeCount = invokeCount2;
        }
    }

    /**
     * Matches encryptAesData except that the statistics action comes from iret, so signFast
     * reports under 21321 and signatureVerifyFast, with 21322, is left out of statistics.
     */
    public byte[] encryptAesFast(byte[] plainData, int mode, int encryptionType, int iret) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keyName = getKeyName(mode);
        int invokeCount = 0;
        while (true) {
            int invokeCount2 = invokeCount + 1;
            VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyEKEncrypt(mode, plainData);
            if (!shouldRetry(iret, invokeCount2, securityKeyResult)) {
                if (securityKeyResult == null) {
                    throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "signFastImpl result is null", "aes encrypt error", 1000);
                }
                int ret = securityKeyResult.resultCode;
                if (ret != 0) {
                    Logger.error("SecurityKey", this.mCipherState, StringUtil.newBuilder("signFastImpl error: ").append(ret).toString());
                    throw new SecurityKeyException("aes encrypt error", ret);
                }
                byte[] cipherData = securityKeyResult.operateData;
                if (cipherData == null) {
                    throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "signFastImpl operateData is null ", "aes encrypt error", 1000);
                }
                int tempVersion = securityKeyResult.keyVersion;
                ProtocolPackage mPackage = new ProtocolPackage(keyName, tempVersion, encryptionType, cipherData);
                byte[] data = mPackage.getbytes();
                long endTime = System.currentTimeMillis();
                Logger.debug("SecurityKey", this.mCipherState, StringUtil.newBuilder("signFastImpl consume time: ").append(endTime - startTime).toString());
                this.mCipherState.setLastCryptTime(System.currentTimeMillis());
                return data;
            }
            invokeCount = invokeCount2;
        }
    }

    /**
     * The key check runs first and may download keys or throw 101, then the pacing wait, and only
     * then the null (102) and 204800-byte (120) checks, so a null input still triggers key work
     * and a possible wait.
     */
    public void validateEncryptInput(byte[] plainData) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (!ensureKeyAvailable(1)) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "security key cipher is not available while aE", "not available!", 101);
        }
        // Keep at least 20 ms between consecutive AES operations
        if (startTime > this.mCipherState.getLastCryptTime() && startTime - this.mCipherState.getLastCryptTime() < 20) {
            try {
                // Example: last AES at t and now t+12 ms gives an 8 ms sleep.
                Thread.sleep(20 - (startTime - this.mCipherState.getLastCryptTime()));
            } catch (InterruptedException e) {
                Logger.info("SecurityKey", StringUtil.newBuilder("Error: ").append(e.getMessage()).toString(), e);
            }
        }
        if (plainData == null) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, "aesEncrypt input data is null", "invalid input params!", 102);
        }
        if (plainData.length > 204800) {
            throw StringUtil.createSecurityException("SecurityKey", this.mCipherState, StringUtil.newBuilder("aesEncrypt input data length ").append(plainData.length).append(" max length:").append(204800).toString(), "input length > 200k", 120);
        }
    }

    /**
     * Synchronized on the instance and may block for a network round trip. With auto update off,
     * it answers from the stored version of keyType alone. With it on, TEE mode with a missing key
     * downloads every missing type and returns that outcome; outside TEE mode the answer is true,
     * after the timed TEE retry when due; TEE mode with the key present returns true.
     */
    public synchronized boolean ensureKeyAvailable(int keyType) throws SecurityKeyException {
        if (!this.mIsInitialized) {
            syncDeviceInfo(true);
        }
        if (!isAutoUpdateKey()) {
            return this.mCipherState.getKeyVersion(keyType) != 0;
        } else if ((this.mCipherState.getRealCipherMode() != 2 && this.mCipherState.getCipherMode() != 3) || this.mCipherState.getKeyVersion(keyType) == 0) {
            long curTimeStamp = System.currentTimeMillis();
            // Example: versions 3, 0 and 0 for types 1, 2 and 4 give mask 6, so one download asks
            // for both missing types.
            int keyTypeMask = getKeyStatusMask();
            if (this.mCipherState.getRealCipherMode() == 2) {
                Logger.warn("SecurityKey", this.mCipherState, "Try to get key " + keyType + "again");
                this.mCipherState.setLastUpdateTime(curTimeStamp);
                // A false from updateKeyFromServer, when updates are not allowed or TEE is
                // unsupported, reports the key as unavailable.
                return updateKeyFromServer(keyTypeMask, false);
            }
            // In auto mode running soft after a network failure, retry TEE at most every 8 hours
            if (this.mCipherState.getUpdateFailType() == 1 && this.mCipherState.getCipherMode() == 1 && this.mCipherState.getRealCipherMode() == 3) {
                if (curTimeStamp - this.mCipherState.getLastUpdateTime() > 28800000) {
                    boolean tmResult = false;
                    Logger.info("SecurityKey", this.mCipherState, "Auto try to get keyType " + keyType + " again");
                    try {
                        // Switched to TEE and re-synced first, so getKeyStatusMask reads TEE key
                        // versions and the download runs in TEE mode.
                        this.mCipherState.setRealCipherMode(2);
                        syncDeviceInfo(false);
                        keyTypeMask = getKeyStatusMask();
                        tmResult = updateKeyFromServer(keyTypeMask, false);
                    } catch (SecurityKeyException e) {
                        // A non-retryable failure sets type 2, which ends further timed retries; a
                        // retryable one leaves type 1 so the next 8-hour window tries again.
                        if (!isRetryableError(e.getErrorCode())) {
                            this.mCipherState.setUpdateFailType(2);
                        }
                    }
                    // On success the instance stays in TEE mode.
                    if (tmResult) {
                        return true;
                    }
                    // On failure the clock restarts and the instance returns to soft, still
                    // answering true so the caller proceeds in soft mode; this sync lies outside
                    // the try, so its failure is thrown.
                    this.mCipherState.setLastUpdateTime(curTimeStamp);
                    this.mCipherState.setRealCipherMode(3);
                    syncDeviceInfo(false);
                    return true;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Sets the bit of each key type whose stored version is 0; all present gives 0, only type 4
     * missing gives 4.
     */
    public final int getKeyStatusMask() {
        int keyTypeMask = 0;
        if (this.mCipherState.getKeyVersion(1) == 0) {
            keyTypeMask = 0 | 1;
        }
        if (this.mCipherState.getKeyVersion(2) == 0) {
            keyTypeMask |= 2;
        }
        if (this.mCipherState.getKeyVersion(4) == 0) {
            return keyTypeMask | 4;
        }
        return keyTypeMask;
    }

    /**
     * getAll true queries both TEE and soft; otherwise only the source of the current real mode.
     * In TEE mode the TEE result is used unless the instance is auto and that result is null or
     * fallback-worthy, in which case it drops to soft. Any other real mode yields no result and
     * throws 1000; a non-zero code is thrown as is.
     */
    public synchronized boolean syncDeviceInfo(boolean getAll) throws SecurityKeyException {
        int realCipherMode = this.mCipherState.getRealCipherMode();
        Logger.debug("SecurityKey", this.mCipherState, "sync device information getAll=" + getAll + ",realCipherMode=" + realCipherMode);
        VivoSecurityKeyResult softResult = null;
        VivoSecurityKeyResult teeResult = null;
        if (getAll) {
            teeResult = getTeeDeviceInfo();
            softResult = getSoftDeviceInfo();
        } else if (realCipherMode == 2) {
            teeResult = getTeeDeviceInfo();
        } else {
            softResult = getSoftDeviceInfo();
        }
        VivoSecurityKeyResult result = null;
        if (realCipherMode == 2) {
            // shouldFallbackToSoft runs while the real mode is still 2, so its mode test passes
            // and only the result code decides.
            if (this.mCipherState.getCipherMode() != 1 || (teeResult != null && !shouldFallbackToSoft(teeResult.resultCode))) {
                result = teeResult;
            } else {
                this.mCipherState.setRealCipherMode(3);
                // Reuses the soft result of a getAll sync, otherwise queries soft now.
                if (softResult == null) {
                    result = getSoftDeviceInfo();
                } else {
                    result = softResult;
                }
            }
        } else if (realCipherMode == 3 && softResult != null) {
            result = softResult;
        }
        if (result == null) {
            String info = "realCipherMode=" + SecurityKeyCipher.modeToString(this.mCipherState.getRealCipherMode()) + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.mCipherState.getCipherMode()) + ",getAll=" + getAll;
            Logger.error("SecurityKey", this.mCipherState, "Get device information return null," + info);
            throw new SecurityKeyException("init failed!", 1000);
        }
        int ret = result.resultCode;
        if (ret != 0) {
            Logger.error("SecurityKey", this.mCipherState, "Get device information error: " + ret + ",realCipherMode=" + SecurityKeyCipher.modeToString(this.mCipherState.getRealCipherMode()) + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.mCipherState.getCipherMode()) + ",getAll=" + getAll);
            throw new SecurityKeyException("init failed!", ret);
        }
        // The final real mode follows the unique id of the chosen result: "0000" means soft,
        // anything else TEE, whatever mode was asked for; e.g. a soft result with any other id
        // sets mode 2.
        if (result.uniqueId.equals("0000")) {
            this.mCipherState.setRealCipherMode(3);
        } else {
            this.mCipherState.setRealCipherMode(2);
        }
        this.mCipherState.setUniqueId(result.uniqueId);
        // With "0000" the keystore's unique id replaces it when that call returns a non-empty
        // value.
        if (result.uniqueId.equals("0000")) {
            String uniqueId = this.mCipherState.getKeyService().vivoKeystoreGetUniqueID();
            if (uniqueId != null && !TextUtils.isEmpty(uniqueId)) {
                this.mCipherState.setUniqueId(uniqueId);
            }
        }
        // Versions, key info and key name all come from the chosen result and the final real mode,
        // so later getKeyVersion calls read this mode's keys.
        this.mCipherState.setTotalKeyVersion(result.keyVersion);
        this.mCipherState.setKeyInfo(KeyConverter.toBytes(result.keyInfo));
        String keyName = getKeyName(this.mCipherState.getRealCipherMode());
        this.mCipherState.setKeyName(keyName);
        this.mIsInitialized = true;
        return true;
    }

    /**
     * Only tests whether the platform cipher class can be loaded by name; an exception is logged
     * and counted as not loadable.
     */
    public static boolean isNativeCipherLoadable() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            return true;
        } catch (Exception e) {
            Logger.info("SecurityKey", StringUtil.newBuilder("PlatformCipher Exception:").append(e.getMessage()).toString(), e);
            return false;
        }
    }

    /**
     * The soft version is updated on each successful attempt, and shouldRetry allows a second
     * query after a failure; the last result, success or not, is returned.
     */
    public final VivoSecurityKeyResult getSoftDeviceInfo() {
        int invokeCount = 0;
        while (true) {
            int invokeCount2 = invokeCount + 1;
            VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyGetDeviceInfo(3);
            if (securityKeyResult != null && securityKeyResult.resultCode == 0) {
                this.mSoftVersion = securityKeyResult.keyVersion;
            }
            if (!shouldRetry(21310, invokeCount2, securityKeyResult)) {
                return securityKeyResult;
            }
            invokeCount = invokeCount2;
        }
    }

    /**
     * Besides the TEE version, a successful query with a non-empty env marks TEE as supported and
     * stores the env; a failing query leaves earlier values untouched.
     */
    public final VivoSecurityKeyResult getTeeDeviceInfo() {
        int invokeCount = 0;
        while (true) {
            int invokeCount2 = invokeCount + 1;
            VivoSecurityKeyResult securityKeyResult = this.mCipherState.getKeyService().vivoSecurityKeyGetDeviceInfo(2);
            if (securityKeyResult != null && securityKeyResult.resultCode == 0) {
                this.mTeeVersion = securityKeyResult.keyVersion;
                String env = securityKeyResult.getEnv();
                // A successful query with an empty env leaves mSupportTee as it was.
                if (!TextUtils.isEmpty(env)) {
                    this.mSupportTee = true;
                    this.mCipherState.setEnv(env);
                }
            }
            if (!shouldRetry(21310, invokeCount2, securityKeyResult)) {
                return securityKeyResult;
            }
            invokeCount = invokeCount2;
        }
    }

    /**
     * The first call decides and caches the answer in sNativeSupport; later calls return it
     * without loading the class again.
     */
    public static boolean isNativeCipherSupported() {
        if (sNativeSupport != -1) {
            if (sNativeSupport == 1) {
                return true;
            }
            return false;
        }
        if (isNativeCipherLoadable()) {
            sNativeSupport = 1;
            return true;
        }
        sNativeSupport = 0;
        return false;
    }

    /**
     * Produces text such as "{device kt= 2, kv=3, mode= 2-TEE, env= ...}", with "-Soft" for mode 3
     * and just the number for other modes. Reading the version and the mode goes through
     * getKeyVersion and getCurCipherMode, which can check keys and switch an auto instance to
     * soft.
     */
    public String describeState(int keyType) {
        int keyVersion = getKeyVersion(keyType);
        StringBuffer result = new StringBuffer();
        result.append("{device kt= " + keyType + ", kv=" + keyVersion);
        result.append(", mode= ");
        int mode = getCurCipherMode();
        result.append(mode);
        if (mode == 3) {
            result.append("-Soft");
        } else if (mode == 2) {
            result.append("-TEE, env= ");
            result.append(ProtocolPackage.kv2EnvStr(getKeyVersion(keyType)));
        }
        result.append("}");
        return result.toString();
    }
}
