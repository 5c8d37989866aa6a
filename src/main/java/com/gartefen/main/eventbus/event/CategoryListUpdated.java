package com.gartefen.main.eventbus.event;

/**
 * Class is used when category list updated
 */
public class CategoryListUpdated {
}
