// Stand-in for Brigadier (Mojang's command library), which can't be had here.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;

/** Completion texts for the word being typed, without repeats, in alphabetical order ignoring case. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(Collection<String> texts) {
        this.list = texts.stream().distinct().sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    public static Suggestions merge(Collection<Suggestions> all) {
        return new Suggestions(all.stream().flatMap(suggestions -> suggestions.list.stream()).toList());
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
