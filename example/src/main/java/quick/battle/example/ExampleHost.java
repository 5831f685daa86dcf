/*
 * Runs the mod headless as a small game loop. main opens the window, loads the mod through
 * LoaderHost and calls joinWorld to build a server level with the player, a three-Pokemon party
 * mirrored into client storage, and four wild Pokemon. run then advances a fixed schedule each
 * tick: aim the player, tick the client and the loader's client hook, tick the server and the
 * loader's server hook, then draw into one shared image. Both players and the client level point
 * at the same server objects, so what the server changes is visible to client-side code at once.
 */
package quick.battle.example;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the game's and the loader's part for the mod: loads it as Fabric or NeoForge does, joins a small world
 * (run/ is the game directory), and runs 20 ticks a second, saving the frame to run/frame.png each second.
 * Arguments: {@code fabric|neoforge [seconds] [config]}.
 */
public final class ExampleHost {
    /**
     * Sets the total tick count, how often a frame is saved, and the 50 ms spacing between tick
     * deadlines.
     */
    private static final int TICKS_PER_SECOND = 20;
    /**
     * Used as a box half-size, not a radius: a wild Pokemon 30 blocks along both x and z still
     * counts.
     */
    private static final double REACH = 32.0;
    /**
     * The player's start and the origin of the distances wild() prints.
     */
    private static final Vec3 SPAWN = new Vec3(0, 64, 0);

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        // Defaults to fabric for 30 seconds; a second argument that is not an integer makes
        // parseInt throw before anything opens.
        String loaderName = args.length > 0 ? args[0] : "fabric";
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 30;
        Path runDir = Path.of("run").toAbsolutePath();
        Files.createDirectories(runDir);

        Minecraft client = Minecraft.getInstance();
        Window window = client.getWindow();
        window.setTitle("Cobblemon Quick Battle");
        window.getWindow(); // the game opens its window first
        LoaderHost loader = LoaderHost.load(loaderName, runDir);
        MinecraftServer server = joinWorld(client);
        // The settings screen opens over the world only when the third argument is exactly
        // "config"; render then draws it on every tick.
        if (args.length > 2 && args[2].equals("config")) client.setScreen(loader.configScreen().get());
        System.out.println("[host] " + loaderName + ", " + seconds + " s; press G in the window \"Cobblemon Quick Battle\"");

