/*
 * Callback for telling an implementer to switch to a fragment named by a string.
 */
package com.talsatix.prowheels.interfaces;

public interface FragmentChange {
    public void updateFragment(String fragmentName);
}
