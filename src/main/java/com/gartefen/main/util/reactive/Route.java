/*
 * One segment of a slash-separated data path. It holds a text value, a flag for id segments (text
 * starting "id:") and the value type stored at that path. Paths are lists of segments. toString
 * appends "/", so asString renders [profile, id:7] as "profile/id:7/". same() compares a path with
 * a pattern, letting id segments match as wildcards. equals() and identity() compare segments and
 * pull out ids. Instances are always anonymous subclasses, because the class is abstract and its
 * type capture needs the subclass's generic superclass.
 */
package com.gartefen.main.util.reactive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.truenight.latte.$Types;
import xyz.truenight.latte.TypeToken;
import xyz.truenight.utils.Utils;

public abstract class Route<T> {

    private static final String ID_PREFIX = "id:";

    /**
     * Segment text. Id segments keep the "id:" prefix here. Equality between routes depends on
     * this alone.
     */
    private String data;
    private final boolean id;
    private final Type mType;
    private final Class<? super T> mRawType;

    public Type getType() {
        return mType;
    }

    public Class<? super T> getRawType() {
        return mRawType;
    }

    /**
     * With an explicit Class, type and raw type are the same class, so generic parameters cannot
     * be recorded.
     */
    public Route(String data, boolean id, Class<T> type) {
        this.data = data;
        this.id = id;
        this.mType = type;
        mRawType = type;
    }

    public Route(String data) {
        this(data, false);
    }

    public Route(String data, boolean id) {
        this.data = data;
        this.id = id;
        Type superclass = getClass().getGenericSuperclass();

        // A raw anonymous subclass such as newRoute(data) has a plain Class as superclass, so the
        // type falls back to Object. Otherwise the type argument is read, e.g. Route<Set<UUID>>
        // gives Set<UUID> with raw type Set.
        if (superclass instanceof Class) {
            mType = Object.class;
            mRawType = (Class<? super T>) Object.class;
        } else {
            mType = TypeToken.getSuperclassTypeParameter(getClass());
            mRawType = (Class<? super T>) $Types.getRawType(mType);
        }
    }

    public static Route newRoute(String data) {
        return new Route(data) {
        };
    }

    public static <T> Route<T> newRoute(String data, Class<T> type) {
        return new Route<T>(data, false, type) {
        };
    }

    public static Route id(String object) {
        return new Route(ID_PREFIX + object, true) {
        };
    }

    public static <T> Route<T> id(String object, Class<T> type) {
        return new Route<T>(ID_PREFIX + object, true, type) {
        };
    }

    /**
     * Builds a fresh instance on each call. isAllId still works because equals compares data only.
     */
    public static Route allId() {
        return Route.id("all");
    }

    /**
     * The path varargs may be empty, which yields a single-segment ListRoute.
     */
    public static ListRoute route(Route object, Route... path) {
        ListRoute result = new ListRoute();
        result.add(object);
        if (!Utils.isEmpty(path)) {
            result.addAll(toList(path));
        }
        return result;
    }

    /**
     * Copies base into a new ArrayList, so base is never modified. The result is a plain list, not
     * a ListRoute.
     */
    public static List<Route> route(List<Route> base, Route... add) {
        List<Route> result = new ArrayList<>();
        result.addAll(base);
        result.addAll(toList(add));
        return result;
    }

    public static List<Route> route(Route[] base, Route... add) {
        return route(toList(base), add);
    }

    public static List<Route> toList(Route... object) {
        return Arrays.asList(object);
    }

    public static String asString(Route... object) {
        return asString(toList(object));
    }

    public static String asString(List<Route> path) {
        StringBuilder builder = new StringBuilder();
        for (Route object : path) {
            builder.append(object);
        }
        return builder.toString();
    }

    /**
     * A null list on either side counts as a match. Position by position, two id segments match
     * whatever their values. A mismatch in the id flag fails, and other segments must have equal
     * data. Example: [product, id:all] matches [product, id:42] but not [product, review].
     */
    public static boolean same(List<Route> one, List<Route> other) {
        if (one == null || other == null) {
            return true;
        }
        if (one.size() != other.size()) {
            return false;
        } else {
            for (int i = 0; i < one.size(); i++) {
                if (one.get(i).id && other.get(i).id) {
                    // ok, go forward!
                } else if (one.get(i).id != other.get(i).id) {
                    return false;
                } else if (!Utils.equal(one.get(i), other.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The string is split on "/". Here only an allId segment is a wildcard: [product, id:all]
     * matches "product/id:42/", but [product, id:7] needs the exact text "id:7".
     */
    public static boolean same(List<Route> one, String data) {
        if (one == null || data == null) {
            return true;
        }
        String[] other = Utils.splitAndClear(data, "/");
        if (one.size() != other.length) {
            return false;
        } else {
            for (int i = 0; i < one.size(); i++) {
                if (Route.isAllId(one.get(i)) && isId(other[i])) {
                    // ok, go forward!
                } else if (one.get(i).id != isId(other[i])) {
                    return false;
                } else if (!Utils.equal(one.get(i).data, other[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Element-wise deep comparison through Route.equals, so only segment text matters.
     */
    public static boolean equal(Route[] one, Route[] second) {
        return Utils.deepEquals(one, second);
    }

    public static boolean equal(List<Route> one, List<Route> second) {
        return equal(
                one.toArray(new Route[one.size()]),
                second.toArray(new Route[second.size()])
        );
    }

    public static String identity(Route... object) {
        return identity(toList(object));
    }

    /**
     * Scans from the end and returns the nearest id segment with "id:" removed. For example,
     * [profile, order, id:15] gives "15". Returns null if no segment is an id.
     */
    public static String identity(List<Route> path) {
        for (int i = path.size() - 1; i >= 0; i--) {
            Route route = path.get(i);
            if (route.id) {
                return route.data.replace(ID_PREFIX, "");
            }
        }
        return null;
    }

    /**
     * Unlike the single-argument form, this keeps the "id:" prefix. It returns null when depth is
     * past the end or that segment is not an id.
     */
    public static String identity(List<Route> path, int depth) {
        if (path.size() > depth) {
            Route route = path.get(depth);
            if (route.id) {
                return route.data;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // The id flag and the type are ignored, so two routes with the same text are equal even if
        // their declared types differ.
        return o instanceof Route && Utils.equal(data, ((Route) o).data);
    }

    @Override
    public String toString() {
        return data + "/";
    }

    public List<Route> toList() {
        return toList(this);
    }

    /**
     * Counts segments after splitting on "/". A null string gives 0.
     */
    public static int size(String object) {
        return object == null ? 0 : Utils.splitAndClear(object, "/").length;
    }

    public static int size(List<Route> object) {
        return object == null ? 0 : object.size();
    }

    public static boolean isAllId(Route object) {
        return allId().equals(object);
    }

    public static boolean isId(String object) {
        return object != null && object.startsWith(ID_PREFIX);
    }

    public static String last(String object) {
        return object == null ? null : Utils.last(Utils.splitAndClear(object, "/"));
    }

    /**
     * List of segments whose equality uses Route.equal, so two ListRoutes with the same segment
     * texts are equal.
     */
    public static class ListRoute extends ArrayList<Route> {

        @Override
        public boolean equals(Object o) {
            return o instanceof ListRoute && Route.equal(this, (ListRoute) o);
        }

        /**
         * Prefix test by segment text. A longer prefix returns false, and an empty prefix returns
         * true.
         */
        public boolean startsWith(List<Route> route) {
            if (size() >= Utils.sizeOf(route)) {
                for (int i = 0; i < route.size(); i++) {
                    if (!Utils.equal(get(i), route.get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
