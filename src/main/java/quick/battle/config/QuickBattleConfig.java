/*
 * Holds the mod's settings as one shared instance whose public fields Gson turns into
 * pretty-printed JSON. load resolves the file in the given directory and reads it into a new
 * instance. If the file is missing, unreadable or malformed, load falls back to defaults and
 * writes them out. save writes whatever get() returns to the path remembered by the last load, so
 * it does nothing until load has run. Several accessors clamp numbers, because JSON or direct
 * field access can set any value.
 */
package quick.battle.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import quick.battle.QuickBattleCommon;

public class QuickBattleConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "cobblemon_quick_battle.json";
    /**
     * Replaced wholesale by load; callers that kept an older reference still see the old values.
     */
    private static QuickBattleConfig INSTANCE;
    /**
     * Set only by load; save stays a no-op while this is null.
     */
    private static Path configPath;
    
    /**
     * Keys absent from the JSON keep these initial values, because Gson builds the object through
     * the no-arg constructor and then fills in only the keys present.
     */
    public boolean enableEVYield = true;
    public boolean enableXPGain = true;
    /**
     * Measured in game ticks: the default 40 gives 2.0 seconds through getCooldownSeconds.
     */
    public int cooldownTicks = 40;
    
    public boolean allowLegendary = false;
    public boolean allowMythical = false;
    public boolean allowUltraBeast = false;
    public boolean allowParadox = false;
    
    public boolean showOverlay = true;
    public boolean showReticle = true;
    public boolean showBattleMessages = true;
    public int  victorySoundVolume  = 15;
    public boolean disablePPUsage    = false;
    public boolean disableFaintingAtLowHP   = false;
    public boolean autoTargetMode = true;
    
    public int quickBattleKey = 71;
    public int controllerButton = 3;
    
    public int overlayPosition = 1;
    
    public double targetDistance = 32.0;

    public boolean isEVYieldEnabled() { return enableEVYield; }
    public void setEVYieldEnabled(boolean enabled) { this.enableEVYield = enabled; }
    
    public boolean isXPGainEnabled() { return enableXPGain; }
    public void setXPGainEnabled(boolean enabled) { this.enableXPGain = enabled; }
    
    public int getCooldownTicks() { return Math.max(0, cooldownTicks); }
    public void setCooldownTicks(int ticks) { this.cooldownTicks = Math.max(0, ticks); }
    /**
     * Divides the raw field by 20 ticks per second, for example 40 gives 2.0 and 30 gives 1.5.
     */
    public double getCooldownSeconds() { return cooldownTicks / 20.0; }
    
    public int getQuickBattleKey() { return quickBattleKey; }
    public void setQuickBattleKey(int key) { this.quickBattleKey = key; }
    
    public int getControllerButton() { return controllerButton; }
    public void setControllerButton(int button) { this.controllerButton = button; }
    
    public int getOverlayPosition() { return overlayPosition; }
    /**
     * Keeps the position within 0 to 3, so 7 is stored as 3 and -2 as 0.
     */
    public void setOverlayPosition(int position) { this.overlayPosition = Math.max(0, Math.min(3, position)); }

    /**
     * Creates a default instance if load has not yet set one; that instance is not written to disk
     * by this call.
     */
    public static QuickBattleConfig get() {
        if (INSTANCE == null) {
            INSTANCE = new QuickBattleConfig();
        }
        return INSTANCE;
    }

    public boolean isAllowLegendary() { return allowLegendary; }
    public void setAllowLegendary(boolean allow) { this.allowLegendary = allow; }
    
    public boolean isAllowMythical() { return allowMythical; }
    public void setAllowMythical(boolean allow) { this.allowMythical = allow; }
    
    public boolean isAllowUltraBeast() { return allowUltraBeast; }
    public void setAllowUltraBeast(boolean allow) { this.allowUltraBeast = allow; }
    
    public boolean isAllowParadox() { return allowParadox; }
    public void setAllowParadox(boolean allow) { this.allowParadox = allow; }
    
    public boolean isShowOverlay() { return showOverlay; }
    public void setShowOverlay(boolean show) { this.showOverlay = show; }
    
    public boolean isShowReticle() { return showReticle; }
    public void setShowReticle(boolean show) { this.showReticle = show; }

    public boolean isAutoTargetMode() { return autoTargetMode; }
    public void setAutoTargetMode(boolean auto) { this.autoTargetMode = auto; }

    public boolean isShowBattleMessages() { return showBattleMessages; }
    public void setShowBattleMessages(boolean show) { this.showBattleMessages = show; }

    /**
     * The field may hold anything from JSON, so reads are clamped to 0 to 100 as well as writes.
     */
    public int getVictorySoundVolumePercent() { return Math.max(0, Math.min(100, victorySoundVolume)); }
    public void setVictorySoundVolumePercent(int percent) { this.victorySoundVolume = Math.max(0, Math.min(100, percent)); }
    /**
     * Converts the clamped percent to a 0 to 1 gain: the default 15 gives 0.15f, and a stored 250
     * gives 1.0f.
     */
    public float getVictorySoundVolume() { return getVictorySoundVolumePercent() / 100.0f; }

    public boolean isDisablePPUsage() { return disablePPUsage; }
    public void setDisablePPUsage(boolean disable) { this.disablePPUsage = disable; }

    public boolean isDisableFaintingAtLowHP() { return disableFaintingAtLowHP; }
    public void setDisableFaintingAtLowHP(boolean disable) { this.disableFaintingAtLowHP = disable; }

    public static void load(Path configDir) {
        configPath = configDir.resolve(CONFIG_FILE);
        
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                INSTANCE = GSON.fromJson(json, QuickBattleConfig.class);
            } catch (IOException | JsonParseException e) {
                QuickBattleCommon.LOGGER.error("Failed to load config, using defaults", e);
                // On a read or parse failure the defaults replace the instance, and save then
                // overwrites the bad file with them.
                INSTANCE = new QuickBattleConfig();
                save();
            }
        } else {
            INSTANCE = new QuickBattleConfig();
            // On first run the defaults are written so a file exists to edit.
            save();
        }
    }

    public static void save() {
        if (configPath == null) return;
        
        try {
            // Creates the config directory if needed so the first write into a fresh directory
            // does not fail.
            Files.createDirectories(configPath.getParent());
            // Uses get() rather than the field so a null instance is replaced by defaults before
            // serializing.
            String json = GSON.toJson(get());
            Files.writeString(configPath, json);
            QuickBattleCommon.LOGGER.debug("Saved config");
        } catch (IOException e) {
            QuickBattleCommon.LOGGER.error("Failed to save config", e);
        }
    }
}
