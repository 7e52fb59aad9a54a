// Stand-in for FML's IModBusEvent (FML is the host's loader and is not rebuilt here): marks events fired on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
