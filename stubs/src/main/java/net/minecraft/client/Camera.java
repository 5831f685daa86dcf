// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);

    /** At the entity's eyes, turned by its yaw and pitch with Minecraft's rotation. */
    public void setup(Entity entity) {
        position = entity.getEyePosition(1);
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) (Math.PI - Math.toRadians(entity.getYRot())),
                (float) -Math.toRadians(entity.getXRot()), 0);
        new Vector3f(0, 0, -1).rotate(rotation, forwards);
        new Vector3f(0, 1, 0).rotate(rotation, up);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }
}
