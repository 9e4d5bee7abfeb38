/*
 * Translates numeric error codes from a third-party login into the SDK's own negative codes, and
 * packs or unpacks raw error details as a JSON string. The two lookup tables are independent of
 * each other. combineOriginErrorCodes and splitOriginErrorCodes use the same four keys, so one
 * reads back what the other writes.
 */
package g.channel.account

import org.json.JSONObject

import timber.log.Timber

object ErrorCodeManager {
    private const val TAG = "ErrorCodeManager"

    /**
     * Sentinel for an integer code that could not be read; it is also the default for both integer
     * fields of OriginErrorCodes.
     */
    const val CODE_SPLIT_FAIL = Int.MIN_VALUE

    /**
     * Maps auth-login codes one to one, except that -12 to -15 and -1005 share -100198, and -1001
     * and -1004 share -100103. For example 3 becomes -100173, while 12, absent from the table,
     * falls to -100199.
     */
    @JvmStatic
    fun getAuthLoginErrorGCode(thirdErrorCode: Int): Int {
        val gCode = when (thirdErrorCode) {
            1 -> -100171
            2 -> -100172
            3 -> -100173
            4 -> -100174
            5 -> -100175
            6 -> -100176
            7 -> -100177
            8 -> -100178
            9 -> -100179
            10 -> -100180
            11 -> -100181
            13 -> -100182
            14 -> -100183
            15 -> -100184
            16 -> -100185
            17 -> -100186
            999 -> -100187
            1902 -> -100113
            -12 -> -100198
            -13 -> -100198
            -14 -> -100198
            -15 -> -100198
            -1001 -> -100103
            -1005 -> -100198
            -1011 -> -100127
            -1004 -> -100103
            else -> -100199
        }
        Timber.tag(TAG).d("getAuthLoginErrorGCode -> convert $thirdErrorCode to $gCode")
        return gCode
    }

    /**
     * Same shape as the auth table with its own range: 3 becomes -100073. It has no entries for
     * 1902, -1001, -1004 or -1011, so those give -100099.
     */
    @JvmStatic
    fun getSwitchLoginErrorGCode(thirdErrorCode: Int): Int {
        val gCode = when (thirdErrorCode) {
            1 -> -100071
            2 -> -100072
            3 -> -100073
            4 -> -100074
            5 -> -100075
            6 -> -100076
            7 -> -100077
            8 -> -100078
            9 -> -100079
            10 -> -100080
            11 -> -100081
            13 -> -100082
            14 -> -100083
            15 -> -100084
            16 -> -100085
            17 -> -100086
            999 -> -100087
            -12 -> -100098
            -13 -> -100098
            -14 -> -100098
            -15 -> -100098
            -1005 -> -100098
            else -> -100099
        }
        Timber.tag(TAG).d("getSwitchLoginErrorGCode -> convert $thirdErrorCode to $gCode")
        return gCode
    }

    /**
     * Returns an empty string for null input or when any put throws, so callers never receive
     * partially built JSON.
     */
    @JvmStatic
    fun combineOriginErrorCodes(originErrorInfo: OriginErrorInfo?): String {
        if (originErrorInfo == null) {
            return ""
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("error", originErrorInfo.error)
            jsonObject.put("errorMsg", originErrorInfo.errorMsg)
            jsonObject.put("detailErrorCode", originErrorInfo.mDetailErrorCode)
            jsonObject.put("detailErrorMsg", originErrorInfo.mDetailErrorMsg)
        } catch (e: Exception) {
            return ""
        }
        return jsonObject.toString()
    }

    /**
     * Null or empty input returns all defaults. A malformed string makes the JSONObject
     * constructor throw, leaving every field at its default. A valid object lacking a key gets
     * CODE_SPLIT_FAIL or an empty message for that field.
     */
    @JvmStatic
    fun splitOriginErrorCodes(combineCodes: String?): OriginErrorCodes {
        val resultCodes = OriginErrorCodes()
        if (combineCodes.isNullOrEmpty()) {
            return resultCodes
        }
        try {
            val jsonObject = JSONObject(combineCodes)
            resultCodes.error = jsonObject.optInt("error", CODE_SPLIT_FAIL)
            resultCodes.errorMsg = jsonObject.optString("errorMsg", "")
            resultCodes.detailErrorCode = jsonObject.optInt("detailErrorCode", CODE_SPLIT_FAIL)
            resultCodes.detailErrorMsg = jsonObject.optString("detailErrorMsg", "")
        } catch (e: Exception) {
            // unparsable input keeps the values read so far
        }
        return resultCodes
    }

    data class OriginErrorCodes(
        var error: Int = CODE_SPLIT_FAIL,
        var errorMsg: String = "",
        var detailErrorCode: Int = CODE_SPLIT_FAIL,
        var detailErrorMsg: String = ""
    )
}
