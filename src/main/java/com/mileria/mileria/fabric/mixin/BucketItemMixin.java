/*
 * Widens the bucket's test of its stored fluid against WATER in two methods, so code guarded by
 * that test also runs for class_3612.field_15908 and for any fluid CropFluids.isExtraFluid
 * accepts. Both injections read the shadowed field_7905 and apply the same boolean rule.
 */
package com.mileria.mileria.fabric.mixin;

import com.mileria.mileria.common.block.CropFluids;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Definitions;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_1755;
import net.minecraft.class_3611;
import net.minecraft.class_3612;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1755.class)
public class BucketItemMixin {

    /**
     * Shadow of the bucket's own fluid field, read by both injections; it is final in the target,
     * so it is only read here.
     */
    @Shadow
    @Final
    private class_3611 field_7905;

    @ModifyExpressionValue(method = "method_7836(Lnet/minecraft/class_1937;Lnet/minecraft/class_1657;Lnet/minecraft/class_1268;)Lnet/minecraft/class_1271;", at = @At(value = "MIXINEXTRAS:EXPRESSION"))
    @Definitions({@Definition(id = "content", field = "Lnet/minecraft/class_1755;field_7905:Lnet/minecraft/class_3611;"), @Definition(id = "WATER", field = "Lnet/minecraft/class_3612;field_15910:Lnet/minecraft/class_3609;")})
    @Expression(value = "this.content == WATER")
    private boolean use(boolean original) {
        // The original value is the matched WATER comparison; because of short-circuiting,
        // isExtraFluid is only called when the fluid is neither WATER nor field_15908.
        return original || this.field_7905 == class_3612.field_15908 || CropFluids.isExtraFluid(this.field_7905);
    }

    @ModifyExpressionValue(method = "method_7731(Lnet/minecraft/class_1657;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_3965;)Z", at = @At(value = "MIXINEXTRAS:EXPRESSION"))
    @Definitions({@Definition(id = "content", field = "Lnet/minecraft/class_1755;field_7905:Lnet/minecraft/class_3611;"), @Definition(id = "WATER", field = "Lnet/minecraft/class_3612;field_15910:Lnet/minecraft/class_3609;")})
    @Expression(value = "this.content == WATER")
    private boolean emptyContents(boolean original) {
        // Same widening as in use, applied to the comparison in method_7731; editing only one of
        // the two would make the methods disagree on the same fluid.
        return original || this.field_7905 == class_3612.field_15908 || CropFluids.isExtraFluid(this.field_7905);
    }
}
