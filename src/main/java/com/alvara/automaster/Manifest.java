/*
 * Declares the custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.alvara.automaster;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.alvara.automaster.permission.JPUSH_MESSAGE";
	}

}
