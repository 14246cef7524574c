/*
 * Static helpers that build strings by concatenation or by appending to a StringBuilder, create
 * SecurityKeyException values after a debug log, put fresh lists into maps, and forward messages
 * to several logging utilities. The methods share no state, and each is @JvmStatic so Java callers
 * can use it as a plain static method. Many helpers append to a builder the caller passes in and
 * then return that builder's whole content, so the caller's builder is changed as well.
 */
package app.util

import android.graphics.Canvas

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.vivo.accessibility.lib.util.Logit
import com.vivo.seckeysdk.platform.utils.CipherState
import com.vivo.seckeysdk.utils.Logger
import com.vivo.seckeysdk.utils.SecurityKeyException
import com.vivo.speechsdk.base.utils.LogUtil
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrServiceImpl
import com.vivo.upgradelibrary.common.log.UpgradeLogger

import java.lang.reflect.Type

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

object StringUtil {

    /**
     * Linear remap: value 5, origin 1, scale 2 and offset 3 give (5 - 1) * 2 + 3 = 11.
     */
    @JvmStatic
    fun scaleValue(value: Float, origin: Float, scale: Float, offset: Float): Float =
        (value - origin) * scale + offset

    /**
     * Logs msg1, state and msg2 first, then builds the exception from msg3 and flag; the exception
     * is returned rather than thrown, so the caller must throw it.
     */
    @JvmStatic
    fun createSecurityException(
        msg1: String?, state: CipherState?, msg2: String?, msg3: String?, flag: Int
    ): SecurityKeyException {
        Logger.d(msg1, state, msg2)
        return SecurityKeyException(msg3, flag)
    }

    /**
     * Same as the overload above, but without a cipher state in the log call.
     */
    @JvmStatic
    fun createSecurityException(
        msg1: String?, msg2: String?, msg3: String?, flag: Int
    ): SecurityKeyException {
        Logger.d(msg1, msg2)
        return SecurityKeyException(msg3, flag)
    }

    /**
     * Appends lowercase hex with no prefix (255 appends "ff") and returns everything in the
     * builder, not only the hex digits.
     */
    @JvmStatic
    fun appendHex(value: Int, sb: StringBuilder): String = sb.append(Integer.toHexString(value)).toString()

    /**
     * The suppression lets this call exceptionLabel on RecyclerView, a member that is not normally
     * visible from here.
     */
    @Suppress("INVISIBLE_REFERENCE")
    @JvmStatic
    fun appendExceptionLabel(msg: RecyclerView, sb: StringBuilder): String =
        sb.append(msg.exceptionLabel()).toString()

    /**
     * The class's simple name goes in twice, with str1 after the first copy and str2 after the
     * second; a null string is appended as "null".
     */
    @JvmStatic
    fun appendSimpleNames(cls: Class<*>, sb: StringBuilder, str1: String?, str2: String?): String {
        sb.append(cls.simpleName)
        sb.append(str1)
        sb.append(cls.simpleName)
        sb.append(str2)
        return sb.toString()
    }

    /**
     * A null receiver of plus turns into "null", so concatInt(null, 3) gives "null3".
     */
    @JvmStatic
    fun concatInt(s: String?, value: Int): String = s.plus(value)

    @JvmStatic
    fun concatLong(s: String?, value: Long): String = s.plus(value)

    /**
     * The fragment is inserted through its toString form, and null parts become "null".
     */
    @JvmStatic
    fun concatFragment(s: String?, f: Fragment?, tail: String?): String {
        return s + f + tail
    }

    @JvmStatic
    fun concat(s1: String?, s2: String?): String = s1.plus(s2)

    @JvmStatic
    fun concatThree(s1: String?, s2: String?, tail: String?): String = s1 + s2 + tail

    @JvmStatic
    fun concatType(s: String?, t: Type?): String = s + t

    @JvmStatic
    fun appendIntChar(sb: StringBuilder, n: Int, c: Char): String = sb.append(n).append(c).toString()

    @JvmStatic
    fun appendIntString(sb: StringBuilder, n: Int, s: String?): String = sb.append(n).append(s).toString()

