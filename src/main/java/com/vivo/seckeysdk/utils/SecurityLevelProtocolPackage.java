/*
 * Decodes a Base64 protocol header, checks its CRC32, version, tag and package name against the
 * running app, and extracts a cipher mode plus optional extra info and extra bytes. Callers enter
 * through parseMethodPackage, parseConstructorPackage or parseForConstructor, which decode the
 * string and hand the bytes to parsePackage. parsePackage checks the length prefix, runs verifyCrc
 * and then parseHeader, which walks length-prefixed fields and fills a new instance.
 * queryCipherMode sits on top and caches parsed instances in a static map keyed by the encoded
 * string. The on* methods are empty hooks called as each field is read, so a subclass can observe
 * the fields.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.protocol.ByteConverter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.CRC32;

public class SecurityLevelProtocolPackage {

    /**
     * Holds the whole decoded entry, not just the header region; every offset in parseHeader and
     * verifyCrc indexes it from byte 0.
     */
    public byte[] headerBytes;
    public byte[] extraBytes;
    /**
     * When false, verifyCrc() returns true without checking; parsePackage always sets it to true,
     * so parsed packages are always CRC-checked.
     */
    public boolean verifyCrc;
    public int cipherMode;
    public Context context;
    public String extraInfo;
    public String expectedPackageName;
    /**
     * Keyed by the encoded header string; only successful parses are stored, because a thrown
     * exception skips the put in queryCipherMode.
     */
    public static final HashMap<String, SecurityLevelProtocolPackage> packageCache = new HashMap<String, SecurityLevelProtocolPackage>();
    /**
     * These two strings are the tag values that parseHeader requires the header's tag field to
     * equal exactly, after UTF-8 decoding.
     */
    public static String constructorMode = "forConstructor";
    public static String methodMode = "forMethod";

    /**
     * protectionModeName maps the ints 0, 1 and 2 to the names of the first three constants; END
     * has no mapping there and yields "UNKNOWN".
     */
    public enum ProtectionThreadMode {
        NONE,
        SDK_PROTECTION,
        APP_PROTECTION,
        END
    }

    public static int queryCipherMode(Context context, String entryName) {
        // Returned unchanged whenever decoding or validation throws, so callers cannot tell a
        // failed parse from a header that really holds 4.
        int cipherProtection = 4;
        try {
            SecurityLevelProtocolPackage protocolPackage = packageCache.get(entryName);
            if (protocolPackage == null) {
                // A null expected package name makes parseHeader require the header's package to
                // equal the app's own package name.
                protocolPackage = parseMethodPackage(context, null, entryName);
                packageCache.put(entryName, protocolPackage);
            }
            cipherProtection = protocolPackage.getCipherMode();
            SecurityKeyLogger.log("SecurityKey", "resetVivoCipher buildProtocolPackageForMethod cipherMode=" + cipherProtection + ",mode=" + SecurityKeyCipher.modeToString(cipherProtection));
        } catch (SecurityKeyException e) {
            SecurityKeyLogger.logError("SecurityKey", "Error: " + e.getMessage(), e);
        }
        return cipherProtection;
    }

    public int getCipherMode() {
        return this.cipherMode;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public byte[] getExtraBytes() {
        return this.extraBytes;
    }

    public static SecurityLevelProtocolPackage parseConstructorPackage(Context context, String protocolHeaderString) throws SecurityKeyException {
        return parseForConstructor(context, null, protocolHeaderString);
    }

    public static SecurityLevelProtocolPackage parseMethodPackage(Context context, String parsedPackageName, String protocolHeaderString) throws SecurityKeyException {
        byte[] entryBodyBytes = null;
        try {
            // Flags 3 are NO_PADDING | NO_WRAP; malformed Base64 raises IllegalArgumentException,
            // which becomes a SecurityKeyException with code -1000.
            entryBodyBytes = Base64.decode(protocolHeaderString, 3);
            return parsePackage(context, parsedPackageName, entryBodyBytes, methodMode);
        } catch (IllegalArgumentException e) {
            SecurityKeyLogger.logError("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    /**
     * Same path as parseMethodPackage, but the header tag must be constructorMode and a caller may
     * pass an expected package name for prefix matching.
     */
    public static SecurityLevelProtocolPackage parseForConstructor(Context context, String parsedPackageName, String protocolHeaderString) throws SecurityKeyException {
        byte[] entryBodyBytes = null;
        try {
            entryBodyBytes = Base64.decode(protocolHeaderString, 3);
            return parsePackage(context, parsedPackageName, entryBodyBytes, constructorMode);
        } catch (IllegalArgumentException e) {
            SecurityKeyLogger.logError("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    public static SecurityLevelProtocolPackage parsePackage(Context context, String parsedPackageName, byte[] entryBodyBytes, String mode) throws SecurityKeyException {
        // Defaults are set before any check, so optional fields that parseHeader never reaches
        // stay "" and an empty array.
        SecurityLevelProtocolPackage result = new SecurityLevelProtocolPackage();
        result.verifyCrc = true;
        result.headerBytes = null;
        result.extraInfo = "";
        result.extraBytes = new byte[0];
        if (entryBodyBytes == null || entryBodyBytes.length == 0) {
            throw new SecurityKeyException("Entry body must not be empty", 1000);
        }
        result.context = context;
        result.expectedPackageName = parsedPackageName;
        result.headerBytes = entryBodyBytes;
        result.verifyCrc = true;
        byte[] headerLengthByte = new byte[4];
        // 14 bytes cover the 4-byte length, 8-byte CRC and 2-byte version that verifyCrc and the
        // version read need; later fields are bounds-checked inside parseHeader.
        if (entryBodyBytes.length < 14) {
            throw new SecurityKeyException("Illegal entry length:" + entryBodyBytes.length, 181);
        }
        System.arraycopy(entryBodyBytes, 0, headerLengthByte, 0, 4);
        // The header length is only range-checked against the array; parsing and the CRC still use
        // the whole decoded array.
        int headerLength = ByteConverter.bytesToInt(headerLengthByte);
        if (headerLength <= 0) {
            throw new SecurityKeyException("Illegal header length:" + headerLength, 181);
        } else if (entryBodyBytes.length < headerLength) {
            throw new SecurityKeyException("Header length great than entry length,entry length:" + entryBodyBytes.length + ",header length:" + headerLength, 181);
        } else {
            // The CRC is checked before any field is decoded, so corrupted bytes are rejected
            // first; its boolean is ignored because a mismatch throws.
            result.verifyCrc();
            try {
                result.parseHeader(mode);
            } catch (UnsupportedEncodingException e) {
                SecurityKeyLogger.logError("SecurityKey", "Error: " + e.getMessage(), e);
            }
            return result;
        }
    }

    /**
     * Parses the header: 4-byte length, 8-byte CRC, 2-byte version and 4-byte cipher mode, followed by
     * length-prefixed tag, package name and entry name, then optionally extra info, extra bytes and a trailer.
     */
    public final void parseHeader(String tag) throws SecurityKeyException, UnsupportedEncodingException {
        // The version sits at bytes 12-13 and must equal 1; any other value stops parsing with
        // code 181.
        byte[] temp = new byte[2];
        System.arraycopy(this.headerBytes, 12, temp, 0, 2);
        int version = ByteConverter.bytesToInt(temp);
        if (version != 1) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + getClass(), 181);
        }
        onVersion(version);
        byte[] cryptoHeader = getHeaderBytes();
        // At least 19 bytes are needed so that the tag-length byte at offset 18 exists.
        if (cryptoHeader.length < 19) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] temp2 = new byte[4];
        System.arraycopy(cryptoHeader, 14, temp2, 0, 4);
        setCipherMode(ByteConverter.bytesToInt(temp2));
        int tagLength = ByteConverter.bytesToInt(new byte[]{cryptoHeader[18]});
        byte[] tagBytes = new byte[tagLength];
        // 20 + tagLength also guarantees that the package-name length byte at 19 + tagLength is
        // inside the array.
        if (cryptoHeader.length < 20 + tagLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(cryptoHeader, 19, tagBytes, 0, tagLength);
        String currentTag = new String(tagBytes, "UTF-8");
        if (!tag.equals(currentTag)) {
            throw new SecurityKeyException("Unsupported tag=" + currentTag + " for this Header + " + getClass(), 181);
        }
        onTag(currentTag);
        // Example: tag "forMethod" is 9 bytes, so its text is at 19-27, the package-name length
        // byte is at 28 and the name starts at 29.
        int packageNameStartIndex = tagLength + 20;
        int packageNameLength = ByteConverter.bytesToInt(new byte[]{cryptoHeader[tagLength + 19]});
        byte[] packageNameBytes = new byte[packageNameLength];
        // The extra 1 reserves the entry-name length byte that follows the package name.
        if (cryptoHeader.length < packageNameStartIndex + packageNameLength + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(cryptoHeader, packageNameStartIndex, packageNameBytes, 0, packageNameLength);
        String currentPackageName = new String(packageNameBytes, "UTF-8");
        String realPackageName = this.context.getPackageName();
        // With no expected name the match is exact; otherwise it is a prefix test, e.g. expected
        // "com.x.app.sub" accepts header package "com.x.app".
        if (TextUtils.isEmpty(this.expectedPackageName)) {
            if (!realPackageName.equals(currentPackageName)) {
                throw new SecurityKeyException("Unsupported protocol_packageName of:" + currentPackageName + " for this Header + " + getClass() + ",expected to be app_packageName=" + realPackageName + ", but " + currentPackageName, 181);
            }
        } else if (!this.expectedPackageName.startsWith(currentPackageName)) {
            throw new SecurityKeyException("Unsupported protocol_packageName of:" + currentPackageName + " for this Header + " + getClass() + ",expected to be " + this.expectedPackageName + ", but " + currentPackageName, 181);
        }
        onProtocolPackage(currentPackageName);
        // Continuing the example, a 3-byte package name at 29-31 puts the entry-name length byte
        // at 32 and the entry name from 33.
        int entryNameStartIndex = tagLength + 21 + packageNameLength;
        byte[] entryNameLengthByte = {cryptoHeader[tagLength + 20 + packageNameLength]};
        int entryNameLength = ByteConverter.bytesToInt(entryNameLengthByte);
        byte[] entryName = new byte[entryNameLength];
        // No byte is reserved after the entry name, so an entry ending exactly at the array end
        // skips every optional section.
        if (cryptoHeader.length < entryNameStartIndex + entryNameLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(cryptoHeader, entryNameStartIndex, entryName, 0, entryNameLength);
        onEntryName(new String(entryName, "UTF-8"));
        int extraInfoStartIndex = tagLength + 21 + packageNameLength + entryNameLength;
        // Each optional section is read only if its length byte lies inside the array; a present
        // length byte with too few following bytes throws code 150.
        if (extraInfoStartIndex < cryptoHeader.length) {
            int extraInfoLength = ByteConverter.bytesToInt(new byte[]{cryptoHeader[extraInfoStartIndex]});
            byte[] extraInfoBytes = new byte[extraInfoLength];
            if (cryptoHeader.length >= extraInfoStartIndex + 1 + extraInfoLength) {
                // The source offset equals extraInfoStartIndex + 1, just past the extra-info
                // length byte.
                System.arraycopy(cryptoHeader, tagLength + 22 + packageNameLength + entryNameLength, extraInfoBytes, 0, extraInfoLength);
                setExtraInfo(new String(extraInfoBytes, "UTF-8"));
                int extraBytesStartIndex = tagLength + 22 + packageNameLength + entryNameLength + extraInfoLength;
                if (extraBytesStartIndex < cryptoHeader.length) {
                    int extraBytesLength = ByteConverter.bytesToInt(new byte[]{cryptoHeader[extraBytesStartIndex]});
                    byte[] extraBytes = new byte[extraBytesLength];
                    if (cryptoHeader.length >= extraBytesStartIndex + 1 + extraBytesLength) {
                        System.arraycopy(cryptoHeader, tagLength + 23 + packageNameLength + entryNameLength + extraInfoLength, extraBytes, 0, extraBytesLength);
                        setExtraBytes(extraBytes);
                        int trailerStartIndex = tagLength + 23 + packageNameLength + entryNameLength + extraInfoLength + extraBytesLength;
                        if (trailerStartIndex < cryptoHeader.length) {
                            int trailerLength = ByteConverter.bytesToInt(new byte[]{cryptoHeader[trailerStartIndex]});
                            byte[] trailerBytes = new byte[trailerLength];
                            if (cryptoHeader.length >= trailerStartIndex + 1 + trailerLength) {
                                System.arraycopy(cryptoHeader, trailerStartIndex + 1, trailerBytes, 0, trailerLength);
                                // The trailer is only handed to the onTrailer hook and is not
                                // stored on the instance.
                                onTrailer(trailerBytes);
                                return;
                            }
                            throw new SecurityKeyException("crypto header problem", 150);
                        }
                        return;
                    }
                    throw new SecurityKeyException("crypto header problem", 150);
                }
                return;
            }
            throw new SecurityKeyException("crypto header problem", 150);
        }
    }

    /**
     * Empty hooks called during parseHeader after each field is validated; a subclass can override
     * them to capture values.
     */
    public void onVersion(int version) {
    }

    public void onTag(String tag) {
    }

    public void onProtocolPackage(String protocolPackageName) {
    }

    public void onEntryName(String entryName) {
    }

    public void onTrailer(byte[] trailerBytes) {
    }

    public static String protectionModeName(int mode) {
        switch (mode) {
            case 0:
                return "NONE";
            case 1:
                return "SDK_PROTECTION";
            case 2:
                return "APP_PROTECTION";
            default:
                return "UNKNOWN";
        }
    }

    public byte[] getHeaderBytes() {
        return this.headerBytes;
    }

    public void setCipherMode(int cipherMode2) {
        this.cipherMode = cipherMode2;
    }

    public void setExtraInfo(String extraInfo2) {
        this.extraInfo = extraInfo2;
    }

    public void setExtraBytes(byte[] extraBytes2) {
        this.extraBytes = extraBytes2;
    }

    /**
     * Compares the 8-byte value at offsets 4-11 with the CRC32 of every byte from offset 12 to the
     * end; a mismatch throws code 1000 and a null header throws code 181.
     */
    public boolean verifyCrc() throws SecurityKeyException {
        if (!this.verifyCrc) {
            return true;
        }
        if (this.headerBytes != null) {
            long crcGet = 0;
            long crcExpected = 0;
            byte[] temp = new byte[8];
            // parsePackage guarantees at least 14 bytes, so this size is never negative on that
            // path.
            byte[] crcBody = new byte[(this.headerBytes.length - 12)];
            System.arraycopy(this.headerBytes, 4, temp, 0, 8);
            System.arraycopy(this.headerBytes, 12, crcBody, 0, this.headerBytes.length - 12);
            crcExpected = ByteConverter.bytesToLong(temp);
            CRC32 crc32 = new CRC32();
            crc32.update(crcBody);
            crcGet = crc32.getValue();
            if (crcExpected == crcGet) {
                return true;
            }
            throw new SecurityKeyException("header data verify failed，expect the CRC for " + crcExpected + " but get" + crcGet, 1000);
        }
        throw new SecurityKeyException("The haeder bytes must not be empty", 181);
    }
}
