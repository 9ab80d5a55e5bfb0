/*
 * Declares the app's package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.daldavel.zombierunaway.up.freefull.google.global.android.common;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.daldavel.zombierunaway.up.freefull.google.global.android.common.permission.C2D_MESSAGE";
	}
}
