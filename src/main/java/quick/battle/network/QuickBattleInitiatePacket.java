/*
 * Handles a client's request to resolve a fight with a wild Pokémon instantly, entirely on the
 * server. The record carries only a target entity id and a party slot. handle runs a fixed chain
 * of checks that reject the request with a chat message or a log warning, then picks a move
 * through QuickBattleCalculator and passes a callback to
 * QuickBattleAnimationController.startQuickBattle. That callback deducts PP, computes the outcome,
 * applies either rewards or damage, and publishes a QuickBattleResultPacket through the static
 * pendingResult and pendingPlayer fields and the optional resultSender hook.
 */
package quick.battle.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import quick.battle.QuickBattleCommon;
import quick.battle.animation.QuickBattleAnimationController;
import quick.battle.battle.QuickBattleCalculator;
import quick.battle.battle.QuickBattleResult;
import quick.battle.config.QuickBattleConfig;
import quick.battle.integration.CobblemonIntegration;
import quick.battle.server.QuickBattleTaskScheduler;

/**
 * Packet sent from client to server to initiate a quick battle.
 * Contains only the target entity ID and selected party slot.
 * The server determines the best move automatically.
 */
public record QuickBattleInitiatePacket(int targetEntityId, int selectedSlot) implements CustomPacketPayload {
    /**
     * The namespace and path pair is this payload's identity, which type() returns so the
     * networking layer can pair this record with CODEC.
     */
    public static final Type<QuickBattleInitiatePacket> TYPE = 
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_quick_battle", "quick_battle_initiate"));
    
