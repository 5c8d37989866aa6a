/*
 * Holds one Gson instance for plain JSON conversion, plus a wrapper mode for values declared as an
 * interface type. In wrapper mode each such value is written as an object holding its concrete
 * class name and its data, and on reading that name picks the class to rebuild. Every Gson here
 * comes from the same builder, so the Throwable field exclusion applies in both modes.
 */
package com.gartefen.main.util.library;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * One shared Gson for the whole app. Fields declared by Throwable are skipped, so error responses
 * (which extend Throwable) serialise as their own fields only.
 */
public class Json {

    private static final String CLASS_NAME = "CLASSNAME";
    private static final String DATA = "DATA";

    /**
     * Built once when the class loads and shared by every plain call; only the interface variants
     * build their own instance.
     */
    private static final Gson GSON = builder().create();

    private static GsonBuilder builder() {
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Only fields whose declaring class is Throwable itself are dropped;
                        // fields declared by a subclass of Throwable are still written and read.
                        return f.getDeclaringClass() == Throwable.class;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is excluded; filtering happens only per field in
                        // shouldSkipField.
                        return false;
                    }
                });
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Values declared as the interface type are written with their concrete class name, so that
     * {@link #fromJson(String, Type, Class)} with the same interface restores them.
     */
    public static <I> String toJson(Object object, Type type, Class<I> interfaceClass) {
        // A new Gson is built on every call, so the adapter for one interface never leaks into the
        // shared GSON or into calls for another interface.
        return withInterface(interfaceClass).toJson(object, type);
    }

    public static JsonElement toJsonTree(Object object) {
        return GSON.toJsonTree(object);
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        return GSON.fromJson(json, tClass);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T, I> T fromJson(String json, Type type, Class<I> interfaceClass) {
        return withInterface(interfaceClass).fromJson(json, type);
    }

    private static <I> Gson withInterface(Class<I> interfaceClass) {
        // The adapter is registered for exactly interfaceClass, so only values whose declared type
        // is that interface are wrapped; fields declared as a concrete class are written as usual.
        return builder().registerTypeAdapter(interfaceClass, new InterfaceAdapter<I>()).create();
    }

    /**
     * Wraps each value as {"CLASSNAME": concrete class, "DATA": value}.
     */
    private static class InterfaceAdapter<I> implements JsonSerializer<I>, JsonDeserializer<I> {

        @Override
        public JsonElement serialize(I src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty(CLASS_NAME, src.getClass().getName());
            // Serialising with the concrete class rather than the interface keeps the context from
            // choosing this adapter again for the same value. Example: a Foo with field a = 1
            // becomes {"CLASSNAME": "<Foo's full name>", "DATA": {"a": 1}}.
            wrapper.add(DATA, context.serialize(src, src.getClass()));
            return wrapper;
        }

        @Override
        public I deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject wrapper = json.getAsJsonObject();
            String className = wrapper.get(CLASS_NAME).getAsString();
            try {
                // The stored name must resolve through Class.forName when read back; if no class
                // has that name, the ClassNotFoundException is rethrown as a JsonParseException.
                return context.deserialize(wrapper.get(DATA), Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
