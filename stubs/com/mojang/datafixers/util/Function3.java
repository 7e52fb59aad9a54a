// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.datafixers.util;

/** A function of three arguments. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 first, T2 second, T3 third);
}
