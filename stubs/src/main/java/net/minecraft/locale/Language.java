// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** en_us, read from every assets/<namespace>/lang/en_us.json on the class path (the first one wins for a key). */
public class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Loaded once, on first use, from the class path only; Minecraft swaps in its own
            // instance through Language.inject when the client loads languages.
            instance.load();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    private void load() {
        try {
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                for (String namespace : namespaces(root)) {
                    URL file = new URL(root + "/" + namespace + "/lang/en_us.json");
                    try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
                        // The first file read keeps a key, where in Minecraft an entry from a
                        // later resource pack replaces the earlier one.
                        entries.forEach(translations::putIfAbsent);
                    } catch (IOException noLangFile) {
                        // this namespace has no en_us.json
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
    }

    private static List<String> namespaces(URL assets) throws IOException, URISyntaxException {
        if (assets.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) assets.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(entry -> entry.getName().split("/"))
                        .filter(parts -> parts.length > 1 && parts[0].equals("assets"))
                        .map(parts -> parts[1]).distinct().toList();
            }
        }
        try (Stream<Path> dirs = Files.list(Path.of(assets.toURI()))) {
            return dirs.map(dir -> dir.getFileName().toString()).toList();
        }
    }
}
