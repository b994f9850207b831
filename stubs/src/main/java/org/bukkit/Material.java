// Stand-in for the Bukkit API (stubs/, not the real server): the item and block types that the
// plugin's menus use and that a prepared history may name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // Menu items
    ARROW, BOOK, CLOCK, COMPASS, GRAY_STAINED_GLASS_PANE, IRON_PICKAXE, LIME_CONCRETE, MAP, PAPER,
    PLAYER_HEAD, RED_CONCRETE, SPYGLASS, WRITABLE_BOOK,
    GREEN_WOOL, YELLOW_WOOL, ORANGE_WOOL, RED_WOOL, WHITE_WOOL,
    // Blocks
    AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, GLASS, BRICKS, OBSIDIAN, BEDROCK,
    OAK_LOG, OAK_PLANKS, SPRUCE_PLANKS, OAK_LEAVES, CRAFTING_TABLE, BARRIER, TNT, FIRE,
    COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, EMERALD_ORE, ANCIENT_DEBRIS,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, NETHERITE_BLOCK, BEACON,
    CHEST, TRAPPED_CHEST, ENDER_CHEST, BARREL, SHULKER_BOX, RED_SHULKER_BOX, FURNACE, BLAST_FURNACE,
    SMOKER, HOPPER, DROPPER, DISPENSER, BREWING_STAND,
    OAK_DOOR, IRON_DOOR, OAK_TRAPDOOR, IRON_TRAPDOOR, OAK_BUTTON, STONE_BUTTON, LEVER,
    OAK_SIGN, OAK_WALL_SIGN, OAK_FENCE, OAK_FENCE_GATE, TORCH;

    /** The material of that name (any case, with or without "minecraft:"), or null. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
