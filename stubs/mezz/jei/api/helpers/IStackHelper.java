// Stand-in for JEI's stack helper: the UID by which JEI tells item stacks apart.
package mezz.jei.api.helpers;

import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.world.item.ItemStack;

public interface IStackHelper {
    Object getUidForStack(ItemStack stack, UidContext context);
}
