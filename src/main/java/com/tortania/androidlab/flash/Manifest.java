/*
 * Declares the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.tortania.androidlab.flash;

public final class Manifest { public final static class permission { public static final String C2D_MESSAGE="com.tortania.androidlab.flash.permission.C2D_MESSAGE"; } }
