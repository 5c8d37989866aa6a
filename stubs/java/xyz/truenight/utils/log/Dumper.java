/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: turns any object into
 * readable text for the log.
 */
package xyz.truenight.utils.log;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Readable text for logging: arrays, collections, maps, bundles and intents are opened up,
 * throwables give their stack trace.
 */
public final class Dumper {

    private Dumper() {
    }

    public static String dump(Object object) {
        StringBuilder builder = new StringBuilder();
        append(builder, object);
        return builder.toString();
    }

    private static void append(StringBuilder builder, Object object) {
        if (object == null) {
            builder.append("null");
        } else if (object instanceof CharSequence) {
            builder.append('"').append(object).append('"');
        } else if (object instanceof Throwable) {
            builder.append(Log.stackTrace((Throwable) object));
        } else if (object.getClass().isArray()) {
            builder.append('[');
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                append(builder, Array.get(object, i));
            }
            builder.append(']');
        } else if (object instanceof Collection) {
            builder.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) object) {
                if (!first) {
                    builder.append(", ");
                }
                append(builder, item);
                first = false;
            }
            builder.append(']');
        } else if (object instanceof Map) {
            builder.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (!first) {
                    builder.append(", ");
                }
                append(builder, entry.getKey());
                builder.append('=');
                append(builder, entry.getValue());
                first = false;
            }
            builder.append('}');
        } else if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            builder.append("Bundle{");
            boolean first = true;
            for (String key : bundle.keySet()) {
                if (!first) {
                    builder.append(", ");
                }
                builder.append(key).append('=');
                append(builder, bundle.get(key));
                first = false;
            }
            builder.append('}');
        } else if (object instanceof Intent) {
            Intent intent = (Intent) object;
            builder.append("Intent{action=").append(intent.getAction())
                    .append(", data=").append(intent.getData())
                    .append(", type=").append(intent.getType())
                    .append(", component=").append(intent.getComponent())
                    .append(", package=").append(intent.getPackage())
                    .append(", flags=0x").append(Integer.toHexString(intent.getFlags()))
                    .append(", extras=");
            append(builder, intent.getExtras());
            builder.append('}');
        } else {
            builder.append(object);
        }
    }
}
