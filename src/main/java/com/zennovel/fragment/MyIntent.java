/*
 * Declares one callback, intent(), that takes and returns nothing.
 */
package com.zennovel.fragment;

public interface MyIntent {

    public void intent();

}
