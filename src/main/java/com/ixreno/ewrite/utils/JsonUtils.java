package com.ixreno.ewrite.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.ixreno.ewrite.bean.Point;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers over Gson for the server envelope {"code","info","message"} and stored point lists.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * True when the field "code" is 1, given as a number or as text.
     */
    public static boolean isSuccess(String json) {
        return "1".equals(getFieldValue(json, "code"));
    }

    /**
     * The value of a top-level field: objects and arrays as JSON text, strings as their text,
     * whole numbers without a fraction ("2", not "2.0"). A missing or null field gives "".
     */
    public static String getFieldValue(String json, String key) {
        JsonElement root = new JsonParser().parse(json);
        if (!root.isJsonObject()) {
            return "";
        }
        JsonElement value = ((JsonObject) root).get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (!value.isJsonPrimitive()) {
            return value.toString();
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.signum() == 0 || number.stripTrailingZeros().scale() <= 0
                    ? number.toBigInteger().toString() : number.toPlainString();
        }
        return primitive.getAsString();
    }

    public static List parseJsonToList(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String parseMapToJson(Map<String, Object> map) {
        return GSON.toJson(map);
    }

    public static String ListToJson(List<Point> points) {
        return GSON.toJson(points);
    }

    /**
     * An empty list for null or empty text.
     */
    public static ArrayList<Point> JsonToList(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<Point> points = GSON.fromJson(json, new TypeToken<ArrayList<Point>>() {
        }.getType());
        return points != null ? points : new ArrayList<Point>();
    }
}
