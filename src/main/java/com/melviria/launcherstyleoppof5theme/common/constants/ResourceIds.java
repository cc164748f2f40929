/*
 * Holds three groups of integer ids as public arrays. The final keyword fixes each array reference
 * but not its elements.
 */
package com.melviria.launcherstyleoppof5theme.common.constants;

public final class ResourceIds {

    public static final int[] groupOneIds = {
        12, 49, 50, 51,
        52, 75, 76
    };

    public static final int[] groupTwoIds = {
        77, 78, 79, 80
    };

    public static final int[] groupThreeIds = {
        57, 0, 58, 59,
        72
    };

}
