/*
 * Holds one drawer entry's title, set once in the constructor and only read back afterwards.
 */
package com.talsatix.prowheels.models;

public class NavDrawerItem {

    private String title;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
