package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads the stand-ins' data file, stubs.properties, from the classpath; a test may set its own values.
 */
public final class StubData {
    private static Properties data;

    private static synchronized Properties data() {
        if (data == null) {
            data = new Properties();
            try (InputStream in = StubData.class.getClassLoader().getResourceAsStream("stubs.properties")) {
                if (in != null) {
                    data.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("stubs.properties can't be read", e);
            }
        }
        return data;
    }

    public static String get(String key) {
        return data().getProperty(key);
    }

    public static void set(String key, String value) {
        if (value == null) {
            data().remove(key);
        } else {
            data().setProperty(key, value);
        }
    }

    /** The entries whose key starts with prefix, keyed by the rest of the key. */
    public static Map<String, String> withPrefix(String prefix) {
        Map<String, String> out = new TreeMap<>();
        for (String key : data().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                out.put(key.substring(prefix.length()), data().getProperty(key));
            }
        }
        return out;
    }
}
