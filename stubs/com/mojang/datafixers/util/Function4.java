// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.datafixers.util;

/** A function of four arguments. */
@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> {
    R apply(T1 first, T2 second, T3 third, T4 fourth);
}
