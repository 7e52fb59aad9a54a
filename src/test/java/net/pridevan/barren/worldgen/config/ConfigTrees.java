/*
 * Converts the default config to a Gson JSON tree and back, using snake_case names and allowing
 * NaN and infinities. This lets tests build configs that BarrenConfigJson would refuse, then edit
 * trees and walk into nested sections. Each defaultTree call builds a new tree, so edits never
 * leak between uses.
 */
package net.pridevan.barren.worldgen.config;

import java.util.function.Consumer;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/** Builds configs by editing the default's JSON tree, without the validation BarrenConfigJson does. */
final class ConfigTrees {
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeSpecialFloatingPointValues()
            .create();

    private ConfigTrees() {
    }

    static JsonObject defaultTree() {
        return GSON.toJsonTree(BarrenConfigDefaults.create()).getAsJsonObject();
    }

    static BarrenWorldgenConfig edited(Consumer<JsonObject> edit) {
        JsonObject tree = defaultTree();
        edit.accept(tree);
        return GSON.fromJson(tree, BarrenWorldgenConfig.class);
    }

    static JsonObject section(JsonObject root, String... path) {
        JsonObject current = root;
        for (String name : path) {
            // A name that is absent yields null, so a later step in the path would then fail.
            current = current.getAsJsonObject(name);
        }
        return current;
    }
}
