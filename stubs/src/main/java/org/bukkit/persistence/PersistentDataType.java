/* Stand-in for the Paper server API. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PersistentDataType<>() {};
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {};
}
