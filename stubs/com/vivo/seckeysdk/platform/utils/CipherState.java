/*
 * Stand-in for the device maker's security-key SDK (com.vivo.seckeysdk.platform.utils.CipherState):
 * the state of one cipher. Only app.util.StringUtil names it here (as a type); the SDK's own files
 * (PlatformCipher, SecurityKeyCipher2, SecurityLevelProtocolPackage) stay out of the build, as
 * nothing in the app calls them.
 */
package com.vivo.seckeysdk.platform.utils;

public class CipherState {
}
