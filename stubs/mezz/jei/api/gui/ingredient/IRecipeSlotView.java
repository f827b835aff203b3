// Stand-in for JEI's view of a recipe slot: the item stacks it shows.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    Stream<ItemStack> getItemStacks();
}
