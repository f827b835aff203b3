// Stand-in for Jade's IWailaPlugin: a plugin Jade finds by its @WailaPlugin annotation.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
