/*
 * Contract for model objects that carry a key of a generic type.
 */
package cn.com.garmetra.lib.db;

public interface Keyed<KEY> {
    KEY getKey();

    void setKey(KEY key);
}
