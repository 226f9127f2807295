package com.velvatec.libcore;

import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.UUID;

/**
 * General helpers shared by the app and its libraries.
 */
public class Utils {

    private static final UUID EMPTY_UUID = new UUID(0L, 0L);

    /**
     * Byte arrays travel as Base64 text (no line breaks) in the JSON that the app and the router exchange.
     */
    private static class ByteArrayAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(byteArrayToBase64(src));
        }

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                return base64ToByteArray(json.getAsString());
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * A Gson that leaves nulls out and writes byte arrays as Base64 text.
     */
    public static Gson createTypedGson() {
        return new GsonBuilder()
                .registerTypeAdapter(byte[].class, new ByteArrayAdapter())
                .disableHtmlEscaping()
                .create();
    }

    public static boolean aboveApi21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean aboveApi23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void sleepNoThrow(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String byteArrayToBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64ToByteArray(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * The all-zero UUID, standing for "no id yet".
     */
    public static UUID emptyUuid() {
        return EMPTY_UUID;
    }
}
