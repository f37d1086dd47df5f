// Stands in for com.gu:option's UnitFunction, which dirchooser's DirectoryChooserFragment needs at run time.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
