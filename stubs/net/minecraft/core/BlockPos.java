// Stand-in for Minecraft's BlockPos, packed to a long as the game packs it.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    /** Every position in the box between the two corners. */
    public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) {
        // Minecraft yields one reused mutable position with x varying fastest; this stub builds
        // distinct positions with z varying fastest and x slowest.
        List<BlockPos> positions = new ArrayList<>();
        for (int x = Math.min(first.x, second.x); x <= Math.max(first.x, second.x); x++) {
            for (int y = Math.min(first.y, second.y); y <= Math.max(first.y, second.y); y++) {
                for (int z = Math.min(first.z, second.z); z <= Math.max(first.z, second.z); z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }

    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    public double distToCenterSqr(double px, double py, double pz) {
        double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distToCenterSqr(Vec3 pos) {
        return distToCenterSqr(pos.x, pos.y, pos.z);
    }
}
