/*
 * The base for the API request classes. A subclass fixes the method, URL and expected response
 * type, then fills one property tree and, optionally, headers or an image. The same properties
 * become an encoded query string for GET and a body for other methods. That body is the JSON text
 * in JSON mode, or key=value pairs otherwise. The response type comes from the subclass's generic
 * argument unless a constructor passes one explicitly.
 */
package com.gartefen.main.model.request;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gartefen.main.model.request.messages.DialogRequest;
import com.gartefen.main.model.request.messages.MessagesRequest;
import com.gartefen.main.model.response.Response;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.library.Json;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

@SuppressWarnings("unused")
public abstract class Request<ResponseType> {

    private static final String TAG = Request.class.getSimpleName();
    protected static final String METHOD_GET = "GET";
    protected static final String METHOD_DELETE = "DELETE";
    protected static final String METHOD_PUT = "PUT";
    protected static final String METHOD_POST = "POST";
    private String mUrl;
    /**
     * This default means that constructors without a method argument, and subclasses that never
     * call setMethod, send a body rather than a query.
     */
    private String mMethod = "POST";
    private Type mResponseType;
    /**
     * This is usually a JsonObject, but setProperty can store any tree that Gson produces, such as
     * an array.
     */
    private JsonElement mJsonElement;
    /**
     * getProperties and setProperty switch this on. isJson also requires a non-GET, non-multipart
     * request.
     */
    private boolean mJson = false;
    private Bitmap mBitmap;
    private Uri mBitmapUri;

    private boolean mMultipart = false;
    private HashMap<String, String> mHeaders;

    protected Request(String url) {
        this.mUrl = url;
        this.mResponseType = resolveResponseType();
    }

    /**
     * The parts are joined with no separator. For example, ("/beta/ware/", "7", "/") gives
     * "/beta/ware/7/".
     */
    protected Request(String... url) {
        this.mUrl = TextUtils.join("", url);
        this.mResponseType = resolveResponseType();
    }

    /**
     * This leaves the URL null until setUrl is called. isRelativeUrl dereferences the URL, so
     * calling it before then throws.
     */
    protected Request(Type responseType) {
        this.mResponseType = responseType;
    }

    protected Request(String url, Type type) {
        this.mUrl = url;
        this.mResponseType = type;
    }

    protected Request(String method, String url, Type type) {
        this.mMethod = method;
        this.mUrl = url;
        this.mResponseType = type;
    }

    /**
     * A call with exactly two Strings resolves to this overload rather than to the varargs one
     * below.
     */
    protected Request(String method, String url) {
        this.mMethod = method;
        this.mUrl = url;
        this.mResponseType = resolveResponseType();
    }

    protected Request(String method, String... url) {
        this.mMethod = method;
        this.mUrl = TextUtils.join("", url);
        this.mResponseType = resolveResponseType();
    }

    protected Request() {
        this.mResponseType = resolveResponseType();
    }

    /**
     * For example, a POST whose properties came from addProperty is JSON. The same request becomes
     * non-JSON once it is set to GET or given multipart data.
     */
    public boolean isJson() {
        return !METHOD_GET.equals(mMethod) && mJson && !isMultipart();
    }

    protected void setJson(boolean isJson) {
        this.mJson = isJson;
    }

    protected void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Only these three scheme prefixes count as absolute. Anything else, such as "/beta/upload/",
     * is treated as relative.
     */
    public boolean isRelativeUrl() {
        return !getUrl().startsWith("http://") && !getUrl().startsWith("https://") && !getUrl().startsWith("rtsp://");
    }

    protected void setMethod(String method) {
        this.mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public Type getResponseType() {
        return mResponseType;
    }

    /**
     * This builds the whole property string just to test for one. It can therefore throw on
     * non-primitive values, just as getPropertyString does.
     */
    public boolean hasProperty() {
        return getPropertyString() != null;
    }

    public boolean hasBody() {
        return hasProperty() && !METHOD_GET.equals(mMethod);
    }

    public boolean hasQuery() {
        return hasProperty() && METHOD_GET.equals(mMethod);
    }

    /**
     * Only a leading '?' is added. For example, the property {country: "ru"} on a GET gives
     * "?country=ru".
     */
    public String getQuery() {
        return "?" + getPropertyString();
    }

    /**
     * In JSON mode this returns the full JSON text, so even an empty object yields "{}". Otherwise
     * a non-empty object becomes pairs joined by '&', with keys and values passed through
     * Uri.encode. For example, {"a b": "1&2"} gives "a%20b=1%262". An empty object, a non-object
     * tree or no tree at all returns null.
     */
    public String getPropertyString() {
        if (mJsonElement != null && isJson()) {
            return mJsonElement.toString();
        } else if (mJsonElement != null && mJsonElement.isJsonObject() && !mJsonElement.getAsJsonObject().entrySet().isEmpty()) {
            JsonObject obj = mJsonElement.getAsJsonObject();
            StringBuilder paramString = new StringBuilder();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                if (paramString.length() > 0) {
                    paramString.append("&");
                }
                paramString.append(Uri.encode(entry.getKey())).append("=");
                if (entry.getValue().isJsonPrimitive()) {
                    paramString.append(Uri.encode(entry.getValue().getAsString()));
                } else {
                    // Nested objects, arrays and JSON null are not primitives, so they cannot be
                    // flattened into pairs.
                    throw new IllegalArgumentException("Illegal property: " + entry.getKey() + "=" + entry.getValue());
                }
            }
            return paramString.toString();
        } else {
            return null;
        }
    }

