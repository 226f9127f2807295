package stubs.router;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in, not a router's real configuration system: a small UCI-like store that the router stand-in keeps in
 * memory. Configs hold named sections of a type; a section holds options as JSON values. Changes are staged and
 * reach the saved configuration on commit; reads show the staged state, as uci does with pending changes.
 */
final class Uci {

    private final Map<String, Map<String, JsonObject>> saved = new LinkedHashMap<>();
    private Map<String, Map<String, JsonObject>> staged = new LinkedHashMap<>();
    private int anonymous;

    /** Adds a section directly to the saved configuration (the router's factory settings). */
    JsonObject define(String config, String section, String type) {
        JsonObject options = new JsonObject();
        options.addProperty(".type", type);
        saved.computeIfAbsent(config, k -> new LinkedHashMap<>()).put(section, options);
        staged = copy(saved);
        return options;
    }

    boolean hasConfig(String config) {
        return staged.containsKey(config);
    }

    /** The staged sections of a config, or null if there is no such config. */
    Map<String, JsonObject> sections(String config) {
        return staged.get(config);
    }

    /** The saved (committed) sections of a config. */
    Map<String, JsonObject> saved(String config) {
        return saved.getOrDefault(config, new LinkedHashMap<>());
    }

    JsonObject savedSection(String config, String section) {
        return saved(config).get(section);
    }

    JsonObject section(String config, String section) {
        Map<String, JsonObject> sections = staged.get(config);
        return sections == null ? null : sections.get(section);
    }

    /** The staged sections whose options equal every entry of match (and whose type is type, unless null). */
    Map<String, JsonObject> match(String config, String type, JsonObject match) {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        Map<String, JsonObject> sections = staged.get(config);
        if (sections == null) {
            return found;
        }
        for (Map.Entry<String, JsonObject> e : sections.entrySet()) {
            if (type != null && !type.equals(e.getValue().get(".type").getAsString())) {
                continue;
            }
            boolean all = true;
            if (match != null) {
                for (Map.Entry<String, JsonElement> m : match.entrySet()) {
                    JsonElement v = e.getValue().get(m.getKey());
                    all &= v != null && v.getAsString().equals(m.getValue().getAsString());
                }
            }
            if (all) {
                found.put(e.getKey(), e.getValue());
            }
        }
        return found;
    }

    static void set(JsonObject section, JsonObject values) {
        if (values != null) {
            for (Map.Entry<String, JsonElement> v : values.entrySet()) {
                section.add(v.getKey(), v.getValue());
            }
        }
    }

    /** A new anonymous section, named as uci names them. */
    String add(String config, String type, JsonObject values) {
        String name = String.format("cfg%02x%04x", ++anonymous, config.hashCode() & 0xffff);
        JsonObject options = new JsonObject();
        options.addProperty(".type", type);
        set(options, values);
        staged.computeIfAbsent(config, k -> new LinkedHashMap<>()).put(name, options);
        return name;
    }

    int delete(String config, String type, JsonObject match) {
        Map<String, JsonObject> doomed = match(config, type, match);
        Iterator<String> it = staged.get(config).keySet().iterator();
        while (it.hasNext()) {
            if (doomed.containsKey(it.next())) {
                it.remove();
            }
        }
        return doomed.size();
    }

    void commit(String config) {
        saved.put(config, copy(staged).get(config));
    }

    /** Drops the changes that were never committed (what a reboot does). */
    void revert() {
        staged = copy(saved);
    }

    /** The options of a section as uci shows them, without its type. */
    static JsonObject shown(JsonObject section) {
        JsonObject out = section.deepCopy();
        out.remove(".type");
        return out;
    }

    private static Map<String, Map<String, JsonObject>> copy(Map<String, Map<String, JsonObject>> from) {
        Map<String, Map<String, JsonObject>> to = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, JsonObject>> c : from.entrySet()) {
            Map<String, JsonObject> sections = new LinkedHashMap<>();
            for (Map.Entry<String, JsonObject> s : c.getValue().entrySet()) {
                sections.put(s.getKey(), s.getValue().deepCopy());
            }
            to.put(c.getKey(), sections);
        }
        return to;
    }
}
