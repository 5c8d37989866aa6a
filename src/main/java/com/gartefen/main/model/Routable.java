/*
 * Extends Identifiable with a single method that returns the list of Route objects for an item.
 */
package com.gartefen.main.model;

import com.gartefen.main.util.reactive.Route;

import java.util.List;

public interface Routable<M> extends Identifiable {

    List<Route> getRoute();

}
