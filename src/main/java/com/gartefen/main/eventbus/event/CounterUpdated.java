/*
 * Field-less marker event: its type alone carries the whole signal.
 */
package com.gartefen.main.eventbus.event;

public class CounterUpdated {
}
