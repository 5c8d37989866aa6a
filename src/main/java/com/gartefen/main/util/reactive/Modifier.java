/*
 * Base class for a change applied to the data stored at one route. It holds the route as a list,
 * and subclasses produce the new value from the old one in onModify.
 */
package com.gartefen.main.util.reactive;

import java.util.List;

public abstract class Modifier<T> {

    private final List<Route> mRoute;

    public Modifier(Route route, Route... path) {
        // A null first segment usually means a route argument was never resolved, so it fails fast
        // instead of building a broken path.
        if (route == null) {
            throw new IllegalArgumentException("Route NOT resolved. May be MISSING route args?");
        }
        mRoute = Route.route(route, path);
    }

    public Modifier(List<Route> route) {
        mRoute = route;
    }

    public List<Route> route() {
        return mRoute;
    }

    public abstract T onModify(T oldData);
}
