// Static sprite, level and text data used by the game.
public final class GameTables {
    /**
     * There are 35 pairs of ints, the same count as enemyCounts, stageObjectTables and
     * stageObjectCounts. Some second values are -8, so code using them must allow negatives.
     */
    public static final int[][] playerStarts = new int[][] { { 0, 40 }, { 0, 88 }, { 0, 88 }, { 0, 24 }, { 0, 40 }, { 0, 24 }, { 0, 104 }, { 120, 104 }, { 152, 56 }, { 0, 120 }, { 0, 40 }, { 0, 8 }, { 0, 88 }, { 0, 40 }, { 0, 120 }, { 24, 120 }, { 0, 88 }, { 0, 40 }, { 0, 120 }, { 0, 24 }, { 0, -8 }, { 0, 56 }, { 0, -8 }, { 0, 40 }, { 0, 88 }, { 8, 24 }, { 32, -8 }, { 112, 120 }, { 152, 56 }, { 16, 24 }, { 104, 72 }, { 152, -8 }, { 120, 8 }, { 152, 120 }, { 152, 24 } };
    /**
     * Holds one entry per stage, and each entry is a list of int rows. Most rows have 18 values.
     * Every row whose eighth value is 4 carries a nineteenth value, between 3000 and 4000. Any
     * code that reads index 18 must therefore check the row length first. Stages with no enemy
     * hold the one-element placeholder row {0}, so no field past index 0 can be read from it.
     * Negative values appear at several positions, such as -64 in the first slot, -8 in the ninth,
     * and -30 or -28 in the seventeenth, so readers must not treat these values as unsigned.
     */
    public static final int[][][] enemyTables = new int[][][] {
        {{ 56, 98, 0, 92, 32, 27, 1, 3, 48, 144, 2, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 88, 104, 64, 136, 26, 8, 1, 6, 80, 152, 1, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 72, 97, 0, 0, 24, 32, 2, 1, 56, 72, 3, 60, 0, 40, 28, 8, -30, 72 }},
        {{ 32, 115, 64, 136, 26, 8, 1, 6, 32, 120, 1, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 80, 130, 64, 120, 30, 16, 2, 5, 0, 80, 1, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 112, 65, 64, 120, 30, 16, 1, 5, 112, 152, 1, 0, 0, 0, 0, 0, 0, 0 }, { 120, 123, 0, 120, 31, 21, 2, 4, 144, 144, 2, 118, 16, 65, 16, 15, -8, 0, 4000 }},
        {{ 0 }},
        {{ 0, 113, 0, 0, 24, 32, 1, 1, 0, 24, 3, 70, 0, 40, 28, 8, -28, 124 }},
        {{ 0, 80, 72, 32, 24, 32, 1, 2, 0, 24, 3, 0, 0, 0, 28, 8, -28, 160 }},
        {{ 152, 48, 24, 32, 24, 32, 2, 2, 104, 152, 3, 0, 0, 0, 28, 8, -28, 160 }},
        {{ 88, 136, 64, 136, 26, 8, 1, 6, 88, 152, 1, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 144, 107, 0, 120, 31, 21, 2, 4, 144, 144, 2, 118, 16, 65, 16, 15, -8, 0, 4000 }},
        {{ 216, 120, 0, 92, 32, 27, 2, 3, 72, 216, 2, 0, 0, 0, 0, 0, 0, 0 }},
        {{ -64, 120, 0, 92, 32, 27, 1, 3, -64, 152, 2, 0, 0, 0, 0, 0, 0, 0 }, { 142, 139, 0, 120, 31, 21, 2, 4, 142, 142, 2, 118, 16, 65, 16, 15, -8, 0, 4000 }},
        {{ 128, 128, 0, 0, 24, 32, 2, 1, 80, 128, 3, 60, 0, 40, 28, 8, -30, 176 }},
        {{ 136, 128, 72, 32, 24, 32, 2, 2, 96, 136, 3, 0, 0, 0, 28, 8, 16, 160 }, { 48, 59, 0, 143, 31, 21, 1, 4, 40, 40, 2, 80, 16, 65, 16, 15, 0, 176, 4000 }},
        {{ 0 }},
        {{ 144, 132, 0, 92, 32, 27, 2, 3, 48, 144, 2, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 152, 32, 64, 120, 30, 16, 2, 5, 72, 152, 1, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 88, 128, 0, 0, 24, 32, 2, 1, 56, 88, 3, 60, 0, 40, 28, 8, -30, 112 }, { 129, 107, 0, 120, 31, 21, 2, 4, 144, 144, 2, 118, 16, 65, 16, 15, -8, 0, 4000 }},
        {{ 0 }},
        {{ 0 }},
        {{ 80, 40, 64, 136, 26, 8, 2, 6, 32, 80, 1, 0, 0, 0, 0, 0, 0, 0 }, { 32, 91, 0, 143, 31, 21, 1, 4, 144, 144, 2, 118, 16, 65, 16, 15, 32, 176, 4000 }},
        {{ 120, 64, 64, 120, 30, 16, 1, 5, -8, 120, 1, 0, 0, 0, 0, 0, 0, 0 }, { 80, 107, 0, 143, 31, 21, 1, 4, 144, 144, 2, 118, 16, 65, 16, 15, 32, 176, 4000 }},
        {{ 112, 96, 64, 120, 30, 16, 2, 5, 64, 112, 1, 0, 0, 0, 0, 0, 0, 0 }, { 0, 24, 0, 92, 32, 27, 1, 3, 0, 152, 2, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 120, 40, 64, 136, 26, 8, 2, 6, 32, 136, 1, 0, 0, 0, 0, 0, 0, 0 }, { 120, 128, 72, 32, 24, 32, 2, 2, 88, 120, 3, 0, 0, 0, 28, 8, 16, 160 }},
        {{ 0, 140, 0, 143, 31, 21, 1, 4, 40, 40, 2, 80, 16, 65, 16, 15, 0, 176, 4000 }},
        {{ 80, 107, 0, 143, 31, 21, 1, 4, 40, 40, 2, 80, 16, 65, 16, 15, 0, 176, 3000 }},
        {{ 96, 16, 72, 32, 24, 32, 2, 2, 56, 96, 3, 0, 0, 0, 28, 8, 16, 160 }},
        {{ 128, 80, 0, 0, 24, 32, 2, 1, 96, 128, 3, 60, 0, 40, 28, 8, -30, 112 }},
        {{ 80, 16, 64, 136, 26, 8, 2, 6, 0, 80, 1, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 0 }},
        {{ 8, 140, 0, 143, 31, 21, 1, 4, 40, 40, 2, 80, 16, 65, 16, 15, 0, 176, 3500 }},
        {{ 100, 43, 0, 120, 31, 21, 2, 4, 40, 40, 2, 80, 16, 65, 16, 15, -8, 176, 3000 }},
    };
    /**
     * Each value is the number of real rows in the enemyTables entry at the same index, for
     * example 2 at index 5 and 1 at index 7. A count of 0 lines up with a {0} placeholder. Code
     * should loop up to this count and not to the array length. This is what keeps the placeholder
     * rows from being read as enemies. The array ends with a 0, and enemyTables has no entry at
     * that final index.
     */
    public static final byte[] enemyCounts = new byte[] { 1, 1, 1, 1, 1, 2, 0, 1, 1, 1, 1, 1, 1, 2, 1, 2, 0, 1, 1, 2, 0, 0, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 1, 1, 0 };
    /**
     * Holds one entry per stage, and each row has 17 ints. Stages without objects hold the
     * single-value placeholder {0}. The tenth value runs from 1 to 8 across the real rows. The
     * last value ranges from 0 up to 5000. One row has -16 in its eighth slot, so coordinates read
     * from these rows may be negative. Stage 31 has the most rows, four.
     */
    public static final int[][][] stageObjectTables = new int[][][] {
        {{ 0 }},
        {{ 0 }},
        {{ 0 }},
        {{ 0 }},
        {{ 0 }},
        {{ 0 }},
        {{ 64, 127, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 16, 280, 0, 56, 16, 24, 32, 88, 0, 3, 0, 0, 0, 0, 0, 0, 1500 }},
        {{ 80, 136, 0, 0, 28, 40, 96, 48, 0, 1, 86, 280, 56, 0, 18, 40, 2300 }},
        {{ 0 }},
        {{ 48, 96, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 0 }},
        {{ 78, 280, 0, 56, 16, 24, 28, 72, 0, 3, 0, 0, 0, 0, 0, 0, 1500 }, { 111, 280, 0, 56, 16, 24, 28, 72, 0, 3, 0, 0, 0, 0, 0, 0, 4500 }, { 143, 280, 0, 56, 16, 24, 28, 72, 0, 3, 0, 0, 0, 0, 0, 0, 1500 }},
        {{ 0 }},
        {{ 0 }},
        {{ 0 }},
        {{ 114, 136, 0, 0, 28, 40, 96, 48, 0, 1, 118, 280, 56, 0, 18, 40, 2000 }},
        {{ 56, 46, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 80, 47, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 140, 128, 108, 64, 20, 16, 128, 32, 0, 4, 128, 128, 86, 65, 11, 15, 3000 }},
        {{ 32, 47, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 5000 }, { 80, 80, 32, 80, 32, 32, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 16, 112, 128, 60, 32, 32, 16, 96, 0, 5, 0, 0, 0, 0, 0, 0, 100 }},
        {{ 0 }},
        {{ 48, 136, 0, 0, 28, 40, 96, 48, 0, 1, 52, 280, 56, 0, 18, 40, 2000 }},
        {{ 64, 112, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 0 }},
        {{ 0 }},
        {{ 32, 136, 0, 0, 28, 40, 96, 48, 0, 1, 36, 280, 56, 0, 18, 40, 2000 }},
        {{ 0 }},
        {{ 124, 112, 108, 64, 20, 16, 112, -16, 0, 4, 112, 112, 86, 65, 11, 15, 3000 }},
        {{ 124, 112, 108, 64, 20, 16, 192, 112, 0, 4, 112, 112, 86, 65, 11, 15, 3000 }, { 48, 96, 0, 80, 32, 32, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3000 }},
        {{ 50, 280, 0, 56, 16, 24, 16, 54, 0, 3, 0, 0, 0, 0, 0, 0, 1500 }, { 96, 280, 0, 56, 16, 24, 16, 54, 0, 3, 0, 0, 0, 0, 0, 0, 2500 }, { 32, 280, 160, 64, 16, 16, 96, 280, 0, 6, 0, 0, 0, 0, 0, 0, 2000 }, { 80, 280, 160, 64, 16, 16, 96, 280, 0, 6, 0, 0, 0, 0, 0, 0, 2000 }},
        {{ 32, 112, 160, 32, 16, 16, 32, 112, 0, 7, 0, 0, 0, 0, 0, 0, 0 }, { 32, 160, 160, 32, 16, 16, 32, 160, 1, 7, 0, 0, 0, 0, 0, 0, 0 }},
        {{ 110, 280, 0, 56, 16, 24, 96, 150, 0, 3, 0, 0, 0, 0, 0, 0, 1500 }},
        {{ 64, 152, 0, 113, 48, 3, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0 }},
    };
    /**
     * Each value gives how many rows of the stageObjectTables entry at the same index are real.
     * For example, index 12 holds 3 and matches its three rows, and index 31 holds 4. A count of 0
     * always pairs with a {0} placeholder. Loops should stop at this count so the placeholder is
     * never parsed as a 17-value row.
     */
    public static final byte[] stageObjectCounts = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 1, 0, 3, 0, 0, 0, 1, 1, 1, 1, 2, 1, 0, 1, 1, 0, 0, 1, 0, 1, 2, 4, 2, 1, 1 };
    /**
     * Groups text into four blocks, and each element is one display line that is already wrapped.
     * This means words can be split across two elements, as in the first two lines of block 0. The
     * text includes non-ASCII characters such as em dashes, a curly apostrophe, an ellipsis and a
     * full-width colon, so the font used to draw it must cover them. Block 3 contains an empty
     * string, which acts as a blank line between its two paragraphs.
     */
    public static final String[][] messageTexts = new String[][] { { "Aim: ", "Pass the organ", "ably, kill the", "monster bravely, ", "rescue pirate’ s ", "ship.", "Operation: ", "Upper-arrow key ", "or key 2——jump or", "climb upwards", "Left key or key ", "4—— go leftwards, ", "double-pressed to ", "run leftwards ", "Right key or key ", "6——go rightwards, ", "double-pressed to ", "run rightwards ", "Down key or key ", "8¬—— squat or climb", "downwards ", "Central key or key ", "5—— stand up or ", "squatting-attack or ", "open/close ", "Notice: ", "Confronted with ", "the cask, you can", "walk on it and ", "follow it to pass." }, { "From the middle ", "of 17th century ", "to the early of ", "18th century, ", "pirates frequently", "appeared in ", "Caribbean and ", "they created ", "brutal and bloody", "atmosphere to the", "normal marine ", "commerce. A young", "businessman, whose", "family was killed", "by pirates, ", "pretended to be a ", "sailor and searched", "for enemies in the", "voyage. Experiences", "of long-time voyage", "created his steady ", "and strong character, ", "but can not calm ", "down his hatred; ", "he began to regain", "his own dignity, ", "wealth and future. ", "Will he succeed?" }, { "In red sunset, ", "our young hero ", "was standing ", "along the mast ", "alone, threw all ", "the treasure into ", "the sea, just ", "like threw the ", "old memories away. ", "Sea wind was ", "kissing the face, ", "he forgot all the ", "pains and became ", "so clam…" }, { "Bluewave is a ", "professional ", "company which deals", "in mobile games and", "other mobile products, ", "you can find the ", "best and cheapest ", "games here which ", "can make your game ", "experience much more", "wonderful, each game", "is selected carefully", "by our professional ", "staffs in order to ", "make you satisfied. ", "If you have any ", "questions or ", "suggestions, please ", "login our website ", "www.bluewave.example ", "to find the answers ", "or email us at ", "support@bluewave.example,", "we will be always ", "there and waiting ", "for you!", "", "Produced by：", "Harborlight Studio ", "Co. ", "Exampletown", "www.harborlight.example" } };
    /**
     * Repeats block 0 of messageTexts from its eighth line ("Upper-arrow key ") to its end, 23
     * lines in all. That copy has no goal lines and no "Operation: " heading. An edit to the
     * controls text has to be made in both arrays, or the two screens will show different wording.
     */
    public static final String[] helpLines = new String[] { "Upper-arrow key ", "or key 2——jump or", "climb upwards", "Left key or key ", "4—— go leftwards, ", "double-pressed to ", "run leftwards ", "Right key or key ", "6——go rightwards, ", "double-pressed to ", "run rightwards ", "Down key or key ", "8¬—— squat or climb", "downwards ", "Central key or key ", "5—— stand up or ", "squatting-attack or ", "open/close ", "Notice: ", "Confronted with ", "the cask, you can", "walk on it and ", "follow it to pass." };
}
