/*
 * Writes a result packet and then an initiate packet into one buffer with their codecs and reads
 * them back in the same order, so each decode has to take exactly the bytes its own encode wrote.
 */
package quick.battle.network;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/**
 * The mod's packets through their own codecs, as the loaders put them on the wire.
 */
class QuickBattlePacketsTest {

    @Test
    void packetsSurviveTheWire() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        QuickBattleResultPacket.CODEC.encode(buf, new QuickBattleResultPacket(42, true, 135, 0, 2.0, "Charmander", new int[] {0, 1, 0, 2, 0, 3}));
        QuickBattleInitiatePacket.CODEC.encode(buf, new QuickBattleInitiatePacket(17, 4));

        QuickBattleResultPacket result = QuickBattleResultPacket.CODEC.decode(buf);
        assertEquals(42, result.targetEntityId());
        assertTrue(result.victory());
        assertEquals(135, result.xpGained());
        assertEquals(0, result.damagePercent());
        assertEquals(2.0, result.typeEffectiveness());
        assertEquals("Charmander", result.pokemonName());
        assertArrayEquals(new int[] {0, 1, 0, 2, 0, 3}, result.evYields());
        // If the result codec read too few or too many bytes, this decode would start at the wrong
        // place and its fields would not match.
        assertEquals(new QuickBattleInitiatePacket(17, 4), QuickBattleInitiatePacket.CODEC.decode(buf));
        // Zero bytes left shows that the two decodes took everything the two encodes wrote.
        assertEquals(0, buf.readableBytes());
    }
}
