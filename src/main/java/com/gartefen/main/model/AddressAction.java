/*
 * Records a pending change to an address list: an ADD, EDIT or DELETE action, a SimpleLocation
 * snapshot and the list position it applies to. Constructors given an Address or ShopAddress wrap
 * it in a new SimpleLocation, while set and the copy constructor copy another action's location
 * into a fresh SimpleLocation.
 */
package com.gartefen.main.model;

public class AddressAction {
    private Action mAction = Action.ADD;
    private SimpleLocation mLocation;
    private int mPosition;

    public enum Action {
        ADD,
        EDIT,
        DELETE
    }

    public AddressAction() {
    }

    public AddressAction(Action action, Address address, int position) {
        mLocation = new SimpleLocation(address);
        mPosition = position;
        mAction = action;
    }

    public AddressAction(Action action, ShopAddress address, int position) {
        mLocation = new SimpleLocation(address);
        mPosition = position;
        mAction = action;
    }

    public AddressAction(Action action, SimpleLocation simpleLocation, int position) {
        mLocation = simpleLocation;
        mPosition = position;
        mAction = action;
    }

    public AddressAction(AddressAction addressAction) {
        set(addressAction);
    }

    /**
     * A null argument changes nothing, so copying null leaves the defaults: action ADD, a null
     * location and position 0.
     */
    public void set(AddressAction addressAction) {
        if (addressAction != null) {
            mAction = addressAction.mAction;
            mLocation = new SimpleLocation(addressAction.mLocation);
            mPosition = addressAction.mPosition;
        }
    }

    public SimpleLocation getLocation() {
        return mLocation;
    }

    public int getPosition() {
        return mPosition;
    }

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        mAction = action;
    }
}
