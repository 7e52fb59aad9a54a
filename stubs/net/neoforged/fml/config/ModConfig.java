// Stand-in for FML's ModConfig (FML is the host's loader and is not rebuilt here): a registered config and its file name.
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String fileName) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
