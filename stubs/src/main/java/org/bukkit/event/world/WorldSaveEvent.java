/* Stand-in for the Paper server API. */
package org.bukkit.event.world;

import org.bukkit.event.Event;

public class WorldSaveEvent extends Event {}
