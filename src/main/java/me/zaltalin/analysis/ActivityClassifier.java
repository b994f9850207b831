package me.zaltalin.analysis;

import java.util.Set;

import me.zaltalin.model.ActionType;

/**
 * Gives each CoreProtect row the ActionType that the analysis counts, from its block type and
 * action id (0 = removed, 1 = placed, 2 = interacted with).
 */
public class ActivityClassifier {

    /** Blocks that hold items; shulker boxes of every colour are matched by suffix. */
    private static final Set<String> CONTAINERS = Set.of(
            "CHEST", "TRAPPED_CHEST", "BARREL", "FURNACE", "BLAST_FURNACE", "SMOKER",
            "HOPPER", "DROPPER", "DISPENSER", "BREWING_STAND");

    public ActionType classify(String blockType, int action, String[] row) {
        String block = blockType == null ? "UNKNOWN" : blockType.toUpperCase();
        return switch (action) {
            // TNT placed or ignited counts as an explosion; TNT removed is a plain break.
            case 0 -> ActionType.BLOCK_BREAK;
            case 1 -> block.equals("TNT") ? ActionType.EXPLOSION : ActionType.BLOCK_PLACE;
            case 2 -> classifyInteraction(block);
            default -> ActionType.UNKNOWN;
        };
    }

    private ActionType classifyInteraction(String block) {
        if (block.equals("TNT")) return ActionType.EXPLOSION;
        if (CONTAINERS.contains(block) || block.endsWith("SHULKER_BOX")) return ActionType.CONTAINER;
        if (block.endsWith("_TRAPDOOR")) return ActionType.TRAPDOOR;
        if (block.endsWith("_DOOR")) return ActionType.DOOR;
        if (block.endsWith("_BUTTON")) return ActionType.BUTTON;
        if (block.equals("LEVER")) return ActionType.LEVER;
        if (block.endsWith("_SIGN")) return ActionType.SIGN;
        return ActionType.INTERACTION;
    }
}
