/* Stand-in for the Paper server API. */
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK }
