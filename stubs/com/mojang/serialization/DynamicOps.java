// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization;

/**
 * Names the format that codecs read and write. Here every format is Gson's JsonElement, so this is
 * only a marker; an implementation may carry extra context (such as registry lookups), and codecs
 * hand the ops object they were given down to nested codecs unchanged.
 */
public interface DynamicOps<T> {
}
