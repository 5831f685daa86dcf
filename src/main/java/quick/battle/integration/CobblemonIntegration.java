package quick.battle.integration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import quick.battle.QuickBattleCommon;

/**
 * Reflection-based integration with Cobblemon
 */
public class CobblemonIntegration {

    // Cached Cobblemon class references
    private static Class<?> pokemonEntityClass;
    private static Class<?> pokemonClass;
    private static Class<?> moveClass;
    private static Class<?> elementalTypeClass;
    private static Class<?> damageCategoryClass;
    private static Class<?> damageCategories;
    private static Class<?> partyStoreClass;

    // Cached methods for performance
    private static final Map<String, Method> methodCache = new HashMap<>();
    private static final Map<String, Field> fieldCache = new HashMap<>();

    static {
        // Classes load in this order, and the first missing one stops the rest. That class and
        // every later reference stay null, while earlier ones stay set. Helpers given a null class
        // fail inside their own try and return their defaults.
        try {
            // Load Cobblemon classes
            pokemonEntityClass = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity");
            pokemonClass = Class.forName("com.cobblemon.mod.common.pokemon.Pokemon");
            moveClass = Class.forName("com.cobblemon.mod.common.api.moves.Move");
            elementalTypeClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalType");
            damageCategoryClass = Class.forName("com.cobblemon.mod.common.api.moves.categories.DamageCategory");
            damageCategories = Class.forName("com.cobblemon.mod.common.api.moves.categories.DamageCategories");
            partyStoreClass = Class.forName("com.cobblemon.mod.common.api.storage.party.PartyStore");
        } catch (ClassNotFoundException e) {
            QuickBattleCommon.LOGGER.error("Failed to load Cobblemon classes - is Cobblemon installed?", e);
        }
    }

    // ============ Entity Helpers ============

    public static boolean isPokemonEntity(Entity entity) {
        return pokemonEntityClass != null && pokemonEntityClass.isInstance(entity);
    }

    public static Object getPokemonFromEntity(Entity entity) {
        try {
            Method method = getCachedMethod(pokemonEntityClass, "getPokemon");
            return method.invoke(entity);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get Pokemon from entity", e);
            return null;
        }
    }

    /**
     * Get the battle ID from a PokemonEntity
     * @param entity The entity to check
     * @return UUID of the battle Pokemon is participating in, or null if not battling
     */
    public static UUID getBattleId(Entity entity) {
        try {
            // battleId is read from the field declared on PokemonEntity itself. A non-UUID value
            // fails the cast and gives null, just like a missing field.
            Field field = getCachedField(pokemonEntityClass, "battleId");
            return (UUID) field.get(entity);
        } catch (Exception e) {
            // battleId field may not exist or is null if not in battle
            return null;
        }
    }

    /**
     * Check if a PokemonEntity is currently busy
     * @param entity The entity to check
     * @return true if the Pokemon is busy and cannot be battled
     */
    public static boolean isBusy(Entity entity) {
        try {
            // This is looked up on the runtime class on every call, without caching, so any entity
            // with a public isBusy() works. A non-Boolean result counts as not busy.
            Method isBusy = entity.getClass().getMethod("isBusy");
            Object result = isBusy.invoke(entity);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Exception e) {
            // Method may not exist, assume not busy
        }
        return false;
    }

