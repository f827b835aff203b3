// Stand-in for Create Integrated Farming's area harvest context: the harvester's level and where drops go.
package plus.dragons.createintegratedfarming.api.harvester;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface AreaHarvestContext {
    Level level();

    void collect(ItemStack stack);
}
