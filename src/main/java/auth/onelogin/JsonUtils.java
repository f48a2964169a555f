/*
 * Converts plain Java values into org.json values and builds the small msg/status JSON strings
 * used by the login callbacks. toJsonValue, mapToJson and arrayToJson call each other, so nested
 * maps, lists and arrays become nested JSONObject and JSONArray trees. The error builders take
 * codes whose text comes from CoreUtils.errorMessage. withErrorCode merges a code into an existing
 * JSON without overwriting keys it already has.
 */
package auth.onelogin;

import android.text.TextUtils;

import app.util2.CoreUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON util
 */
public final class JsonUtils {

    /**
     * Returns a JSON-compatible value or null. Existing JSON values, boxed primitives and strings
     * pass through unchanged. Collections and arrays become JSONArray and maps become JSONObject,
     * with each element converted recursively. Example: List.of(1, new int[]{2}) gives [1,[2]].
     */
    @SuppressWarnings("unchecked")
    public static Object toJsonValue(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof JSONArray || obj instanceof JSONObject) {
            return obj;
        }
        try {
            if (obj instanceof Collection<?>) {
                JSONArray array = new JSONArray();
                for (Object o : (Collection<Object>) obj) {
                    array.put(toJsonValue(o));
                }
                return array;
            }
            if (obj.getClass().isArray()) {
                return arrayToJson(obj);
            }
            if (obj instanceof Map<?, ?>) {
                return mapToJson((Map<?, ?>) obj);
            }
            if (obj instanceof Boolean ||
                    obj instanceof Byte ||
                    obj instanceof Character ||
                    obj instanceof Double ||
                    obj instanceof Float ||
                    obj instanceof Integer ||
                    obj instanceof Long ||
                    obj instanceof Short ||
                    obj instanceof String) {
                return obj;
            }
            // For example a java.math.BigDecimal becomes its string form. A class from any other
            // package, or one with no package, ends as null.
            if (obj.getClass().getPackage().getName().startsWith("java.")) {
                return obj.toString();
            }
        } catch (Exception e) {
            // Exceptions are caught at each level. A nested map with a null or non-String key
            // therefore becomes null itself, while its sibling values are still converted.
            return null;
        }
        return null;
    }

    /**
     * 成功json
     *
     * @return 成功json串
     */
    public static String successJson() {
        // Always exactly msg "success" and status 200; OneLoginManager copies this and overwrites
        // fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", "success");
            jsonObject.put("status", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 失败json
     *
     * @param code 错误代码
     * @return 失败json串
     */
    public static String errorJson(int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", CoreUtils.errorMessage(code));
            jsonObject.put("status", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Like errorJson but with a caller-given message, and the code is repeated under errorCode: -1
     * gives {"msg":...,"status":-1,"errorCode":-1}.
     */
    public static String errorJsonWithMessage(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", message);
            jsonObject.put("status", code);
            jsonObject.put("errorCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 附加错误代码的json
     *
     * @param errorCode 错误代码
     * @param in        附加的json
     * @return 最终返回json
     */
    public static String withErrorCode(int errorCode, JSONObject in) {
        // Mutates and returns the given object, which must be non-null because only JSONException
        // is caught. Each of msg, status and errorCode is set only when absent; otherwise the
        // existing value stays and the internal one goes under the extra_ key. Example: code -5 on
        // {"status":500,"msg":"x"} adds extra_msg, extra_status -5 and errorCode -5.
        try {
            if (in.has("msg")) {
                in.put("extra_msg", CoreUtils.errorMessage(errorCode));
            } else {
                in.put("msg", CoreUtils.errorMessage(errorCode));
            }

            if (in.has("status")) {
                in.put("extra_status", errorCode);
            } else {
                in.put("status", errorCode);
            }

            if (in.has("errorCode")) {
                // 已有errorCode的情况下，把内部errorCode放到extra_errorCode里
                in.put("extra_errorCode", errorCode);
            } else {
                // 没有errorCode的情况下，把内部errorCode放到errorCode里
                in.put("errorCode", errorCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return in.toString();
    }

    /**
     * 从回调的数据里找到 geeTest 的appid
     *
     * @param jsonObject json
     * @return appid
     */
    public static String findGeetestAppId(JSONObject jsonObject) {
        // Returns the appId of the first provider named "geetest", or the initial default when
        // none matches. A missing providers array makes optJSONArray return null, and that
        // exception is swallowed, so that case also returns the default.
        String appId = "";
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("providers");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String name = obj.optString("name");
                String tmpAppId = obj.optString("appId");
                if (TextUtils.equals(name, "geetest")) {
                    appId = tmpAppId;
                    break;
                }
            }
        } catch (Exception e) {
            // -
        }
        return appId;
    }

    /**
     * Keys must be Strings: a null key throws NullPointerException and another type throws
     * ClassCastException, and neither is caught here. A value that converts to null is left out,
     * because org.json put with null removes the key.
     */
    public static JSONObject mapToJson(Map<?, ?> obj) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<?, ?> entry : obj.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            try {
                jsonObject.put(key, toJsonValue(entry.getValue()));
            } catch (Exception e) {
                //-
            }
        }
        return jsonObject;
    }

    /**
     * Reads elements through java.lang.reflect.Array, so primitive arrays such as int[] work as
     * well as object arrays, each element going through toJsonValue. A non-array argument throws
     * JSONException.
     */
    public static JSONArray arrayToJson(Object array) throws JSONException {
        if (array.getClass().isArray()) {
            JSONArray result = new JSONArray();
            int length = Array.getLength(array);
            for (int i = 0; i < length; ++i) {
                result.put(toJsonValue(Array.get(array, i)));
            }
            return result;
        }
        throw new JSONException("Not a primitive data: " + array.getClass());
    }
}
