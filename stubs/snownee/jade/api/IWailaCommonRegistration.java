// Stand-in for Jade's IWailaCommonRegistration.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

/**
 * Only block data providers here; Jade's registration also takes entity ones.
 */
public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends Block> block);
}
