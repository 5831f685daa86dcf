/*
 * Picks one Pokemon entity as the battle target on each client tick and caches it in a static
 * field that getNearestPokemon returns. Depending on the config mode, the target is either the
 * nearest valid entity within a sphere around the player or the closest valid entity crossed by
 * the player's line of sight. Both searches filter candidates through isValidTarget. It needs a
 * Pokemon that is unowned, has no battle ID, and is not busy, not being captured, alive and
 * visible. The busy and capture checks use reflection and count any failed lookup as false.
 */
package quick.battle.targeting;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import quick.battle.config.QuickBattleConfig;
import quick.battle.integration.CobblemonIntegration;

public class PokemonTargeting {
    
    /**
     * Holds only the result of the last tick call, so it is null until tick first runs and can be
     * stale between ticks.
     */
    private static Entity nearestPokemon = null;
    
    public static void tick(Minecraft mc) {
        // Without a player there is no position to search from, so the cached target is cleared
        // rather than left pointing at an entity from a previous world.
        if (mc.player == null) {
            nearestPokemon = null;
            return;
        }
        
        if (QuickBattleConfig.get().isAutoTargetMode()) {
            nearestPokemon = findNearestWildPokemon(mc.player);
        } else {
            // Mode regard
            nearestPokemon = findLookedAtPokemon(mc);
        }
    }
    
    public static Entity getNearestPokemon() {
        return nearestPokemon;
    }
    
    /**
     * Trouve le Pokemon sauvage le plus proche
     */
    public static Entity findNearestWildPokemon(Player player) {
        Level level = player.level();
        Vec3 playerPos = player.position();
        // The entity query uses a cube of side 2 * maxDistance, and the stream below trims it to a
        // sphere. With maxDistance 10, an entity offset by (8, 8, 0) lies inside the cube, but its
        // squared distance of 128 exceeds 100, so it is rejected.
        double maxDistance = QuickBattleConfig.get().targetDistance;
        
        // Zone de recherche
        AABB searchBox = new AABB(
            playerPos.x - maxDistance, playerPos.y - maxDistance, playerPos.z - maxDistance,
            playerPos.x + maxDistance, playerPos.y + maxDistance, playerPos.z + maxDistance
        );
        
        // Chercher les entités valides
        List<Entity> candidates = level.getEntities(player, searchBox, PokemonTargeting::isValidTarget);
        
        // Retourner le plus proche
        return candidates.stream()
            .filter(e -> e.distanceToSqr(player) <= maxDistance * maxDistance)
            .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
            .orElse(null);
    }
    
    /**
     * Trouve le Pokemon regardé
     */
    public static Entity findLookedAtPokemon(Minecraft mc) {
        if (mc.player == null) return null;
        
        Player player = mc.player;
        Level level = player.level();
        double maxDistance = QuickBattleConfig.get().targetDistance;
        
        // Vecteur de direction du regard
        Vec3 eyePos = player.getEyePosition(1.0f);
        Vec3 lookVec = player.getViewVector(1.0f);
        Vec3 endPos = eyePos.add(lookVec.scale(maxDistance));
        
        // Zone de recherche élargie
        AABB searchBox = new AABB(eyePos, endPos).inflate(2.0);
        
        List<Entity> candidates = level.getEntities(player, searchBox, PokemonTargeting::isValidTarget);
        
        // Trouver le plus proche dans la ligne de vue
        Entity closestEntity = null;
        // Starting at maxDistance with a strict comparison means a hit exactly at the end of the
        // ray is ignored, and no entity is returned unless some clip succeeds.
        double closestDistance = maxDistance;
        
        for (Entity entity : candidates) {
            // Each hitbox is grown by 0.3 so small entities are easier to aim at. The clip gives
            // the first point where the eye-to-end segment enters that box, and its distance from
            // the eye orders the candidates.
            AABB entityBox = entity.getBoundingBox().inflate(0.3);
            var hitResult = entityBox.clip(eyePos, endPos);
            
            if (hitResult.isPresent()) {
                double distance = eyePos.distanceTo(hitResult.get());
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestEntity = entity;
                }
            }
        }
        
        return closestEntity;
    }
    
    /**
     * Vérifie si une entité est une cible valide
     */
    private static boolean isValidTarget(Entity entity) {
        // Utiliser CobblemonIntegration pour les vérifications
        return CobblemonIntegration.isPokemonEntity(entity) &&
               !CobblemonIntegration.isOwnedPokemon(entity) && 
               !isInBattle(entity) && 
               !isBusy(entity) &&
               !isBeingCaptured(entity) &&
               entity.isAlive() && 
               !entity.isInvisible();
    }
    
    private static boolean isInBattle(Entity entity) {
        UUID battleId = CobblemonIntegration.getBattleId(entity);
        return battleId != null;
    }
    
    private static boolean isBusy(Entity entity) {
        try {
            // getMethod finds only public methods, including inherited ones. A missing method, a
            // failed call or a non-Boolean result all count as not busy.
            var isBusy = entity.getClass().getMethod("isBusy");
            Object result = isBusy.invoke(entity);
            return (result instanceof Boolean) ? (Boolean) result : false;
        } catch (Exception e) {
            return false;
        }
    }
    
    private static boolean isBeingCaptured(Entity entity) {
        // Plusieurs façons de vérifier si capture en cours
        try {
            // D'abord chercher directement sur l'entité
            var field = entity.getClass().getDeclaredField("beingCaptured");
            field.setAccessible(true);
            Object result = field.get(entity);
            // The first two checks only return early on true. A false or missing value falls
            // through to the next check.
            if (result instanceof Boolean && (Boolean) result) return true;
        } catch (Exception e) {
            // Pas de champ beingCaptured directement sur l'entité
        }
        
        try {
            // Vérifier via getBeingCaptured()
            var method = entity.getClass().getMethod("getBeingCaptured");
            Object result = method.invoke(entity);
            if (result instanceof Boolean && (Boolean) result) return true;
        } catch (Exception e) {
            // Pas de méthode getBeingCaptured
        }
        
        try {
            // Vérifier via le PokemonEntity
            var getPokemon = entity.getClass().getMethod("getPokemon");
            Object pokemon = getPokemon.invoke(entity);
            if (pokemon != null) {
                var beingCapturedField = pokemon.getClass().getDeclaredField("beingCaptured");
                beingCapturedField.setAccessible(true);
                Object result = beingCapturedField.get(pokemon);
                // Unlike the earlier checks, this one returns the field value directly, so a false
                // here ends the search.
                return (result instanceof Boolean) ? (Boolean) result : false;
            }
        } catch (Exception e) {
            // Impossible de vérifier beingCaptured
        }
        
        return false;
    }
}
