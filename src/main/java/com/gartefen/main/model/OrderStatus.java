/*
 * Lists order statuses, each with a numeric code, the status string used in the data, the index of
 * the tab it appears under, and a color resource. Several statuses share a tab and a display
 * label. getStatusList expands a status into every status string it should match.
 */
package com.gartefen.main.model;

import com.gartefen.main.R;

import java.util.ArrayList;
import java.util.List;

public enum OrderStatus {
    /**
     * ALL has code -1 and an empty status string, and getDisplayNameRes throws for it.
     */
    ALL(-1, "", 0, R.color.order_new),
    NEW(1, "NEW", 0, R.color.order_new),
    CONFIRMED(2, "CONFIRMED", 1, R.color.order_confirmed),
    IN_TRANSIT(3, "IN_TRANSIT", 2, R.color.order_in_transit),
    DELIVERED(4, "DELIVERED", 3, R.color.order_delivered),
    CANCELED(5, "CANCELED", 4, R.color.order_canceled),
    PAYMENT_CHECK(6, "PAYMENT_CHECK", 0, R.color.order_new),
    PAID(7, "PAID", 0, R.color.order_new),
    SHIPPING(8, "SHIPPING", 2, R.color.order_in_transit),
    /**
     * PENDING carries the status string "NEW", so getName cannot tell it from NEW; only its code
     * 99 differs.
     */
    PENDING(99, "NEW", 0, R.color.order_new);

    private int code;
    private String name;
    private int tab;
    private int color;

    OrderStatus(int code, String name, int tab, int color) {
        this.code = code;
        this.name = name;
        this.tab = tab;
        this.color = color;
    }

    public boolean isAll() {
        return this == OrderStatus.ALL;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getTab() {
        return tab;
    }

    public int getColor() {
        return color;
    }

    /**
     * Indexes the constants by declaration order, not by code: 0 gives ALL, 1 gives NEW and 9
     * gives PENDING. Anything outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    public static OrderStatus getStatus(int currentStatus) {
        return values()[currentStatus];
    }

    /**
     * Statuses that share a tab also share a label: NEW with PENDING, and IN_TRANSIT with
     * SHIPPING.
     */
    public int getDisplayNameRes() {
        int nameRes;
        switch (this) {
            case NEW:
            case PENDING:
                nameRes = R.string.order_new;
                break;
            case CONFIRMED:
                nameRes = R.string.order_confirmed;
                break;
            case IN_TRANSIT:
            case SHIPPING:
                nameRes = R.string.order_in_transit;
                break;
            case DELIVERED:
                nameRes = R.string.order_delivered;
                break;
            case CANCELED:
                nameRes = R.string.order_canceled;
                break;
            case PAYMENT_CHECK:
                nameRes = R.string.order_payment_check;
                break;
            case PAID:
                nameRes = R.string.order_paid;
                break;
            default:
                throw new IllegalStateException("No display name for " + this);
        }
        return nameRes;
    }

    /**
     * NEW expands to NEW, PAYMENT_CHECK and PAID, and IN_TRANSIT expands to IN_TRANSIT and
     * SHIPPING. Every other listed status yields just its own string. ALL and SHIPPING match no
     * case and yield an empty list.
     */
    public List<String> getStatusList() {
        List<String> result = new ArrayList<>();
        switch (this) {
            case NEW:
                result.add(NEW.name);
                result.add(PAYMENT_CHECK.name);
                result.add(PAID.name);
                break;
            case PENDING:
                result.add(name);
                break;
            case IN_TRANSIT:
                result.add(IN_TRANSIT.name);
                result.add(SHIPPING.name);
                break;
            case CONFIRMED:
            case DELIVERED:
            case CANCELED:
            case PAYMENT_CHECK:
            case PAID:
                result.add(name);
                break;
        }
        return result;
    }
}
