/*
 * A callback with one method, which takes a value and returns nothing.
 */
package com.elvobex.html5streamingdemo.common;

public interface Consumer<T> {
    void accept(T value);
}
