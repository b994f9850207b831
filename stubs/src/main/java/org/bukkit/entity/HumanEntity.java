// Stand-in for the Bukkit API (stubs/, not the real server): an entity that can click in a menu.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
