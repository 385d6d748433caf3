/*
 * Declares a package-private interface holding one constant boolean set to false.
 */
package com.baidu.location;

interface a_2 {
	public static final boolean a_26 = false;
}
