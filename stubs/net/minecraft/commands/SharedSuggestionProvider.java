// Stand-in for the host's SharedSuggestionProvider (Minecraft 1.21.1 is not rebuilt here): suggesting from a list.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /**
     * Suggests each candidate that starts with the typed word, or has a part after an underscore that does ("f"
     * suggests "desert_flats"), ignoring case, as the host does.
     */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (startsAtPart(candidate.toLowerCase(Locale.ROOT), typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    private static boolean startsAtPart(String candidate, String typed) {
        int part = 0;
        while (!candidate.startsWith(typed, part)) {
            part = candidate.indexOf('_', part) + 1;
            if (part == 0) {
                return false;
            }
        }
        return true;
    }
}
