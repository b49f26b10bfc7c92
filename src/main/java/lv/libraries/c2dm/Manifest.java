/*
 * Holds a permission name constant under this package's prefix.
 */
package lv.libraries.c2dm;

/**
 * Resource container
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "lv.libraries.c2dm.permission.C2D_MESSAGE";
	}
}