    /**
     * Check if a PokemonEntity is currently being captured
     * Checks both the entity level and the Pokemon data level
     * @param entity The entity to check
     * @return true if the Pokemon is being captured
     */
    public static boolean isBeingCaptured(Entity entity) {
        // Try entity level beingCaptured field first
        try {
            // getDeclaredField on the runtime class sees only a field declared on that exact
            // class. Any one of the three checks reporting true is enough.
            Field beingCapturedField = entity.getClass().getDeclaredField("beingCaptured");
            beingCapturedField.setAccessible(true);
            Object result = beingCapturedField.get(entity);
            if (result instanceof Boolean && (Boolean) result) {
                return true;
            }
        } catch (Exception ignored) {
            // Field may not exist, continue to other checks
        }

        // Try getter method
        try {
            Method getBeingCaptured = entity.getClass().getMethod("getBeingCaptured");
            Object result = getBeingCaptured.invoke(entity);
            if (result instanceof Boolean && (Boolean) result) {
                return true;
            }
        } catch (Exception ignored) {
            // Method may not exist
        }

        // Try checking through the Pokemon data
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return false;

            // This check is reached only when neither entity-level check returned true.
            Field beingCapturedField = pokemon.getClass().getDeclaredField("beingCaptured");
            beingCapturedField.setAccessible(true);
            Object result = beingCapturedField.get(pokemon);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            // Field may not exist
        }
        return false;
    }

    // ============ Ownership & Special Pokemon Helpers ============

    /**
     * Get the owner UUID of a Pokemon entity
     * @param entity The entity to check
     * @return UUID of the owner, or null if no owner
     */
    public static UUID getOwnerUUID(Entity entity) {
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return null;

            Method method = getCachedMethod(pokemonClass, "getOwnerUUID");
            return (UUID) method.invoke(pokemon);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Check if a Pokemon entity is owned by any player
     * @param entity The entity to check
     * @return true if the Pokemon is owned
     */
    public static boolean isOwnedPokemon(Entity entity) {
        // Any tamed animal with an owner counts, Pokemon or not. Pastured Pokemon count even when
        // no owner UUID is set.
        if (entity instanceof TamableAnimal tamable) {
            if (tamable.getOwnerUUID() != null) return true;
        }
        // Pastured Pokemon also count as owned
        return isPasturedPokemon(entity);
    }

    /**
     * Check if a Pokemon is currently pastured by its owner
     * @param entity The entity to check
     * @return true if the Pokemon is pastured
     */
    public static boolean isPasturedPokemon(Entity entity) {
        if (!isPokemonEntity(entity)) return false;
        try {
            Field field = getCachedField(pokemonEntityClass, "tethering");
            if (field.get(entity) != null) return true;
        } catch (Exception ignored) {
            // Field may not exist
        }

        Object pokemon = getPokemonFromEntity(entity);
        if (pokemon == null) return false;

        try {
            Method getter = getCachedMethod(pokemonClass, "getTetheringId");
            // When getTetheringId exists, its answer is final. The tetheringId field is read only
            // if the getter cannot be found or called.
            return getter.invoke(pokemon) != null;
        } catch (Exception ignored) {
            // Method may not exist
        }

        try {
            Field field = getCachedField(pokemonClass, "tetheringId");
            return field.get(pokemon) != null;
        } catch (Exception ignored) {
            // Field may not exist
        }

        return false;
    }

    /**
     * Check if a Pokemon entity is shiny
     * @param entity The entity to check
     * @return true if the Pokemon is shiny
     */
    public static boolean isShiny(Entity entity) {
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return false;
            return isShinyPokemon(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isShinyPokemon(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getShiny");
            // A null or non-Boolean result fails the cast or unboxing and counts as false. The
            // same holds for the legendary, mythical and Ultra Beast checks.
            return (Boolean) method.invoke(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if a Pokemon entity is legendary
     * @param entity The entity to check
     * @return true if the Pokemon is legendary
     */
    public static boolean isLegendary(Entity entity) {
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return false;
            return isLegendaryPokemon(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLegendaryPokemon(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "isLegendary");
            return (Boolean) method.invoke(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if a Pokemon entity is mythical
     * @param entity The entity to check
     * @return true if the Pokemon is mythical
     */
    public static boolean isMythical(Entity entity) {
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return false;
            return isMythicalPokemon(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMythicalPokemon(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "isMythical");
            return (Boolean) method.invoke(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if a Pokemon entity is an Ultra Beast
     * @param entity The entity to check
     * @return true if the Pokemon is an Ultra Beast
     */
    public static boolean isUltraBeast(Entity entity) {
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return false;
            return isUltraBeastPokemon(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isUltraBeastPokemon(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "isUltraBeast");
            return (Boolean) method.invoke(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if a Pokemon entity has the Paradox label
     * @param entity The entity to check
     * @return true if the Pokemon has the Paradox label
     */
    public static boolean isParadox(Entity entity) {
        try {
            Object pokemon = getPokemonFromEntity(entity);
            if (pokemon == null) return false;
            return isParadoxPokemon(pokemon);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isParadoxPokemon(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "hasLabels", String[].class);
            // The cast to Object makes invoke pass the String array as the one varargs argument of
            // hasLabels. Without it the array would be spread as the argument list, and the lone
            // "paradox" String would not match the String[] parameter.
            return (Boolean) method.invoke(pokemon, (Object) new String[]{"paradox"});
        } catch (Exception e) {
            // Method may not exist or Pokemon has no labels
            return false;
        }
    }

    // ============ Pokemon Data Getters ============

    public static int getLevel(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getLevel");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get Pokemon level", e);
            // Failure reports level 1, not 0.
            return 1;
        }
    }

    public static int getCurrentHealth(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getCurrentHealth");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            // A failed health read gives 0, which isFainted then reports as fainted.
            return 0;
        }
    }

    public static int getMaxHealth(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getMaxHealth");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            // Max health falls back to 1, not 0, so the fallback stays positive.
            return 1;
        }
    }

    public static boolean isFainted(Object pokemon) {
        return getCurrentHealth(pokemon) <= 0;
    }

    public static int getAttack(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getAttack");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            return 50;
        }
    }

    public static int getDefense(Object pokemon) {
        try {
            // Cobblemon's getter is spelled getDefence, and getSpecialDefence below follows the
            // same spelling. A failed read gives 50, as for the other battle stats.
            Method method = getCachedMethod(pokemonClass, "getDefence");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            return 50;
        }
    }

    public static int getSpecialAttack(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getSpecialAttack");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            return 50;
        }
    }

    public static int getSpecialDefense(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getSpecialDefence");
            return (int) method.invoke(pokemon);
        } catch (Exception e) {
            return 50;
        }
    }

    public static Object getPrimaryType(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getPrimaryType");
            return method.invoke(pokemon);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getSecondaryType(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getSecondaryType");
            return method.invoke(pokemon);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDisplayName(Object pokemon) {
        try {
            Method method = getCachedMethod(pokemonClass, "getDisplayName");
            // The display name is read as a Minecraft Component. Any other type fails the cast and
            // yields "Pokemon".
            Object displayName = method.invoke(pokemon);
            // Try to get the string from the MutableText
            return ((net.minecraft.network.chat.Component) displayName).getString();
        } catch (Exception e) {
            return "Pokemon";
        }
    }

    // ============ Move Helpers ============

    public static Object getFirstMove(Object pokemon) {
        return getMoveAt(pokemon, 0);
    }

    public static Object getMoveAt(Object pokemon, int index) {
        try {
            Method getMoveSet = getCachedMethod(pokemonClass, "getMoveSet");
            Object moveSet = getMoveSet.invoke(pokemon);
            // get(int) is looked up on the move set's runtime class on every call. Any failure,
            // including an index with no move, is logged and gives null.
            Method get = moveSet.getClass().getMethod("get", int.class);
            return get.invoke(moveSet, index);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get move at slot " + index, e);
            return null;
        }
    }

    public static int getMovePower(Object move) {
        try {
            Method method = getCachedMethod(moveClass, "getPower");
            // Power may come back as a Double or another Number. Either way the fraction is
            // dropped, so 40.9 becomes 40. A non-numeric result gives 0.
            Object result = method.invoke(move);

            // Handle both int and double returns
            if (result instanceof Double) {
                return ((Double) result).intValue();
            } else if (result instanceof Number) {
                return ((Number) result).intValue();
            }
            return 0;
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get move power: " + e.getMessage());
            return 0;
        }
    }

    public static Object getMoveType(Object move) {
        try {
            Method method = getCachedMethod(moveClass, "getType");
            return method.invoke(move);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getDamageCategory(Object move) {
        try {
            Method method = getCachedMethod(moveClass, "getDamageCategory");
            return method.invoke(move);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPhysicalMove(Object move) {
        try {
            Object category = getDamageCategory(move);
            // Categories are compared by equals against the static constants read from
            // DamageCategories.
            Field physicalField = getCachedField(damageCategories, "PHYSICAL");
            Object physical = physicalField.get(null);
            return Objects.equals(category, physical);
        } catch (Exception e) {
            // Failure counts as physical, while isSpecialMove and isStatusMove return false on
            // failure. A move whose category constants cannot be resolved is therefore handled as
            // physical. A null category compared with a resolved PHYSICAL gives false.
            return true; // Default to physical
        }
    }

    public static boolean isSpecialMove(Object move) {
        try {
            Object category = getDamageCategory(move);
            Field specialField = getCachedField(damageCategories, "SPECIAL");
            Object special = specialField.get(null);
            return Objects.equals(category, special);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if a move is a status move
     * @param move The move to check
     * @return true if the move is a status move
     */
    public static boolean isStatusMove(Object move) {
        try {
            Object category = getDamageCategory(move);
            Field statusField = getCachedField(damageCategories, "STATUS");
            Object status = statusField.get(null);
            return Objects.equals(category, status);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getTypeName(Object elementalType) {
        try {
            Method method = getCachedMethod(elementalTypeClass, "getName");
            return (String) method.invoke(elementalType);
        } catch (Exception e) {
            return "normal";
        }
    }

    // ============ Party Helpers ============

    /**
     * Get the lead (first) Pokemon in a player's party
     * @param player The player
     * @return The lead Pokemon, or null if party is empty or error occurs
     */
    public static Object getLeadPokemon(ServerPlayer player) {
        try {
            Object party = getPlayerParty(player);
            if (party == null) return null;

            Method iterator = getCachedMethod(partyStoreClass, "iterator");
            Iterator<?> it = (Iterator<?>) iterator.invoke(party);
            // An empty party gives null; otherwise this returns the first element the party's
            // iterator yields.
            if (!it.hasNext()) return null;

            // Return the first Pokemon in the party
            return it.next();
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get lead Pokemon", e);
            return null;
        }
    }

    /**
     * Get the player's selected Pokemon in battle.
     * Retrieves Pokemon from the specific party slot the player selected before battle started.
     * Searches through the party if the selected slot is unavailable.
     * @param player The player
     * @param selectedSlot The party slot selected by the player
     * @return The selected Pokemon, or first available Pokemon if selected one is unavailable, or null if no healthy Pokemon
     */
    public static Object getSelectedPokemon(ServerPlayer player, int selectedSlot) {
        try {
            Object party = getPlayerParty(player);
            if (party == null) return null;

            Method toGappyList = getCachedMethod(partyStoreClass, "toGappyList");
            Object gappyList = toGappyList.invoke(party);
            // Indexing this list by selectedSlot treats its positions as party slots. The null
            // checks below handle empty positions.
            List<?> partyList = (List<?>) gappyList;

            // Try to get the Pokemon at the selected slot first
            if (selectedSlot >= 0 && selectedSlot < partyList.size()) {
                // A negative or too-large slot skips straight to the scan.
                Object pokemon = partyList.get(selectedSlot);
                if (pokemon != null) {
                    // Check if it's fainted
                    Method isFaintedMethod = getCachedMethod(pokemonClass, "isFainted");
                    // This is Cobblemon's own isFainted, not the health check in this class. A
                    // null result fails unboxing, and the catch then returns null.
                    Boolean fainted = (Boolean) isFaintedMethod.invoke(pokemon);
                    if (!fainted) {
                        return pokemon; // Found healthy Pokemon at selected slot
                    }
                }
            }

            // If selected slot is empty or fainted, search for first available Pokemon
            for (Object pokemon : partyList) {
                // The scan covers every slot in list order, the selected one included.
                if (pokemon == null) continue;

                Method isFaintedMethod = getCachedMethod(pokemonClass, "isFainted");
                Boolean fainted = (Boolean) isFaintedMethod.invoke(pokemon);
                if (!fainted) {
                    return pokemon;
                }
            }

            return null; // No healthy Pokemon found
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get selected Pokemon", e);
            return null;
        }
    }

    /**
     * Get a player's party store via Cobblemon.storage.getParty(player)
     */
    public static Object getPlayerParty(ServerPlayer player) {
        try {
            // Get Cobblemon class
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");

            // Get the Kotlin object instance
            Field instanceField = cobblemonClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object cobblemon = instanceField.get(null);

            // Get storage field
            Field storageField = cobblemonClass.getDeclaredField("storage");
            storageField.setAccessible(true);
            Object storage = storageField.get(cobblemon);

            // Call storage.getParty(player)
            Method getParty = storage.getClass().getMethod("getParty", ServerPlayer.class);
            // Nothing here is cached; the Cobblemon class and both fields are looked up on every
            // call. INSTANCE holds the Kotlin object's singleton. getParty is resolved on the
            // storage object's runtime class and must take exactly ServerPlayer.
            return getParty.invoke(storage, player);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get player party", e);
            return null;
        }
    }

    /**
     * Check if a player is already in a Pokemon battle
     * @param player The player to check
     * @return true if player is already in an active battle, false otherwise
     */
    public static boolean isPlayerInBattle(ServerPlayer player) {
        try {
            // Get Cobblemon.INSTANCE
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Field instanceField = cobblemonClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object cobblemon = instanceField.get(null);

            // Get battleRegistry field
            Field battleRegistryField = cobblemonClass.getDeclaredField("battleRegistry");
            battleRegistryField.setAccessible(true);
            Object battleRegistry = battleRegistryField.get(cobblemon);

            // A null registry is read as not in battle.
            if (battleRegistry == null) {
                return false;
            }

            // Check if player is participating in a battle
            Method getBattleByParticipatingPlayer = battleRegistry.getClass().getMethod("getBattleByParticipatingPlayer", ServerPlayer.class);
            Object battle = getBattleByParticipatingPlayer.invoke(battleRegistry, player);
            return battle != null;
        } catch (Exception e) {
            // If we can't determine battle status, allow battle to proceed (fail open)
            QuickBattleCommon.LOGGER.warn("Failed to check if player is already in battle", e);
            return false;
        }
    }

    /**
     * Get all Pokemon UUIDs from a player's party
     * @param player The player
     * @return List of Pokemon UUIDs in the party
     */
    public static List<UUID> getPlayerPartyUUIDs(ServerPlayer player) {
        // An exception midway returns the UUIDs collected so far, not an empty list.
        List<UUID> uuids = new ArrayList<>();
        try {
            Object party = getPlayerParty(player);
            if (party == null) return uuids;

            Method iterator = getCachedMethod(partyStoreClass, "iterator");
            Iterator<?> it = (Iterator<?>) iterator.invoke(party);
            while (it.hasNext()) {
                Object pokemon = it.next();
                // Get UUID from Pokemon
                Method getUuid = getCachedMethod(pokemonClass, "getUuid");
                UUID uuid = (UUID) getUuid.invoke(pokemon);
                uuids.add(uuid);
            }
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get party UUIDs", e);
        }
        return uuids;
    }

    // ============ Battle Helpers ============

    public static void applyDamage(Object pokemon, int damage) {
        try {
            int currentHealth = getCurrentHealth(pokemon);
            // Health floors at 0: 30 health and 45 damage set 0.
            int newHealth = Math.max(0, currentHealth - damage);

            Method setHealth = getCachedMethod(pokemonClass, "setCurrentHealth", int.class);
            setHealth.invoke(pokemon, newHealth);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to apply damage", e);
        }
    }

    /**
     * Reduces PP of the first move (slot 0) for a Pokemon
     * @param pokemon The Pokemon whose move to modify
     * @param amount Amount of PP to reduce
     * @return true if PP was successfully reduced, false otherwise
     */
    public static boolean reduceFirstMovePP(Object pokemon, int amount) {
        try {
            Object move = getFirstMove(pokemon);
            if (move == null) {
                QuickBattleCommon.LOGGER.warn("Pokemon has no first move");
                return false;
            }
            return reduceMovePP(move, amount);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to reduce move PP", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reduces PP for a specific Move object
     * @param move The Move object to modify
     * @param amount Amount of PP to reduce
     * @return true if PP was successfully reduced, false otherwise
     */
    public static boolean reduceMovePP(Object move, int amount) {
        if (move == null) return false;

        try {
            int currentPp = getCurrentMovePP(move);
            // A move already at 0 PP returns false without writing.
            if (currentPp <= 0) {
                QuickBattleCommon.LOGGER.warn("Move has no PP left");
                return false;
            }

            // PP also floors at 0: 3 PP with amount 5 sets 0 and still returns true.
            int newPp = Math.max(0, currentPp - amount);

            // Set new current PP using the public API
            Method setCurrentPp = getCachedMethod(moveClass, "setCurrentPp", int.class);
            setCurrentPp.invoke(move, newPp);

            return true;
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to reduce move PP", e);
            return false;
        }
    }

    /**
     * Checks if a Pokemon has PP left on its first move (slot 0)
     * @param pokemon The Pokemon to check
     * @return true if the first move has PP remaining, false otherwise
     */
    public static boolean hasPPLeftOnFirstMove(Object pokemon) {
        Object move = getFirstMove(pokemon);
        if (move == null) return false;
        return getCurrentMovePP(move) > 0;
    }

    /**
     * Get current PP of a move
     * @param move The Move object
     * @return Current PP, or 0 if unable to retrieve
     */
    public static int getCurrentMovePP(Object move) {
        try {
            // A failed read counts as 0 PP. hasPPLeftOnFirstMove and isUsableQuickBattleMove then
            // report no PP.
            Method getCurrentPp = getCachedMethod(moveClass, "getCurrentPp");
            return (int) getCurrentPp.invoke(move);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get move PP", e);
            return 0;
        }
    }

    /**
     * Check if a move can be used in Quick Battle
     * Excludes status moves and moves with no PP
     * @param move The Move object to check
     * @return true if the move can be used for interactions
     */
    public static boolean isUsableQuickBattleMove(Object move) {
        // A move whose category cannot be read is not treated as a status move, because
        // isStatusMove returns false on failure. It is still rejected if its PP cannot be read.
        return move != null
            && !isStatusMove(move)
            && getCurrentMovePP(move) > 0;
    }

    /**
     * Award experience to a Pokemon using a Quick Battle specific experience source.
     * @param pokemon The Pokemon to award experience to
     * @param xp Amount of experience to award
     */
    public static void awardExperience(Object pokemon, int xp) {
        try {
            // addExperience is resolved on every call with exactly (ExperienceSource, int). A new
            // source tagged "cobblemon_quick_battle" is made for each award.
            Class<?> sidemodExpSourceClass = Class.forName("com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource");
            Class<?> expSourceClass = Class.forName("com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource");
            Constructor<?> constructor = sidemodExpSourceClass.getConstructor(String.class);
            Object expSource = constructor.newInstance("cobblemon_quick_battle");
            Method addExp = pokemonClass.getMethod("addExperience", expSourceClass, int.class);
            addExp.invoke(pokemon, expSource, xp);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to award experience", e);
            e.printStackTrace();
        }
    }

    /**
     * Gets the EV yields from a Pokemon species/form
     * @param pokemon The battle Pokemon (gets data from its form)
     * @return Array of 6 EV yields [HP, Attack, Defense, SpecialAttack, SpecialDefense, Speed]
     */
    public static int[] getEVYields(Object pokemon) {
        int[] evYields = new int[6]; // Index 0=HP, 1=ATK, 2=DEF, 3=SPA, 4=SPD, 5=SPE
        try {
            // Get species from pokemon
            Method getSpecies = getCachedMethod(pokemonClass, "getSpecies");
            Object species = getSpecies.invoke(pokemon);
            // species is only checked for null; the yields come from the form.
            if (species == null) return evYields;

            // Get form - the EV yield is read from the form
            Method getForm = getCachedMethod(pokemonClass, "getForm");
            Object form = getForm.invoke(pokemon);
            if (form == null) return evYields;

            // Get EV yields map from form
            Method getEvYield = form.getClass().getMethod("getEvYield");
            Object evYieldMap = getEvYield.invoke(form);

            // A result that is not a Map leaves all six yields at 0. If two keys map to the same
            // slot, the one iterated last wins.
            if (evYieldMap instanceof Map<?, ?> evMap) {
                for (Map.Entry<?, ?> entry : evMap.entrySet()) {
                    Object stat = entry.getKey();
                    Object value = entry.getValue();

                    if (value instanceof Number) {
                        // Stat names are lowercased before matching, and the order of the checks
                        // below matters. "special_attack" contains "attack", so the plain attack
                        // branch must exclude "special", or special attack would land in index 1.
                        // Only the spelling "defence" matches. A key spelled "defense", or any
                        // stat no branch recognises, is ignored.
                        int evValue = ((Number) value).intValue();
                        // Use enum's toString/name to identify stat
                        String statName = stat.toString().toLowerCase();

                        // Direct string matching instead of complex switch
                        if (statName.contains("hp")) evYields[0] = evValue;
                        else if (statName.contains("attack") && !statName.contains("special")) evYields[1] = evValue;
                        else if (statName.contains("defence") && !statName.contains("special")) evYields[2] = evValue;
                        else if (statName.contains("special_attack") || statName.contains("specialattack")) evYields[3] = evValue;
                        else if (statName.contains("special_defence") || statName.contains("specialdefence")) evYields[4] = evValue;
                        else if (statName.contains("speed")) evYields[5] = evValue;
                    }
                }
            }
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to get EV yields", e);
        }
        return evYields;
    }

    /**
     * Awards EVs to a Pokemon based on the species' EV yield
     * @param pokemon The Pokemon to award EVs to
     * @param evYields The EV yield array [HP, ATK, DEF, SPA, SPD, SPE]
     * @return The EV yields after the held brace bonus
     */
    public static int[] awardEVs(Object pokemon, int[] evYields) {
        try {
            // Apply the bonus of a held brace item
            int[] adjustedYields = applyEVBraceBonus(pokemon, evYields);

            // From here on, every early return hands back the bonus-adjusted yields, even when
            // nothing was written to the Pokemon.
            Method getEvs = getCachedMethod(pokemonClass, "getEvs");
            Object evs = getEvs.invoke(pokemon);
            if (evs == null) return adjustedYields;

            Class<?> statsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.stats.Stats");
            Object[] statValues = statsClass.getEnumConstants();
            String[] statNames = {"HP", "ATTACK", "DEFENCE", "SPECIAL_ATTACK", "SPECIAL_DEFENCE", "SPEED"};

            // Find the add method: add(Stat, int)
            Method addMethod = null;

            // Look for add method that takes (Stat, int)
            for (Method m : evs.getClass().getMethods()) {
                // The add method is chosen by name and parameter count only: the first public
                // two-argument add the runtime class reports. Its parameter types are not checked.
                if (m.getName().equals("add") && m.getParameterCount() == 2) {
                    addMethod = m;
                    break;
                }
            }

            if (addMethod == null) return adjustedYields;

            // Add EVs for each stat
            for (int i = 0; i < 6 && i < adjustedYields.length; i++) {
                // Zero and negative yields are skipped. Each index is matched to a Stats constant
                // by comparing the constant's toString with statNames, ignoring case.
                if (adjustedYields[i] > 0) {
                    Object statEnum = null;
                    for (Object stat : statValues) {
                        if (stat.toString().equalsIgnoreCase(statNames[i])) {
                            statEnum = stat;
                            break;
                        }
                    }

                    if (statEnum != null) {
                        try {
                            // A failing add for one stat is swallowed, so the remaining stats are
                            // still attempted.
                            addMethod.invoke(evs, statEnum, adjustedYields[i]);
                        } catch (Exception e) {
                            // EV cap reached or other error - continue with other stats
                        }
                    }
                }
            }

            return adjustedYields;
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to award EVs", e);
            e.printStackTrace();
            // After an outer failure the original yields are returned without the brace bonus, and
            // some stats may already have been added.
            return evYields;
        }
    }

    /**
     * Checks if a Pokemon is holding an EV-boosting Brace item
     * Each brace gives +8 EVs per defeat
     * @param pokemon The battle Pokemon
     * @param baseYields The base EV yields
     * @return EV yields boosted by Brace items
     */
    private static int[] applyEVBraceBonus(Object pokemon, int[] baseYields) {
        // Working on a copy leaves the caller's array unchanged. awardEVsWithExpShare passes the
        // same evYields to every recipient, so each one's brace bonus is added to the unmodified
        // base.
        int[] adjustedYields = Arrays.copyOf(baseYields, baseYields.length);

        // At most one brace bonus applies, +8 to a single stat, because the checks are an else-if
        // chain. Base yields [0, 2, 0, 0, 0, 0] with a power_bracer become [0, 10, 0, 0, 0, 0]. An
        // array shorter than six makes the write throw, and the catch then returns the copy
        // without a bonus.
        try {
            // A null stack means nothing is held, so no bonus.
            Method heldItemMethod = getCachedMethod(pokemonClass, "heldItem");
            Object heldItemStack = heldItemMethod.invoke(pokemon);

            if (heldItemStack == null) {
                return adjustedYields;
            }

            // Get the item from ItemStack - try multiple method names
            Class<?> itemStackClass = heldItemStack.getClass();
            Object item = null;

            // Try mapped and intermediary names for getting the Item from ItemStack
            String[] itemMethodNames = {"getItem", "method_7909", "comp_1849"};
            // Names are tried in order, and the first one that exists and returns non-null wins.
            // Only NoSuchMethodException moves on to the next name. Any other failure from invoke
            // goes to the outer catch, which means no bonus.
            for (String methodName : itemMethodNames) {
                try {
                    Method getItemMethod = itemStackClass.getMethod(methodName);
                    item = getItemMethod.invoke(heldItemStack);
                    if (item != null) break;
                } catch (NoSuchMethodException e) {
                    // Try next method name
                }
            }

            // Without an Item object, the stack's own text is matched against the same brace names
            // as below.
            if (item == null) {
                // If we can't get the item, try using toString() which may contain the item name
                String stackString = heldItemStack.toString();
                if (stackString.contains("power_weight")) {
                    adjustedYields[0] += 8;
                } else if (stackString.contains("power_bracer")) {
                    adjustedYields[1] += 8;
                } else if (stackString.contains("power_belt")) {
                    adjustedYields[2] += 8;
                } else if (stackString.contains("power_lens")) {
                    adjustedYields[3] += 8;
                } else if (stackString.contains("power_band")) {
                    adjustedYields[4] += 8;
                } else if (stackString.contains("power_anklet")) {
                    adjustedYields[5] += 8;
                }
                return adjustedYields;
            }

            // Get item string/identifier from the Item registry
            String itemString = item.toString();

            // Check for each brace type and apply +8 EV bonus
            if (itemString.contains("power_weight")) {
                // HP Brace
                adjustedYields[0] += 8;
            } else if (itemString.contains("power_bracer")) {
                // Attack Brace
                adjustedYields[1] += 8;
            } else if (itemString.contains("power_belt")) {
                // Defense Brace
                adjustedYields[2] += 8;
            } else if (itemString.contains("power_lens")) {
                // Special Attack Brace
                adjustedYields[3] += 8;
            } else if (itemString.contains("power_band")) {
                // Special Defense Brace
                adjustedYields[4] += 8;
            } else if (itemString.contains("power_anklet")) {
                // Speed Brace
                adjustedYields[5] += 8;
            }
        } catch (Exception e) {
            // If held item check fails, no bonus
            QuickBattleCommon.LOGGER.error("Failed to check for EV brace: " + e.getMessage());
        }

        return adjustedYields;
    }

    /**
     * Checks if a Pokemon is holding an Experience Share
     * @param pokemon The Pokemon to check
     * @return true if holding Experience Share
     */
    public static boolean hasExpShare(Object pokemon) {
        try {
            Method heldItemMethod = getCachedMethod(pokemonClass, "heldItem");
            Object heldItemStack = heldItemMethod.invoke(pokemon);

            if (heldItemStack == null) {
                return false;
            }

            // Get the item from ItemStack - try multiple method names
            Class<?> itemStackClass = heldItemStack.getClass();
            Object item = null;

            // Try mapped and intermediary names for getting the Item from ItemStack
            String[] itemMethodNames = {"getItem", "method_7909", "comp_1849"};
            // As in applyEVBraceBonus, the first name that exists and returns non-null wins. Other
            // failures from invoke go to the outer catch and give false.
            for (String methodName : itemMethodNames) {
                try {
                    Method getItemMethod = itemStackClass.getMethod(methodName);
                    item = getItemMethod.invoke(heldItemStack);
                    if (item != null) break;
                } catch (NoSuchMethodException e) {
                    // Try next method name
                }
            }

            if (item == null) {
                // If we can't get the item, try using toString() which may contain the item name
                String stackString = heldItemStack.toString();
                return stackString.contains("exp_share") || stackString.contains("experience_share");
            }

            // Get item string/identifier from the Item registry
            String itemString = item.toString();

            // Matching is by substring, so any item whose text contains "exp_share" or
            // "experience_share" counts.
            return itemString.contains("exp_share") || itemString.contains("experience_share");
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to check for Exp. Share: " + e.getMessage());
            return false;
        }
    }

    /**
     * Awards experience to the battle Pokemon and half of it to party Pokemon holding Experience Share
     *
     * @param player The player whose party to check
     * @param battlePokemon The Pokemon that participated in battle (receives full XP)
     * @param xpAmount The amount of experience awarded
     * @return List of names of Pokemon that received Exp. Share XP
     */
    public static List<String> awardExperienceWithExpShare(ServerPlayer player, Object battlePokemon, int xpAmount) {
        List<String> expShareRecipients = new ArrayList<>();

        try {
            Object party = getPlayerParty(player);
            // The party is fetched before anything is awarded. With no party, even the battle
            // Pokemon gets no experience, and the list comes back empty.
            if (party == null) return expShareRecipients;

            // Award experience to the battle Pokemon
            awardExperience(battlePokemon, xpAmount);

            // Check other party Pokemon for Exp. Share
            Method getUuid = getCachedMethod(pokemonClass, "getUuid");
            UUID battlePokemonUuid = (UUID) getUuid.invoke(battlePokemon);

            // Integer division rounds down. 25 XP gives each Exp. Share holder 12, and 1 XP gives
            // them 0.
            int expShareXp = xpAmount / 2;

            Method iterator = getCachedMethod(partyStoreClass, "iterator");
            Iterator<?> it = (Iterator<?>) iterator.invoke(party);
            while (it.hasNext()) {
                Object pokemon = it.next();
                if (pokemon == null) continue;

                UUID pokemonUuid = (UUID) getUuid.invoke(pokemon);
                // The battle Pokemon is matched by UUID and skipped, so it is not paid twice.
                if (pokemonUuid.equals(battlePokemonUuid)) continue;
                // isFainted here means current health at or below 0. getCurrentHealth also reports
                // 0 when the health cannot be read, so an unreadable Pokemon is skipped.
                if (CobblemonIntegration.isFainted(pokemon)) continue;
                if (CobblemonIntegration.hasExpShare(pokemon)) {
                    awardExperience(pokemon, expShareXp);
                    expShareRecipients.add(getDisplayName(pokemon));
                }
            }
        } catch (Exception e) {
            // Awards made before a failure stay applied, and the names collected so far are still
            // returned.
            QuickBattleCommon.LOGGER.error("Failed to award experience with Exp. Share", e);
            e.printStackTrace();
        }

        return expShareRecipients;
    }

    /**
     * Awards EVs to the battle Pokemon and to party Pokemon holding Experience Share
     *
     * @param player The player whose party to check
     * @param battlePokemon The Pokemon that participated in battle
     * @param evYields The EV yields from the defeated Pokemon
     * @return The EVs awarded to the battle Pokemon
     */
    public static int[] awardEVsWithExpShare(ServerPlayer player, Object battlePokemon, int[] evYields) {
        int[] awardedEvs = new int[6];

        try {
            Object party = getPlayerParty(player);
            // With no party, nothing is awarded, and six zeros are returned even for the battle
            // Pokemon.
            if (party == null) return awardedEvs;

            // Award EVs to the battle Pokemon
            awardedEvs = awardEVs(battlePokemon, evYields);

            // Check other party Pokemon for Exp. Share
            Method getUuid = getCachedMethod(pokemonClass, "getUuid");
            UUID battlePokemonUuid = (UUID) getUuid.invoke(battlePokemon);
            Method iterator = getCachedMethod(partyStoreClass, "iterator");
            Iterator<?> it = (Iterator<?>) iterator.invoke(party);
            while (it.hasNext()) {
                Object pokemon = it.next();
                if (pokemon == null) continue;

                UUID pokemonUuid = (UUID) getUuid.invoke(pokemon);
                if (pokemonUuid.equals(battlePokemonUuid)) continue;
                if (CobblemonIntegration.isFainted(pokemon)) continue;
                if (CobblemonIntegration.hasExpShare(pokemon)) {
                    // Exp. Share holders get the full base yields, not half as with experience,
                    // each plus its own brace bonus. Their adjusted values are not returned.
                    awardEVs(pokemon, evYields);
                }
            }

        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to award EVs with Exp. Share", e);
            e.printStackTrace();
        }

        return awardedEvs;
    }

    public static Object getPartyStore(ServerPlayer player) {
        return getPlayerParty(player);
    }

    // ============ Entity Spawning Helpers ============

    /**
     * Get the entity from a Pokemon (if it has one)
     */
    public static Entity getPokemonEntity(Object pokemon) {
        try {
            Method getEntity = getCachedMethod(pokemonClass, "getEntity");
            return (Entity) getEntity.invoke(pokemon);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Spawn a Pokemon entity into the world
     * Returns the PokemonEntity if successful, null otherwise
     */
    public static Entity spawnPokemonEntity(Object pokemon, ServerLevel level, Vec3 position, ServerPlayer player) {
        try {
            // Prefer sendOutWithAnimation(source, level, pos, behaviour, doCry, type, afterOnServer)

            // Find the method with the right signature
            Method[] methods = pokemonClass.getMethods();
            Method sendOutWithAnimation = null;

            for (Method method : methods) {
                // The first method with this name is taken, whatever its parameters. getMethods
                // returns methods in no particular order, so with overloads any of them may be
                // picked. The calls below fall through when the arguments do not fit.
                if (method.getName().equals("sendOutWithAnimation")) {
                    sendOutWithAnimation = method;
                    break;
                }
            }

            if (sendOutWithAnimation != null) {
                Class<?>[] paramTypes = sendOutWithAnimation.getParameterTypes();

                // Try to call it - the afterOnServer parameter is a Function1 lambda
                // We'll create a simple proxy for Function1 that does nothing
                Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");
                Class<?> unitClass = Class.forName("kotlin.Unit");
                Field unitInstance = unitClass.getField("INSTANCE");
                Object unit = unitInstance.get(null);

                // Create a dynamic proxy for the Function1 interface
                Object noOpLambda = Proxy.newProxyInstance(
                    function1Class.getClassLoader(),
                    new Class<?>[]{function1Class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("invoke")) {
                            // Kotlin's Unit singleton is the value a Kotlin function declared to
                            // return Unit produces.
                            return unit; // Return Kotlin Unit instance
                        }
                        // equals, hashCode, toString: answered here, since invoking them on the proxy recurses
                        if (method.getName().equals("equals")) return proxy == args[0];
                        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                        return "noOpLambda";
                    }
                );

                // Try sendOutWithAnimation(source, level, pos, behaviour, doCry, type, afterOnServer)
                Object result = null;
                try {
                    // null is passed for behaviour and type, true for doCry. If the seven-argument
                    // call throws, a six-argument call without the callback is tried.
                    result = sendOutWithAnimation.invoke(pokemon, player, level, position, null, true, null, noOpLambda);
                } catch (Exception e) {
                    // Try without the afterOnServer callback
                    try {
                        result = sendOutWithAnimation.invoke(pokemon, player, level, position, null, true, null);
                    } catch (Exception e2) {
                        // Signature might not match, continue to fallback
                    }
                }

                // Any non-null result counts as success, and the entity is then read back from the
                // Pokemon, not from the result. If that read gives null, null is returned without
                // trying sendOut.
                if (result != null) {
                    // Get the entity that was created
                    return getPokemonEntity(pokemon);
                }
            }

            // Fallback: Try regular sendOut method
            Method sendOut = null;
            for (Method method : methods) {
                if (method.getName().equals("sendOut") && method.getParameterCount() == 4) {
                    Class<?>[] params = method.getParameterTypes();
                    // Only a four-argument sendOut whose first two parameters are exactly
                    // ServerLevel and Vec3 qualifies. Its third argument gets null and its fourth
                    // the no-op callback.
                    if (params[0] == ServerLevel.class && params[1] == Vec3.class) {
                        sendOut = method;
                        break;
                    }
                }
            }

            if (sendOut != null) {
                // Need to create a lambda for the callback - use reflection proxy
                Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");
                Class<?> unitClass = Class.forName("kotlin.Unit");
                Field unitInstance = unitClass.getField("INSTANCE");
                Object unit = unitInstance.get(null);

                // Create a dynamic proxy for the Function1 interface
                Object noOpLambda = Proxy.newProxyInstance(
                    function1Class.getClassLoader(),
                    new Class<?>[]{function1Class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("invoke")) {
                            return unit; // Return Kotlin Unit instance
                        }
                        // equals, hashCode, toString: answered here, since invoking them on the proxy recurses
                        if (method.getName().equals("equals")) return proxy == args[0];
                        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                        return "noOpLambda";
                    }
                );

                Object result = sendOut.invoke(pokemon, level, position, null, noOpLambda);
                // A result that is not an Entity falls through to the existing-entity check.
                if (result instanceof Entity) {
                    return (Entity) result;
                }
            }

            // Last fallback: Try to get existing entity
            Entity existing = getPokemonEntity(pokemon);
            // This is reached when neither send-out path produced an entity. Whatever entity the
            // Pokemon already has is returned.
            if (existing != null) {
                return existing;
            }

            return null;
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to spawn Pokemon entity", e);
            return null;
        }
    }

    /**
     * Play a battle animation on a Pokemon entity by sending a packet to nearby clients
     */
    public static void playPokemonAnimation(Entity pokemonEntity, String animationType) {
        try {
            // Only works on server side
            if (pokemonEntity.level().isClientSide) {
                return;
            }

            // Use reflection to access Cobblemon's network packet system
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket");

            // Create packet: PlayPosableAnimationPacket(pokemonId, animations, keyFrames)
            Constructor<?> constructor = packetClass.getConstructor(int.class, Set.class, List.class);
            // Set.of builds an immutable set and throws on a null animationType. That failure is
            // logged by the catch.
            Set<String> animations = Set.of(animationType);
            // One packet object is built and sent to every player in range.
            Object packet = constructor.newInstance(
                pokemonEntity.getId(),
                animations,
                List.of() // Empty key frames list
            );

            // Send using the sendToPlayer method
            Method sendToPlayer = packetClass.getMethod("sendToPlayer", ServerPlayer.class);

            // Send to all nearby players (64 block box)
            AABB searchBox = AABB.ofSize(
                pokemonEntity.position(), 64, 64, 64);
            // AABB.ofSize takes full side lengths, so a 64 box reaches 32 blocks from the entity
            // on each axis. playFaintAnimation instead uses a 64-block radius.
            List<ServerPlayer> nearbyPlayers = pokemonEntity.level().getEntitiesOfClass(ServerPlayer.class, searchBox, p -> true);

            for (ServerPlayer player : nearbyPlayers) {
                sendToPlayer.invoke(packet, player);
            }

        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to play Pokemon animation", e);
        }
    }

    // ============ Visual Poser Helpers ============

    /**
     * Set battle state on a Pokemon entity via a setBattleId/setBattling method
     */
    private static void setBattleState(Entity entity, boolean battling) {
        try {
            // Try to set battleId on the entity itself
            Method setBattleIdMethod = null;

            // Look for methods like setBattleId(UUID) or setBattling(Optional<UUID>)
            for (Method m : entity.getClass().getMethods()) {
                String methodName = m.getName();

                if ((methodName.equals("setBattleId") || methodName.equals("setBattling"))
                    && m.getParameterCount() == 1) {
                    Class<?> paramType = m.getParameterTypes()[0];

                    // Check if it's UUID or Optional
                    if (paramType.getName().contains("UUID") || paramType.getName().contains("Optional")) {
                        setBattleIdMethod = m;
                        break;
                    }
                }
            }

            if (setBattleIdMethod != null) {

                // Determine the parameter type and invoke accordingly
                Class<?> paramType = setBattleIdMethod.getParameterTypes()[0];

                if (paramType.getName().contains("Optional")) {
                    // Handle Optional<UUID>
                    Class<?> optionalClass = Class.forName("java.util.Optional");
                    Object optValue;

                    // Each call with battling true makes a new random UUID. Nothing else in this
                    // class records it. Clearing passes Optional.empty() or null, depending on the
                    // parameter type.
                    if (battling) {
                        // Create a dummy UUID for battle
                        UUID dummyBattleId = UUID.randomUUID();
                        optValue = optionalClass.getMethod("of", Object.class).invoke(null, dummyBattleId);
                    } else {
                        optValue = optionalClass.getMethod("empty").invoke(null);
                    }

                    setBattleIdMethod.invoke(entity, optValue);
                } else {
                    // Handle UUID directly
                    Object uuidValue = battling ? UUID.randomUUID() : null;
                    setBattleIdMethod.invoke(entity, uuidValue);
                }

                System.out.println("[QuickBattle] Set battle state via method");
                return;
            }

            System.out.println("[QuickBattle] Could not find setBattleId method");


        } catch (Exception e) {
            System.err.println("[QuickBattle] Error setting battle state: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fallback: Trigger battle posing using animation system
     */
    @Deprecated
    private static void triggerNamedAnimation(Entity entity, String animationName) {
        try {
            System.out.println("[QuickBattle] triggerNamedAnimation - Getting delegate");

            // Get delegate via reflection
            Method getDelegateMethod = null;
            for (Method m : entity.getClass().getMethods()) {
                if (m.getName().equals("getDelegate") && m.getParameterCount() == 0) {
                    getDelegateMethod = m;
                    break;
                }
            }

            if (getDelegateMethod == null) {
                System.err.println("[QuickBattle] No getDelegate method found");
                return;
            }

            Object delegate = getDelegateMethod.invoke(entity);
            if (delegate == null) {
                System.err.println("[QuickBattle] Delegate is null");
                return;
            }

            System.out.println("[QuickBattle] Got delegate: " + delegate.getClass().getName());

            // Try addFirstAnimation(Set<String>) directly - simpler approach for battle poser
            for (Method m : delegate.getClass().getMethods()) {
                // addFirstAnimation is tried before the general search, and its parameter type is
                // not checked. A failed call moves on to the next candidate.
                if (m.getName().equals("addFirstAnimation") && m.getParameterCount() == 1) {
                    try {
                        Set<String> animSet = new HashSet<>();
                        animSet.add(animationName);
                        m.invoke(delegate, animSet);
                        System.out.println("[QuickBattle] Triggered animation '" + animationName + "' via addFirstAnimation(Set)");
                        return;
                    } catch (Exception e) {
                        System.err.println("[QuickBattle] addFirstAnimation failed: " + e.getMessage());
                    }
                }
            }

            // Fallback to addAnimation methods
            for (Method m : delegate.getClass().getMethods()) {
                String name = m.getName().toLowerCase();
                if ((name.contains("addanimation") || name.contains("playanimation")) && m.getParameterCount() == 1) {
                    try {
                        Class<?> ptype = m.getParameterTypes()[0];
                        // isAssignableFrom(Set.class) is true when the parameter is Set or a
                        // supertype such as Collection or Object. An Object parameter therefore
                        // receives the set, not the plain string.
                        if (ptype.isAssignableFrom(Set.class)) {
                            Set<String> animSet = new HashSet<>();
                            animSet.add(animationName);
                            m.invoke(delegate, animSet);
                            System.out.println("[QuickBattle] Triggered animation via " + m.getName());
                            return;
                        } else if (ptype.isAssignableFrom(String.class)) {
                            m.invoke(delegate, animationName);
                            System.out.println("[QuickBattle] Triggered animation via " + m.getName());
                            return;
                        }
                    } catch (Exception e) {
                        // Continue trying other methods
                    }
                }
            }

            System.err.println("[QuickBattle] Could not trigger animation - no suitable method found");
        } catch (Exception e) {
            System.err.println("[QuickBattle] Error triggering animation: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Play a faint animation on a Pokemon entity
     * Uses reflection to send PlayPosableAnimationPacket with "faint" animation type
     */
    public static void playFaintAnimation(Entity pokemonEntity) {
        try {
            // Use reflection to access Cobblemon's network packet system
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket");

            // Create packet with "faint" animation type
            Constructor<?> constructor = packetClass.getConstructor(int.class, Set.class, List.class);
            Set<String> animations = new HashSet<>();
            animations.add("faint");

            Object packet = constructor.newInstance(
                pokemonEntity.getId(),
                animations,
                Collections.emptyList() // Empty key frames list
            );

            // Send to all nearby players (within 64 blocks)
            Method sendToPlayer = packetClass.getMethod("sendToPlayer", ServerPlayer.class);
            // getServer() returns null off the server, so nothing is sent there. This method has
            // no separate client-side check.
            MinecraftServer server = pokemonEntity.getServer();

            if (server != null) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    if (player.level().dimension().equals(pokemonEntity.level().dimension())) {
                        double distance = player.distanceToSqr(
                            pokemonEntity.getX(),
                            pokemonEntity.getY(),
                            pokemonEntity.getZ()
                        );
                        // Comparing squared distance with 64 * 64 = 4096 gives a sphere of radius
                        // 64 around the entity. Players in other dimensions are skipped before the
                        // distance check.
                        if (distance < 64 * 64) { // 64 block range
                            sendToPlayer.invoke(packet, player);
                        }
                    }
                }
            }

        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to play faint animation", e);
        }
    }

    /**
     * Kill a wild Pokemon entity after battle completion,
     * crediting the attacking player where possible
     */
    public static void killWildPokemon(Entity pokemonEntity, ServerPlayer attacker) {
        try {
            // If it's a living entity, set the last attacker for kill credit
            if (pokemonEntity instanceof LivingEntity livingEntity) {
                try {
                    // Set lastHurtByPlayer to give kill credit
                    Method setLastHurtByPlayer = LivingEntity.class.getMethod("setLastHurtByPlayer", Player.class);
                    // This runs before kill() so the death happens with the player already
                    // recorded. A missing or failing setLastHurtByPlayer is ignored, and the kill
                    // still happens.
                    setLastHurtByPlayer.invoke(livingEntity, attacker);
                } catch (Exception e) {
                    // Method might not exist, continue anyway
                }
            }

            pokemonEntity.kill();
        } catch (Exception e) {
            // If kill() throws, the entity is discarded instead: it is removed without ordinary
            // death handling.
            QuickBattleCommon.LOGGER.error("Failed to kill wild Pokemon", e);
            // Fallback: just discard if kill fails
            pokemonEntity.discard();
        }
    }

    /**
     * Recall a Pokemon using Cobblemon's recall logic
     */
    public static void recallPokemon(Object pokemon) {
        try {
            Method recall = getCachedMethod(pokemonClass, "recall");
            recall.invoke(pokemon);
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.error("Failed to recall Pokemon", e);
        }
    }

    /**
     * Read Cobblemon's global experience multiplier config using reflection
     * Returns 2.0 as a default if we can't access the config
     */
    public static float getExperienceMultiplier() {
        try {
            // Get Cobblemon class and config
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Field instanceField = cobblemonClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object cobblemon = instanceField.get(null);

            // Get config field (CobblemonConfig)
            Field configField = cobblemonClass.getDeclaredField("config");
            configField.setAccessible(true);
            // The config's field is looked up on its runtime class with getDeclaredField, so it
            // must be declared there.
            Object config = configField.get(cobblemon);

            // Get experienceMultiplier field
            Field expMultField = config.getClass().getDeclaredField("experienceMultiplier");
            expMultField.setAccessible(true);
            Object multiplier = expMultField.get(config);

            // A null or non-numeric value falls through to 2.0 without logging the warning.
            if (multiplier instanceof Float) {
                return (Float) multiplier;
            }
            if (multiplier instanceof Number) {
                return ((Number) multiplier).floatValue();
            }
        } catch (Exception e) {
            QuickBattleCommon.LOGGER.warn("Failed to get experience multiplier from Cobblemon config, using default 2.0", e);
        }

        // Default multiplier
        return 2.0f;
    }

    // ============ Reflection Caching ============

    private static Method getCachedMethod(Class<?> clazz, String name, Class<?>... paramTypes) throws NoSuchMethodException {
        // Parameter types are part of the key, so overloads get separate entries. With no
        // parameters the key ends in "[]", as in
        // "com.cobblemon.mod.common.pokemon.Pokemon.getLevel[]". A null class throws here, and
        // that is how a missing Cobblemon class reaches each caller's catch and its default value.
        String key = clazz.getName() + "." + name + Arrays.toString(paramTypes);
        if (methodCache.containsKey(key)) {
            return methodCache.get(key);
        }

        // Failed lookups are not cached, so a missing method is looked up, and fails, again on
        // every call. getMethod finds public methods only, inherited ones included.
        Method method = clazz.getMethod(name, paramTypes);
        method.setAccessible(true);
        methodCache.put(key, method);
        return method;
    }

    private static Field getCachedField(Class<?> clazz, String name) throws NoSuchFieldException {
        String key = clazz.getName() + "." + name;
        if (fieldCache.containsKey(key)) {
            return fieldCache.get(key);
        }

        // getDeclaredField sees only fields declared on this exact class, not inherited ones. The
        // class passed in must therefore be the one that declares the field.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        fieldCache.put(key, field);
        return field;
    }
}
