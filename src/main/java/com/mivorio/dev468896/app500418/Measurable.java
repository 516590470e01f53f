/*
 * Reports an integer width and height through two getters.
 */
package com.mivorio.dev468896.app500418;

public interface Measurable<T> {
    int getWidth();

    int getHeight();
}
