// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Plain JSON ops with no extra context. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
