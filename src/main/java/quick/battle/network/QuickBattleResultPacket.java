/*
 * Carries one battle's outcome from server to client as a custom payload, which CODEC writes and
 * reads field by field. Decode must read in exactly the order encode writes, and the EV yields
 * always travel as exactly six ints.
 */
package quick.battle.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client to communicate battle results.
 */
public record QuickBattleResultPacket(
    int targetEntityId,
    boolean victory,
    int xpGained,
    int damagePercent,
    double typeEffectiveness,
    String pokemonName,
    int[] evYields
) implements CustomPacketPayload {
    
    /**
     * Single identifier shared by every instance and returned from type().
     */
    public static final Type<QuickBattleResultPacket> TYPE = 
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_quick_battle", "quick_battle_result"));
    
    public static final StreamCodec<FriendlyByteBuf, QuickBattleResultPacket> CODEC = new StreamCodec<FriendlyByteBuf, QuickBattleResultPacket>() {
        @Override
        public QuickBattleResultPacket decode(FriendlyByteBuf buf) {
            // Read order mirrors encode; swapping any two reads would misalign every field after
            // them.
            int targetEntityId = buf.readInt();
            boolean victory = buf.readBoolean();
            int xpGained = buf.readInt();
            int damagePercent = buf.readInt();
            double typeEffectiveness = buf.readDouble();
            String pokemonName = buf.readUtf();
            // Decode always produces a six-element array, whatever length the sender held.
            int[] evYields = new int[6];
            for (int i = 0; i < 6; i++) {
                evYields[i] = buf.readInt();
            }
            return new QuickBattleResultPacket(targetEntityId, victory, xpGained, damagePercent, typeEffectiveness, pokemonName, evYields);
        }
        
        @Override
        public void encode(FriendlyByteBuf buf, QuickBattleResultPacket packet) {
            buf.writeInt(packet.targetEntityId);
            buf.writeBoolean(packet.victory);
            buf.writeInt(packet.xpGained);
            buf.writeInt(packet.damagePercent);
            buf.writeDouble(packet.typeEffectiveness);
            buf.writeUtf(packet.pokemonName);
            for (int i = 0; i < 6; i++) {
                // Pads short arrays with zeros and drops entries past six; for example, a length-4
                // array sends indices 4 and 5 as 0.
                buf.writeInt(packet.evYields.length > i ? packet.evYields[i] : 0);
            }
        }
    };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared TYPE, not a per-instance value.
        return TYPE;
    }
}
