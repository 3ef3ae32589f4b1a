/**
 * Tile ids of each room's 11x11 board, read as table[level - 1][row][col]: 1-based ids into the
 * tile sheet, 0 for an empty cell. No room layout ships with the game, so every cell is empty.
 */
public final class ParseTable {
    public static final int[][][] table = new int[35][11][11];
}
