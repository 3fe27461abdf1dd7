package vspi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native log module's config table (its library "pilog" is an empty stand-in):
 * typed values and sub-tables by name.
 */
public class ITable {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public static ITable create() {
        return new ITable();
    }

    public void setI32(String key, int value) {
        values.put(key, value);
    }

    public void setI64(String key, long value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setTable(String key, ITable table) {
        values.put(key, table);
    }

    int getI32(String key, int def) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    ITable getTable(String key) {
        Object value = values.get(key);
        return value instanceof ITable ? (ITable) value : null;
    }
}