    @JvmStatic
    fun appendStrings(sb: StringBuilder, s1: String?, s2: String?): String = sb.append(s1).append(s2).toString()

    /**
     * Returns the builder itself, so callers can keep appending to it.
     */
    @JvmStatic
    fun newBuilder(s: String?): StringBuilder = StringBuilder().append(s)

    @JvmStatic
    fun newBuilder(head: String?, n: Int, tail: String?): StringBuilder =
        StringBuilder().append(head).append(n).append(tail)

    @JvmStatic
    fun newBuilderWithMarker(head: String?, marker: SimpleTypeMarker?, tail: String?): StringBuilder =
        StringBuilder().append(head).append(marker).append(tail)

    /**
     * Replaces any value already stored under key; the caller then fills the returned list, and
     * those changes show through the map because the map holds that same list.
     */
    @JvmStatic
    fun putNewListInLinkedMap(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> =
        ArrayList<Any?>().also { map[key] = it }

    @JvmStatic
    fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> =
        ArrayList<Any?>().also { map[key] = it }

    /**
     * Only lines is used, as the save count that the canvas is restored to.
     */
    @JvmStatic
    fun restoreCanvas(r: Int, canvas: Canvas, lines: Int, arch: Int) =
        canvas.restoreToCount(lines)

    /**
     * Adds the service's state to the caller's builder, then logs the builder's whole content with
     * msg2 as the first argument.
     */
    @JvmStatic
    fun logAsrState(msg: VivoAsrServiceImpl, sb: StringBuilder, msg2: String?) {
        sb.append(msg.state)
        LogUtil.w(msg2, sb.toString())
    }

    @JvmStatic
    fun logError(exception: Exception?, msg: String, msg2: String?, exception2: Exception?) {
        // The message is msg followed by the exception's string form (a null exception gives
        // "null"), and exception2 is passed separately.
        UpgradeLogger.logException(msg2, msg + exception, exception2)
    }

    @JvmStatic
    fun appendCharSeparated(sb: StringBuilder, head: String?, n: Char, tail: String?) {
        sb.append(head).append(n).append(tail)
    }

    /**
     * A null result throws NullPointerException naming the expression, so "x" gives "x must not be
     * null".
     */
    @JvmStatic
    fun getBooleanFlag(field: Flags.BooleanFlagField, flags: Int, expression: String?): Boolean =
        field.get(flags) ?: throw NullPointerException("$expression must not be null")

    @JvmStatic
    fun joinWithInt(head: String?, n: Int, tail: String?): String = head + n + tail

    @JvmStatic
    fun joinStrings(s1: String?, s2: String?): StringBuilder = StringBuilder().append(s1).append(s2)

    @JvmStatic
    fun joinThreeStrings(s1: String?, s2: String?, s3: String?): StringBuilder =
        StringBuilder().append(s1).append(s2).append(s3)

    /**
     * Unlike Collections.singletonMap, this returns a mutable HashMap that can take more entries.
     */
    @JvmStatic
    fun singletonMap(key: String?, value: String?): HashMap<String?, String?> =
        HashMap<String?, String?>().also { it[key] = value }

    @JvmStatic
    fun logDebug(prefix: String?, suffix: String?, tag: String?) {
        // The tag comes first, and the message is prefix and suffix joined with no separator.
        Logit.d(tag, prefix + suffix)
    }

    @JvmStatic
    fun logDebugVcode(prefix: String?, suffix: String?, tag: String?) {
        com.vivo.vcodecommon.logcat.LogUtil.d(tag, prefix + suffix)
    }

    @JvmStatic
    fun logWarnVcode(prefix: String?, suffix: String?, tag: String?) {
        com.vivo.vcodecommon.logcat.LogUtil.w(tag, prefix + suffix)
    }

    /**
     * The index must lie in 0 until length; the function's result is returned unchanged.
     */
    @JvmStatic
    fun applyToChar(charSequence: CharSequence, index: Int, function: (Char) -> Any?): Any? =
        function(charSequence[index])
}
