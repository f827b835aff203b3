// Stand-in for Mojang's PoseStack: a stack of transforms, here translations only.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0));
    }

    public record Pose(double x, double y, double z) {
    }

    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        poses.pop();
    }

    /**
     * Sums doubles; Minecraft's PoseStack converts to float and updates a matrix.
     */
    public void translate(double x, double y, double z) {
        Pose pose = poses.pop();
        poses.push(new Pose(pose.x() + x, pose.y() + y, pose.z() + z));
    }

    public Pose last() {
        return poses.peek();
    }
}