    /**
     * Writes targetEntityId and then selectedSlot as two ints, and reads them back in the same
     * order into the canonical constructor, so reordering either pair would swap the two fields on
     * decode.
     */
    public static final StreamCodec<FriendlyByteBuf, QuickBattleInitiatePacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, QuickBattleInitiatePacket::targetEntityId,
            ByteBufCodecs.INT, QuickBattleInitiatePacket::selectedSlot,
            QuickBattleInitiatePacket::new
    );
    
    /**
     * Holds the most recent result built by sendResultPacket; it is static, so each battle by any
     * player overwrites it.
     */
    public static QuickBattleResultPacket pendingResult;
    /**
     * Set together with pendingResult and names the player that result belongs to.
     */
    public static ServerPlayer pendingPlayer;
    /**
     * Optional delivery hook; while it is null, results are only stored in the two fields above
     * and nothing is sent.
     */
    public static ResultSender resultSender;
    
    /**
     * Lets sendResultPacket hand over the player and packet without this class naming the
     * transport that delivers them.
     */
    public interface ResultSender {
        void send(ServerPlayer player, QuickBattleResultPacket result);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * Checks run in a fixed order and the first failure ends the request. Player-facing rejections
     * get a translated chat message, while missing or unusable entity data only logs a warning and
     * leaves the player with no feedback.
     */
    public static void handle(QuickBattleInitiatePacket packet, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        
        // Check if player is already in a battle
        if (CobblemonIntegration.isPlayerInBattle(player)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.in_battle"));
            return;
        }
        
        // Find the target entity
        Entity target = level.getEntity(packet.targetEntityId);
        if (target == null) {
            QuickBattleCommon.LOGGER.warn("Quick battle target entity not found");
            return;
        }
        
        // Verify it's a Pokemon entity
        if (!CobblemonIntegration.isPokemonEntity(target)) {
            QuickBattleCommon.LOGGER.warn("Quick battle target is not a Pokemon");
            return;
        }
        
        // Check if target is still alive
        if (!target.isAlive()) {
            QuickBattleCommon.LOGGER.warn("Quick battle target is not alive");
            return;
        }
        
        // Verify distance (server-side check)
        double maxTargetDistance = QuickBattleConfig.get().targetDistance;
        // Compares squared distances to avoid a square root; with targetDistance 8, any
        // distanceToSqr up to 64 passes.
        if (player.distanceToSqr(target) > maxTargetDistance * maxTargetDistance) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.too_far"));
            return;
        }
        
        // Check if target is in battle
        if (CobblemonIntegration.getBattleId(target) != null) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.target_in_battle"));
            return;
        }

        // Check if target is busy or already being captured
        if (CobblemonIntegration.isBusy(target) || CobblemonIntegration.isBeingCaptured(target)) {
            // Both a busy target and one being captured report the same being_captured message.
            player.sendSystemMessage(Component.translatable("quickbattle.error.being_captured"));
            return;
        }
        
        // Check if target is owned
        if (CobblemonIntegration.getOwnerUUID(target) != null) {
            // Owned and pastured Pokémon, checked just below, are both rejected with the same
            // not_wild message.
            player.sendSystemMessage(Component.translatable("quickbattle.error.not_wild"));
            return;
        }
        
        // Check if target is pastured
        if (CobblemonIntegration.isPasturedPokemon(target)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.not_wild"));
            return;
        }
        
        // Check shiny
        if (CobblemonIntegration.isShiny(target)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.shiny"));
            return;
        }
        
        // Check legendary
        if (!QuickBattleConfig.get().isAllowLegendary() && CobblemonIntegration.isLegendary(target)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.legendary"));
            return;
        }
        
        // Check mythical
        if (!QuickBattleConfig.get().isAllowMythical() && CobblemonIntegration.isMythical(target)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.mythical"));
            return;
        }
        
        // Check ultra beast
        if (!QuickBattleConfig.get().isAllowUltraBeast() && CobblemonIntegration.isUltraBeast(target)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.ultra_beast"));
            return;
        }
        
        // Check paradox
        if (!QuickBattleConfig.get().isAllowParadox() && CobblemonIntegration.isParadox(target)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.paradox"));
            return;
        }
        
        // Get the selected Pokemon from party
        Object selectedPokemon = CobblemonIntegration.getSelectedPokemon(player, packet.selectedSlot);
        if (selectedPokemon == null) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.no_party"));
            return;
        }
        
        // Check if selected Pokemon is fainted
        if (CobblemonIntegration.isFainted(selectedPokemon)) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.selected_fainted"));
            return;
        }
        
        // Get the target Pokemon data
        Object targetPokemon = CobblemonIntegration.getPokemonFromEntity(target);
        if (targetPokemon == null) {
            QuickBattleCommon.LOGGER.warn("Failed to get Pokemon from entity");
            return;
        }
        
        // Select the best move automatically
        QuickBattleCalculator.SelectedMove selectedMove = QuickBattleCalculator.selectBestMove(selectedPokemon, targetPokemon);
        
        // The move is chosen here on the server; the client never supplies one.
        if (selectedMove == null) {
            player.sendSystemMessage(Component.translatable("quickbattle.error.no_usable_move"));
            return;
        }
        
        // Start the animation sequence
        Object move = selectedMove.move();
        
        // The lambda captures player, target, both Pokémon objects and move, and none of the
        // checks above are run again inside it.
        QuickBattleAnimationController.startQuickBattle(
                player,
                target,
                packet.selectedSlot,
                move,
                () -> {
                    // Execute the quick battle after animation completes
                    
                    // Reduce PP for the move used (if enabled)
                    if (!QuickBattleConfig.get().isDisablePPUsage()) {
                        // PP is deducted before the outcome is computed; if no PP can be taken,
                        // the callback returns early with no result packet, no damage and no
                        // rewards.
                        boolean ppReduced = CobblemonIntegration.reduceMovePP(move, 1);
                        // Abort if no PP could be deducted
                        if (!ppReduced) {
                            player.sendSystemMessage(Component.translatable("quickbattle.error.no_pp"));
                            return;
                        }
                    }
                    
                    // Calculate battle outcome
                    QuickBattleResult result = QuickBattleCalculator.calculateBattle(
                            selectedPokemon,
                            targetPokemon,
                            move
                    );
                    
                    // Get EV yields from defeated Pokemon
                    int[] evYields = CobblemonIntegration.getEVYields(targetPokemon);
                    // The EV yields and name are read before any outcome is applied; the yields
                    // are used only on victory, while the name goes into both result packets and
                    // messages.
                    String targetName = CobblemonIntegration.getDisplayName(targetPokemon);
                    
                    // Apply results
                    if (result.isVictory()) {
                        // These defaults stay in place when XP gain is off, so zero XP is sent and
                        // the Exp Share notice is skipped because the list is empty.
                        int xpAwarded = 0;
                        List<String> expShareRecipients = new ArrayList<>();
                        
                        // Award XP if enabled in config
                        if (QuickBattleConfig.get().isXPGainEnabled()) {
                            xpAwarded = result.getXpGained();
                            // Use exp share logic to handle Exp Share items
                            expShareRecipients = CobblemonIntegration.awardExperienceWithExpShare(player, selectedPokemon, xpAwarded);
                        }
                        
                        // Award EV yields if enabled in config
                        int[] awardedEvs = new int[6];
                        // When EV yield is off, the all-zero array from the line above is still
                        // sent in the result packet, and no EV text is added to the message.
                        if (QuickBattleConfig.get().isEVYieldEnabled()) {
                            awardedEvs = CobblemonIntegration.awardEVsWithExpShare(player, selectedPokemon, evYields);
                        }
                        
                        // Send packet to client with result data
                        sendResultPacket(player, target.getId(), true, xpAwarded, 0, result.getTypeEffectiveness(), targetName, awardedEvs);
                        
                        // Play faint animation, then kill the wild Pokemon after a short delay
                        CobblemonIntegration.playFaintAnimation(target);
                        
                        // Schedule wild Pokemon discard after 1 second (20 ticks) using our scheduler
                        QuickBattleTaskScheduler.schedule(20, () -> CobblemonIntegration.killWildPokemon(target, player));
                        
                        // Build victory message
                        StringBuilder rewardMsg = new StringBuilder();
                        // Reward text is XP first, then EVs, joined with ", ", for example "+120
                        // XP, +2 <attack name> EV".
                        if (QuickBattleConfig.get().isXPGainEnabled()) {
                            rewardMsg.append("+").append(xpAwarded).append(" XP");
                        }
                        
                        // Add EV info to rewards display
                        if (QuickBattleConfig.get().isEVYieldEnabled()) {
                            String evMessage = formatEVMessage(awardedEvs);
                            if (!evMessage.isEmpty()) {
                                if (rewardMsg.length() > 0) rewardMsg.append(", ");
                                rewardMsg.append(evMessage);
                            }
                        }
                        
                        Component victoryMessage;
                        // The with_rewards key is used only when something was appended; with XP
                        // off and no positive EVs, the plain victory key is used.
                        if (rewardMsg.length() > 0) {
                            victoryMessage = Component.translatable("quickbattle.victory.with_rewards",
                                    CobblemonIntegration.getDisplayName(selectedPokemon),
                                    targetName,
                                    rewardMsg.toString());
                        } else {
                            victoryMessage = Component.translatable("quickbattle.victory",
                                    CobblemonIntegration.getDisplayName(selectedPokemon),
                                    targetName);
                        }
                        
                        // Add effectiveness info
                        if (result.isSuperEffective()) {
                            // copy() gives a mutable component so the suffix can be appended; only
                            // one suffix is added, and super effective is checked first.
                            victoryMessage = victoryMessage.copy().append(Component.translatable("quickbattle.victory.super_effective"));
                        } else if (result.isNotVeryEffective()) {
                            victoryMessage = victoryMessage.copy().append(Component.translatable("quickbattle.victory.not_very_effective"));
                        }

                        // Only display messages if config enabled
                        if (QuickBattleConfig.get().isShowBattleMessages()) {
                            player.sendSystemMessage(victoryMessage);

                            // Notify about Exp Share recipients if any
                            if (!expShareRecipients.isEmpty()) {
                                // The Exp Share figure shown is computed here as half the XP using
                                // integer division, so 75 XP displays as 37. It is not read back
                                // from awardExperienceWithExpShare.
                                int expShareXp = xpAwarded / 2;
                                String recipientNames = String.join(", ", expShareRecipients);
                                player.sendSystemMessage(Component.translatable("quickbattle.victory.exp_share", recipientNames, expShareXp));
                            }
                        }

                    } else {
                        // Defeat - apply damage
                        int currentHp = CobblemonIntegration.getCurrentHealth(selectedPokemon);
                        // Damage is a fraction of max HP, truncated toward zero: with maxHp 45 and
                        // a damage fraction of 0.3, damage is 13 and the reported percent is 30.
                        int maxHp = CobblemonIntegration.getMaxHealth(selectedPokemon);
                        int damage = (int) (maxHp * result.getDamagePercent());
                        int damagePercent = (int) (result.getDamagePercent() * 100);
                        
                        boolean willFaint = false;
                        // Only a Pokémon already at exactly 1 HP takes the fainted-message path,
                        // and only when fainting at low HP is not disabled.
                        if (currentHp == 1) {
                            // If HP is already 1, this attack will faint it (unless fainting disabled)
                            willFaint = !QuickBattleConfig.get().isDisableFaintingAtLowHP();
                        }
                        
                        // Clamps damage so at least 1 HP remains. At currentHp 10 with damage 13,
                        // newHp would be -3, so damage becomes 9. At currentHp 1, damage becomes
                        // 0.
                        if (QuickBattleConfig.get().isDisableFaintingAtLowHP()) {
                            // Ensure HP never drops below 1
                            int newHp = currentHp - damage;
                            if (newHp < 1) {
                                damage = currentHp - 1;
                            }
                        }
                        
                        // Receives the damage after any clamping, and the defeat message below
                        // reports that same amount.
                        CobblemonIntegration.applyDamage(selectedPokemon, damage);
                        
                        // Send packet to client with result data
                        sendResultPacket(player, target.getId(), false, 0, damagePercent, result.getTypeEffectiveness(), targetName, new int[6]);
                        
                        // Only display messages if config enabled
                        if (QuickBattleConfig.get().isShowBattleMessages()) {
                            Component defeatMessage;
                            
                            // The fainted message omits the damage figure; the regular defeat
                            // message passes damage as its third argument.
                            if (willFaint) {
                                defeatMessage = Component.translatable("quickbattle.defeat.fainted",
                                        CobblemonIntegration.getDisplayName(selectedPokemon),
                                        targetName);
                            } else {
                                defeatMessage = Component.translatable("quickbattle.defeat",
                                        CobblemonIntegration.getDisplayName(selectedPokemon),
                                        targetName,
                                        damage);
                            }
                            player.sendSystemMessage(defeatMessage);
                        }
                    }
                }
        );
    }
    
    /**
     * Builds the packet and stores it, along with its player, in the static fields before the
     * optional send, so the latest result stays readable even when resultSender is null.
     */
    private static void sendResultPacket(ServerPlayer player, 
                                          int targetEntityId, boolean victory, int xpGained, 
                                          int damagePercent, double typeEffectiveness, 
                                          String pokemonName, int[] evYields) {
        pendingResult = new QuickBattleResultPacket(
            targetEntityId,
            victory,
            xpGained,
            damagePercent,
            typeEffectiveness,
            pokemonName,
            evYields
        );
        pendingPlayer = player;
        
        if (resultSender != null) {
            resultSender.send(player, pendingResult);
        }
    }
    
    /**
     * Produces text such as "+2 <hp name> EV, +1 <speed name> EV", skipping zero and negative
     * slots and returning an empty string when none are positive. It reads indexes 0 to 5 in the
     * order HP, Attack, Defense, Special Attack, Special Defense and Speed, so the array needs at
     * least six entries.
     */
    private static String formatEVMessage(int[] evYields) {
        StringBuilder sb = new StringBuilder();
        
        String[] translationKeys = {
    		"quickbattle.stat.hp",   // slot 0
    		"quickbattle.stat.atk",  // slot 1
    		"quickbattle.stat.def",  // slot 2
    		"quickbattle.stat.spa",  // slot 3
    		"quickbattle.stat.spd",  // slot 4
    		"quickbattle.stat.spe"   // slot 5
	    };
        
        for (int i = 0; i < 6; i++) {
            if (evYields[i] > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append("+");
                
                // Resolve the stat name through its translation key
                String statName = Component.translatable(translationKeys[i]).getString();
                sb.append(evYields[i]).append(" ").append(statName).append(" EV");
            }
        }
        
        return sb.toString();
    }
}
