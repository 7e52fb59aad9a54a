// Stand-in for FML's IConfigSpec (FML is the host's loader and is not rebuilt here).
package net.neoforged.fml.config;

public interface IConfigSpec {
}