    /**
     * A missing or non-object tree is replaced by a new JsonObject and JSON mode is switched on.
     * This means a call after setProperty stored an array throws that array away.
     */
    public JsonObject getProperties() {
        if (mJsonElement == null || !mJsonElement.isJsonObject()) {
            mJsonElement = new JsonObject();
            mJson = true;
        }
        return mJsonElement.getAsJsonObject();
    }

    /**
     * This returns null, not an empty set, when there is no object.
     */
    public Set<Map.Entry<String, JsonElement>> getPropertySet() {
        return mJsonElement != null && mJsonElement.isJsonObject() ? mJsonElement.getAsJsonObject().entrySet() : null;
    }

    /**
     * The map is created on first use. A null value is stored as null, while other values are
     * stored as their toString text.
     */
    public void putHeader(String key, Object value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(key, value == null ? null : value.toString());
    }

    /**
     * Unlike getProperties, this leaves the JSON flag as it was.
     */
    public void clearProperties() {
        mJsonElement = new JsonObject();
    }

    public void addProperty(String property, Character value) {
        getProperties().addProperty(property, value);
    }

    /**
     * Gson stores a null String as JSON null, which makes query or form encoding throw.
     */
    public void addProperty(String property, String value) {
        getProperties().addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        getProperties().addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        getProperties().addProperty(property, value);
    }

    public void addProperty(String property, JsonElement value) {
        getProperties().add(property, value);
    }

    /**
     * Gson is tried first. If the tree is null or JSON null, the value's text from Utils.toString
     * is added instead; otherwise the object, array or primitive tree is added as is.
     */
    public void addProperty(String property, Object value) {
        JsonElement element = Json.toJsonTree(value);
        if ((element == null || element.isJsonNull())) {
            addProperty(property, Utils.toString(value));
        } else {
            addProperty(property, element);
        }
    }

    /**
     * Because this goes through getProperties, it also creates an empty object and turns JSON mode
     * on.
     */
    public void remove(String property) {
        getProperties().remove(property);
    }

    /**
     * This replaces every existing property with the Gson tree of the object and forces JSON mode
     * on.
     */
    protected void setProperty(Object object) {
        mJson = true;
        mJsonElement = Json.toJsonTree(object);
    }

    public boolean isMultipart() {
        return mMultipart;
    }

    public boolean isChatRequest() {
        // The comparison is on the exact class, so subclasses of these two return false.
        return getClass() == DialogRequest.class || getClass() == MessagesRequest.class;
    }

    /**
     * On the first call the bitmap is loaded from the Uri and cached. Each call compresses it
     * again to JPEG at quality 100. It returns null unless multipart is on and the bytes number at
     * most 10,000,000.
     */
    public byte[] getMultipartData() {
        if (mBitmap == null && mBitmapUri != null) {
            mBitmap = IdealityUtils.getBitmapFromUri(mBitmapUri);
        }
        if (mMultipart && mBitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bytes = bos.toByteArray();
            if (bytes.length <= 10000000) {
                return bytes;
            }
        }
        return null;
    }

    /**
     * Turning multipart on also makes isJson false.
     */
    protected void setMultipartData(Bitmap bitmap) {
        mMultipart = true;
        mBitmap = bitmap;
    }

    protected void setMultipartData(Uri bitmapUri) {
        mMultipart = true;
        mBitmapUri = bitmapUri;
    }

    /**
     * This walks up from the runtime class to the nearest generic superclass and returns that
     * class's first type argument. For example, ShopsForReviewRequest yields ProfileResponse from
     * GenericFeedRequest<ProfileResponse>. A raw chain reaches Object and falls back to
     * Response.class. It runs inside the constructors, so getClass already returns the subclass.
     */
    private Type resolveResponseType() {
        Class<?> clazz = getClass();
        Type genericSuperclass = clazz.getGenericSuperclass();
        while (!(genericSuperclass instanceof ParameterizedType) && !Object.class.equals(clazz)) {
            Log.d(TAG, genericSuperclass.toString());
            clazz = clazz.getSuperclass();
            genericSuperclass = clazz.getGenericSuperclass();
        }
        return genericSuperclass instanceof ParameterizedType ?
                ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0] : Response.class;
    }

    /**
     * This hook has no body here. AttributesForSearchRequest overrides it to refill its
     * properties.
     */
    public void prepare() {
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * This is true only when at least one header was put.
     */
    public boolean hasHeaders() {
        return !Utils.isEmpty(mHeaders);
    }
}
