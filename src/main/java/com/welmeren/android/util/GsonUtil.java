package com.welmeren.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Provides easy Gson builder
 */
public class GsonUtil {
    /**
     * Returns a Gson with a specific date format by string <br/>
     * Use @SerializedName on fields to name the input and output of gson objects
     *
     * @param format the date format to deserialize (e.g "yyyy-MM-dd HH:mm:ss Z")
     * @return Gson object
     */
    public static Gson Gson(String format) {
        // The pattern is used for Dates both when reading and when writing JSON.
        return new GsonBuilder().setDateFormat(format).create();
    }

    /**
     * Returns a default Gson that deserializes every Date field from a unix timestamp in seconds.<br/>
     * <br/>
     * Use @SerializedName on fields to name the input and output of gson objects
     *
     * @return Gson object
     */
    public static Gson Gson() {
        // Only deserialization is replaced. Writing a Date still uses Gson's default date format,
        // not seconds.
        return new GsonBuilder().registerTypeAdapter(Date.class, new UnixDateDeserializer()).create();
    }

    public static class UnixDateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Seconds to milliseconds. For example, 1,000,000,000 becomes 1,000,000,000,000.
            long unix = json.getAsLong() * 1000;
            return new Date(unix);
        }
    }
}