        // Blocks for seconds × 20 ticks before the window is torn down.
        run(loader, client, server, seconds, runDir.resolve("frame.png"));
        GLFW.glfwDestroyWindow(window.getWindow());
        GLFW.glfwTerminate();
    }

    /** A server with one level and the player, its party, wild Pokemon around it, and the client connected to it. */
    private static MinecraftServer joinWorld(Minecraft client) {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server);
        ServerPlayer player = new ServerPlayer(server, level, "Player");
        player.setPos(SPAWN);
        level.addFreshEntity(player);
        // run takes the first entry of this list as its player, so the player must be added here.
        server.getPlayerList().getPlayers().add(player);

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Party order sets the slots: charmander 0, squirtle 1, pikachu 2.
        party.add(pokemon("charmander", 30, null, "ember fire special", "scratch normal physical"));
        party.add(pokemon("squirtle", 22, "cobblemon:power_bracer", "water_gun water special", "tackle normal physical"));
        party.add(pokemon("pikachu", 18, "cobblemon:exp_share", "thunder_shock electric special"));

        // What Cobblemon syncs to the client: the party and the selected slot
        ClientStorageManager clientStorage = CobblemonClient.INSTANCE.getStorage();
        List<Pokemon> slots = party.toGappyList();
        // Copies slot by slot, gaps included, so client slot numbers match the server party's.
        for (int slot = 0; slot < slots.size(); slot++) clientStorage.getParty().setSlot(slot, slots.get(slot));
        // Slot 0, charmander, is the one a quick battle uses first.
        clientStorage.setSelectedSlot(0);

        wild(level, "rattata", 6, new Vec3(1, 64, 4));
        wild(level, "bulbasaur", 9, new Vec3(-4, 64, 6));
        wild(level, "pikachu", 10, new Vec3(5, 64, 8));
        wild(level, "mewtwo", 70, new Vec3(-2, 64, 12)); // legendary: refused unless allowed in the settings

        // The stand-in has no entity sync: the client sees the server's level, so entity ids match as in the game
        client.level = level;
        // A separate client-side player under the same name, placed where the server player
        // stands.
        client.player = new LocalPlayer(level, "Player");
        client.player.setPos(player.position());
        client.setSingleplayerServer(server);
        client.setConnectionPlayer(player);
        return server;
    }

    /** Moves as "name type category", each with 40 power and 25 PP. */
    private static Pokemon pokemon(String species, int level, String heldItem, String... moves) {
        // Levels shape the stats that Pokemon.setLevel derives, e.g. charmander at 30 against wild
        // rattata at 6.
        Pokemon pokemon = PokemonSpecies.INSTANCE.getByName(species).create(level);
        if (heldItem != null) pokemon.setHeldItem(new ItemStack(new Item(heldItem)));
        for (int i = 0; i < moves.length; i++) {
            // Splits on single spaces, so "ember fire special" gives name ember, type fire,
            // category special; any category word other than "physical" becomes SPECIAL.
            String[] move = moves[i].split(" ");
            pokemon.getMoveSet().setMove(i, new Move(move[0], ElementalTypes.get(move[1]),
                    move[2].equals("physical") ? DamageCategories.PHYSICAL : DamageCategories.SPECIAL, 40, 25));
        }
        return pokemon;
    }

    private static void wild(ServerLevel level, String species, int lvl, Vec3 position) {
        // The Pokemon is built with no owner, which is what faceNearestWild's filter looks for.
        PokemonEntity entity = new PokemonEntity(level, pokemon(species, lvl, null, "tackle normal physical"));
        entity.setPos(position);
        level.addFreshEntity(entity);
        // Rattata at (1, 64, 4) prints as 4.1 blocks, since √(1² + 4²) ≈ 4.12.
        System.out.printf("[host] wild %s Lv.%d at %.1f blocks%n", species, lvl, position.distanceTo(SPAWN));
    }

    private static void run(LoaderHost loader, Minecraft client, MinecraftServer server, int seconds, Path frameFile) throws Exception {
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        // Sized once from the window; a later resize is not followed.
        BufferedImage frame = new BufferedImage(client.getWindow().getWidth(), client.getWindow().getHeight(), BufferedImage.TYPE_INT_RGB);
        // A fixed partial tick of 1, so screens draw as if each tick were complete.
        DeltaTracker delta = new DeltaTracker.DefaultValue(1f);
        long start = System.nanoTime();
        // With the default 30 seconds this loops over ticks 1 to 600.
        for (int tick = 1; tick <= seconds * TICKS_PER_SECOND; tick++) {
            // Aiming first means the ticks and the render below all use this tick's rotation.
            faceNearestWild(player, client.player);
            client.tick();
            loader.clientTick().accept(client);
            server.tickServer();
            loader.serverTick().accept(server);
            render(loader, client, frame, delta);
            // Every 20th tick overwrites the same file, so it always holds the latest frame.
            if (tick % TICKS_PER_SECOND == 0) {
                ImageIO.write(frame, "png", frameFile.toFile());
                System.out.println("[frame] " + frameFile);
            }
            // Each deadline is measured from the start rather than from the previous tick, so a
            // slow tick shortens later waits instead of pushing the whole run back. Tick 3 is due
            // 150 ms after start.
            long wait = start + tick * 1_000_000_000L / TICKS_PER_SECOND - System.nanoTime();
            // Nanoseconds are truncated to milliseconds, and a late tick (wait ≤ 0) runs at once.
            if (wait > 0) Thread.sleep(wait / 1_000_000);
        }
    }

    /** The player turns to the nearest wild Pokemon, as one playing would, so the reticle is in view. */
    private static void faceNearestWild(ServerPlayer player, LocalPlayer localPlayer) {
        Vec3 eye = player.getEyePosition(1f);
        // Only unowned Pokemon inside the inflated box are candidates, and the nearest by squared
        // distance wins; with none found, both rotations stay as they were.
        player.level().getEntitiesOfClass(PokemonEntity.class, player.getBoundingBox().inflate(REACH), wild -> wild.getOwnerUUID() == null)
                .stream().min(Comparator.comparingDouble(wild -> wild.distanceToSqr(player)))
                .ifPresent(target -> {
                    // Aims at the middle of the target's height, taken from the eye position.
                    Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0).subtract(eye);
                    // Yaw in Minecraft's convention, where 0 faces +z: a target straight along +x
                    // gives atan2(-1, 0) = -90°.
                    float yRot = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
                    // Pitch is positive when the target lies below the eye, i.e. the player looks
                    // down.
                    float xRot = (float) Math.toDegrees(Math.atan2(-to.y, Math.sqrt(to.x * to.x + to.z * to.z)));
                    // Both copies get the same angles, so the client's HUD and the server's
                    // targeting agree.
                    for (Player each : List.of(player, localPlayer)) {
                        each.setYRot(yRot);
                        each.setXRot(xRot);
                    }
                });
    }

    /** Sky and grass where the world would be, then the HUD through the loader's event, then the open screen. */
    private static void render(LoaderHost loader, Minecraft client, BufferedImage frame, DeltaTracker delta) {
        // A new GuiGraphics each tick, drawing over the same image.
        GuiGraphics graphics = new GuiGraphics(client, frame);
        // Top half sky, bottom half grass, cleared every tick before anything else is drawn.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight() / 2, 0xFF9DBEF5);
        graphics.fill(0, graphics.guiHeight() / 2, graphics.guiWidth(), graphics.guiHeight(), 0xFF5C8A3A);
        loader.renderHud().accept(graphics, delta);
        if (client.screen != null) {
            double[] x = new double[1], y = new double[1];
            // GLFW reports the cursor in window pixels; dividing by the GUI scale gives screen
            // coordinates, e.g. 400 at scale 2 becomes 200.
            GLFW.glfwGetCursorPos(client.getWindow().getWindow(), x, y);
            double scale = client.getWindow().getGuiScale();
            client.screen.render(graphics, (int) (x[0] / scale), (int) (y[0] / scale), delta.getGameTimeDeltaPartialTick(false));
        }
    }
}
