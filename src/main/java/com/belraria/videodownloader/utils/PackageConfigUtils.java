/*
 * Compares the build's flavor name with "package" plus a number, so each isPackageN method is true
 * only in the build whose flavor is exactly that name.
 */
package com.belraria.videodownloader.utils;

import com.belraria.videodownloader.BuildConfig;

/**
 * Tells which build flavor ("package1".."package9") this build is.
 */
public class PackageConfigUtils {

    /**
     * The match is exact and case-sensitive: num 3 builds "package3", so a flavor such as
     * "package30" or "Package3" gives false.
     */
    private static boolean isPackage(int num) {
        return ("package" + num).equals(BuildConfig.FLAVOR);
    }

    public static boolean isPackage1() {
        return isPackage(1);
    }

    public static boolean isPackage2() {
        return isPackage(2);
    }

    public static boolean isPackage3() {
        return isPackage(3);
    }

    public static boolean isPackage4() {
        return isPackage(4);
    }

    public static boolean isPackage5() {
        return isPackage(5);
    }

    public static boolean isPackage6() {
        return isPackage(6);
    }

    public static boolean isPackage7() {
        return isPackage(7);
    }

    public static boolean isPackage8() {
        return isPackage(8);
    }

    public static boolean isPackage9() {
        return isPackage(9);
    }
}
