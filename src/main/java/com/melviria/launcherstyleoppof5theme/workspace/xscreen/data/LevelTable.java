/*
 * Maps a level value to a bucket index by ascending thresholds.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

public class LevelTable {
    public static final int[] levelThresholds = {
            28, 35,
    };

    public static final int getMaxLevel() {
        return levelThresholds.length - 1;
    }

    /**
     * 10000 maps to 0. Otherwise the first threshold at or above level wins, and values above
     * every threshold get one past the last: 28 gives 0, 30 gives 1, 40 gives 2.
     */
    public static final int getLevelIndex(int level) {
        if (level == 10000) return 0;
        int idx = 0;
        int maxLevel = levelThresholds.length - 1;

        for (int i = 0; i <= maxLevel; i++) {
            if (level <= levelThresholds[i]) {
                idx = i;
                break;
            }
            if (i == maxLevel) {
                idx = maxLevel + 1;
                break;
            }
        }

        return idx;
    }
}
