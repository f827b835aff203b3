// Stand-in for JEI's recipe transfer helper: the UIDs of the stacks a recipe slot accepts.
package mezz.jei.common.transfer;

import java.util.HashSet;
import java.util.Set;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.api.ingredients.subtypes.UidContext;

public final class RecipeTransferUtil {
    private RecipeTransferUtil() {
    }

    /** Private in JEI, called by its transfer code to match inventory stacks to a slot; public here for that caller. */
    public static Set<Object> calculateUids(IRecipeSlotView slotView, IStackHelper stackHelper) {
        Set<Object> uids = new HashSet<>();
        slotView.getItemStacks().forEach(stack -> uids.add(stackHelper.getUidForStack(stack, UidContext.Recipe)));
        return uids;
    }
}
