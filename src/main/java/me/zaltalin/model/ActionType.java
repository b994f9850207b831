/*
 * Enumerates the kinds of activity an ActivityRecord can be tagged with.
 */
package me.zaltalin.model;

public enum ActionType {
    BLOCK_BREAK,
    BLOCK_PLACE,
    CONTAINER,
    EXPLOSION,
    INTERACTION,
    DOOR,
    TRAPDOOR,
    BUTTON,
    LEVER,
    SIGN,
    ITEM_TRANSFER,
    UNKNOWN
}
