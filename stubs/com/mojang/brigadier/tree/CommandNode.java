// Stand-in for Brigadier (Mojang's command library), which can't be had here.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** One node of the command tree: a literal (no argument type) or a named argument, with its children. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The children, literals first. */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> list = new ArrayList<>(children.values());
        list.sort(Comparator.comparing(child -> !child.isLiteral()));
        return list;
    }

    /** Adds a child; a child of the same name already there takes the new one's command (if any) and children. */
    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.putIfAbsent(child.name, child);
        if (existing != null && existing != child) {
            if (child.command != null) {
                existing.command = child.command;
            }
            child.children.values().forEach(existing::addChild);
        }
    }

    /**
     * Reads this node at the cursor and returns its value (a literal's is its name), or null when a literal does not
     * match. The node's text must end the input or be followed by a space.
     */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Object value;
        if (isLiteral()) {
            if (!reader.getString().startsWith(name, start)) {
                return null;
            }
            reader.setCursor(start + name.length());
            value = name;
        } else {
            value = type.parse(reader);
        }
        if (reader.canRead() && reader.peek() != ' ') {
            if (isLiteral()) {
                reader.setCursor(start);
                return null;
            }
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                    reader.getString(), reader.getCursor());
        }
        return value;
    }

    /** A literal suggests its name when it starts with the typed text (ignoring case); an argument asks its provider. */
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        if (isLiteral()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(name);
            }
            return builder.buildFuture();
        }
        return suggestions == null ? builder.buildFuture() : suggestions.getSuggestions(context, builder);
    }
}
