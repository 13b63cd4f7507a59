package com.rallara;

public final class Manifest {
	public static final class permission {
		/**
		 * Custom permission name; its prefix is the app package com.rallara.
		 */
		public static final String JPUSH_MESSAGE = "com.rallara.permission.JPUSH_MESSAGE";
	}
}
