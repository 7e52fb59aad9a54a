// Stand-in for Brigadier (Mojang's command library), which can't be had here.
package com.mojang.brigadier.exceptions;

/** Input that does not make a command: the reason and where in the input it was found. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        super(rawMessage, null, false, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    /** The reason, the position and up to ten characters of input before it, e.g. "... at position 7: barren <--[HERE]". */
    @Override
    public String getMessage() {
        int from = Math.max(0, cursor - 10);
        return rawMessage + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, cursor) + "<--[HERE]";
    }
}
