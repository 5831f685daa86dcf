/*
 * Starts the mod the way Fabric or NeoForge would and returns four hooks that drive it afterwards.
 * The Fabric path runs the entry points listed in fabric.mod.json. The NeoForge path reads the mod
 * id from neoforge.mods.toml and scans every class packaged beside that file. It then constructs
 * the matching @Mod class and registers the client-side subscribers. The record's callbacks fire
 * that loader's end-of-tick and HUD events or build the settings screen, so load must finish
 * before any of them is used.
 */
package quick.battle.example;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The loader's part: loads the mod found on the class path, then fires the loader's tick and HUD events
 * and opens the mod's settings screen as the loader's mod list does.
 */
record LoaderHost(Consumer<Minecraft> clientTick, Consumer<MinecraftServer> serverTick,
                  BiConsumer<GuiGraphics, DeltaTracker> renderHud, Supplier<Screen> configScreen) {
    /**
     * Matches only a modId that directly follows a [[mods]] header, with nothing but whitespace
     * between them. For example, [[mods]] with modId = "cobblemon_quick_battle" on the next line
     * gives group 1 as cobblemon_quick_battle. A modId placed after another key in that table is
     * not matched.
     */
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"");

    static LoaderHost load(String loader, Path gameDir) throws Exception {
        return switch (loader) {
            case "fabric" -> fabric(gameDir);
            case "neoforge" -> neoForge(gameDir);
            default -> throw new IllegalArgumentException("Unknown loader " + loader + " (fabric or neoforge)");
        };
    }

    /** Fabric: the entry points that fabric.mod.json names, all "main" ones, then all "client" ones; Mod Menu keeps its API. */
    private static LoaderHost fabric(Path gameDir) throws Exception {
        // The game dir is set before any entry point runs, so initializers that read or write
        // settings find the config folder under it.
        FabricLoader.getInstance().setGameDir(gameDir);
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(resource("fabric.mod.json").openStream(), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Every main initializer runs before any client initializer, each in the order the JSON
        // array lists them.
        for (Object main : instances(entrypoints, "main")) ((ModInitializer) main).onInitialize();
        for (Object client : instances(entrypoints, "client")) ((ClientModInitializer) client).onInitializeClient();
        // Mod Menu entry points are only instantiated here; the first one is used later, when the
        // settings supplier is called.
        List<Object> modMenu = instances(entrypoints, "modmenu");
        // Each hook just calls Fabric's event invoker, so every callback registered during
        // initialization runs on each call; the screen gets a null parent.
        return new LoaderHost(client -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client),
                server -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server),
                (graphics, delta) -> HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta),
                () -> ((ModMenuApi) modMenu.get(0)).getModConfigScreenFactory().create(null));
    }

    /**
     * Instantiates each named class in array order through its public no-argument constructor, and
     * Class.forName also initializes it. An absent key gives an empty list; a missing class or
     * constructor throws.
     */
    private static List<Object> instances(JsonObject entrypoints, String key) throws ReflectiveOperationException {
        List<Object> instances = new ArrayList<>();
        if (!entrypoints.has(key)) return instances;
        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
            instances.add(Class.forName(entry.getAsString()).getConstructor().newInstance());
            System.out.println("[fabric] " + key + " entry point " + entry.getAsString());
        }
        return instances;
    }

    /**
     * NeoForge: the mod's container with its own bus, the @Mod class constructed while that container is active,
     * the @EventBusSubscriber classes of this side on the game bus, then the payload registration on the mod bus.
     */
    private static LoaderHost neoForge(Path gameDir) throws Exception {
        // The side is set to client before any mod class is constructed, and the subscriber filter
        // below compares against this value.
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.loadAbsolutePaths(gameDir);
        URI uri = resource("META-INF/neoforge.mods.toml").toURI();
        // A URI inside a jar can't become a Path directly, so a zip file system is opened on it; a
        // classes folder gives a plain file path.
        Path toml = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF/neoforge.mods.toml") : Path.of(uri);
        Matcher modId = MOD_ID.matcher(Files.readString(toml));
        if (!modId.find()) throw new IllegalStateException("No [[mods]] modId in " + uri);
        ModContainer container = new ModContainer(modId.group(1));
        // The toml's grandparent is the root of the jar or classes folder, so the scan covers
        // everything packaged with it.
        List<Class<?>> classes = classesUnder(toml.getParent().getParent());

        // The container is active only while @Mod classes are built, so ModLoadingContext.get()
        // calls in a constructor, such as registerExtensionPoint, attach to this mod's container.
        ModLoadingContext.get().setActiveContainer(container);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId.group(1))) {
                // The @Mod class needs a public constructor taking an IEventBus; it receives the
                // container's own mod bus, not the game bus.
                type.getConstructor(IEventBus.class).newInstance(container.getEventBus());
                System.out.println("[neoforge] constructed @Mod " + type.getName());
            }
        }
        ModLoadingContext.get().setActiveContainer(null);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Only subscribers whose declared sides include client are registered, and the class
            // itself goes on the game bus.
            if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                NeoForge.EVENT_BUS.register(type);
                System.out.println("[neoforge] @EventBusSubscriber " + type.getName());
            }
        }
        // Posted after construction, so payload listeners that the @Mod constructor added to the
        // mod bus receive it.
        container.getEventBus().post(new RegisterPayloadHandlersEvent());
        // Each tick or HUD call posts a fresh Post event on the game bus, and the Minecraft
        // argument of the client tick is unused. The settings supplier finds the container by mod
        // id and throws if no config screen factory was registered.
        return new LoaderHost(client -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()),
                server -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)),
                (graphics, delta) -> NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta)),
                () -> ModList.get().getModContainerById(modId.group(1))
                        .flatMap(mod -> mod.getCustomExtension(IConfigScreenFactory.class))
                        .orElseThrow().createScreen(container, null));
    }

    /** Every class of the mod's jar (or classes folder), loaded but not initialized. */
    private static List<Class<?>> classesUnder(Path root) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                if (name.endsWith(".class")) {
                    // A path such as quick/battle/QuickBattleCommon.class becomes
                    // quick.battle.QuickBattleCommon. The separator comes from the root's own file
                    // system, so both zip and folder paths convert. Passing false keeps static
                    // initializers from running during the scan while annotations stay readable.
                    classes.add(Class.forName(name.replace(".class", "").replace(root.getFileSystem().getSeparator(), "."), false, LoaderHost.class.getClassLoader()));
                }
            }
        }
        return classes;
    }

    private static URL resource(String name) {
        URL url = LoaderHost.class.getClassLoader().getResource(name);
        if (url == null) throw new IllegalStateException(name + " is not on the class path");
        return url;
    }
}
