// Stand-in for Brigadier (Mojang's command library), which can't be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * A tree of command nodes under a root. Typed input (without the leading slash) is matched node by node, the nodes
 * separated by one space; a node whose requirement the source fails is not there for it.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    /** Adds the literal's node under the root, merged with a registered node of the same name. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Matches the input from the root as far as it goes; literals are tried before arguments. */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        List<ParseResults.ParsedNode<S>> nodes = new ArrayList<>();
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the space that ended the previous node
            }
            int start = reader.getCursor();
            ParseResults.ParsedNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (value != null) {
                        next = new ParseResults.ParsedNode<>(child, reader.getCursor(), value);
                        break;
                    }
                } catch (CommandSyntaxException exception) {
                    error = exception;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (error == null) {
                    error = new CommandSyntaxException(nodes.isEmpty() ? "Unknown or incomplete command"
                            : "Incorrect argument for command", input, start);
                }
                break;
            }
            error = null;
            nodes.add(next);
            node = next.node();
        }
        return new ParseResults<>(source, input, nodes, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the last matched node, or throws the parse error, or "incomplete" when it has none. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error != null) {
            throw parse.error;
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.getLast().node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.input, parse.input.length());
        }
        return command.run(parse.context(parse.nodes.size()));
    }

    /** Completions for the input's last word: from the children of the last matched node that a space follows. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandNode<S> parent = root;
        int start = 0;
        int count = 0;
        for (ParseResults.ParsedNode<S> parsed : parse.nodes) {
            if (parsed.end() >= parse.input.length()) {
                break;
            }
            parent = parsed.node();
            start = parsed.end() + 1;
            count++;
        }
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(parse.source)) {
                try {
                    futures.add(child.listSuggestions(parse.context(count), new SuggestionsBuilder(parse.input, start)));
                } catch (CommandSyntaxException exception) {
                    // A provider that fails suggests nothing.
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(done -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }
}
