/* Stand-in for the Paper server API. */
package org.bukkit.block;

public interface Lidded {
    void open();
    void close();
    boolean isOpen();
}
