// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.net.messages.client.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/** Tells a client to play animations on an entity; each send prints and is kept in SENT. */
public class PlayPosableAnimationPacket {
    public static final List<PlayPosableAnimationPacket> SENT = Collections.synchronizedList(new ArrayList<>());

    public final int entityId;
    public final Set<String> animations;
    public final List<?> expressions;
    public ServerPlayer recipient;

    public PlayPosableAnimationPacket(int entityId, Set<String> animations, List<?> expressions) {
        this.entityId = entityId;
        this.animations = animations;
        this.expressions = expressions;
    }

    public void sendToPlayer(ServerPlayer player) {
        PlayPosableAnimationPacket sent = new PlayPosableAnimationPacket(entityId, animations, expressions);
        sent.recipient = player;
        SENT.add(sent);
        System.out.println("[cobblemon] animation " + animations + " on entity " + entityId + " to " + player.getName().getString());
    }
}
