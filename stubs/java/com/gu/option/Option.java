// Stands in for com.gu:option's Option, which dirchooser's DirectoryChooserFragment needs at run time.
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public static <T> Option<T> some(T value) {
        return new Option<>(value);
    }

    public static <T> Option<T> option(T value) {
        return new Option<>(value);
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("None.get");
        return value;
    }

    public void foreach(UnitFunction<T> f) {
        if (value != null) f.apply(value);
    }
}
