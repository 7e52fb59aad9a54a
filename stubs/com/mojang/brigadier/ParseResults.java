// Stand-in for Brigadier (Mojang's command library), which can't be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The nodes the typed input matched (where each one ends and its value) and the error that stopped the match. */
public final class ParseResults<S> {
    record ParsedNode<S>(CommandNode<S> node, int end, Object value) {
    }

    final S source;
    final String input;
    final List<ParsedNode<S>> nodes;
    final CommandSyntaxException error;

    ParseResults(S source, String input, List<ParsedNode<S>> nodes, CommandSyntaxException error) {
        this.source = source;
        this.input = input;
        this.nodes = nodes;
        this.error = error;
    }

    /** The context of the first count matched nodes: the source and the values of their arguments. */
    CommandContext<S> context(int count) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (ParsedNode<S> parsed : nodes.subList(0, count)) {
            if (!parsed.node().isLiteral()) {
                arguments.put(parsed.node().getName(), parsed.value());
            }
        }
        return new CommandContext<>(source, arguments);
    }
}
