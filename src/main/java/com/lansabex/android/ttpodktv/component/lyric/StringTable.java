/*
 * Holds eleven constant int arrays of negative values. Fields declared in an interface are
 * implicitly public, static and final, so each array reference is fixed, though its elements can
 * still be assigned. Some tables repeat others: tableTwo and tableEleven have the same values, as
 * do tableThree and tableFive, and tableFour matches the first sixteen values of tableOne.
 */
package com.lansabex.android.ttpodktv.component.lyric;

public interface StringTable {
	int[] tableOne = new int[] { -113, -107, -102, -104, -116, -125, -117,
			-54, -125, -126, -123, -123, -113, -60, -114, -126, -75, -75, -67,
			-69, -69 };

	int[] tableTwo = new int[] { -122, -123, -102, -50, -121, -122, -119,
			-119, -109, -56, -110, -123, -122 };

	int[] tableThree = new int[] { -109, -116, -102, -50, -121, -122, -119,
			-119, -109, -56, -110, -123, -122 };

	int[] tableFour = new int[] { -113, -107, -102, -104, -116, -125, -117,
			-54, -125, -126, -123, -123, -113, -60, -114, -126 };

	int[] tableFive = new int[] { -109, -116, -102, -50, -121, -122, -119,
			-119, -109, -56, -110, -123, -122 };

	int[] tableSix = new int[] { -104, -105, -49, -120, -121, -118, -118, -108,
			-55, -109, -122, -121, -71, -71, -63, -67, -65 };

	int[] tableSeven = new int[] { -118, -107, -103, -50, -121, -122, -119,
			-119, -109, -56, -110, -123, -122 };

	int[] tableEight = new int[] { -105, -118, -119, -116, -63, -53, -54, -127,
			-106, -122, -57, -128, -129, -126, -126, -116, -63, -117, -130,
			-129, -68 };

	int[] tableNine = new int[] { -98, -102, -121, -109, -120, -107, -53, -124,
			-125, -122, -122, -112, -59, -113, -125 };

	/**
	 * The trailing comma before the closing brace is allowed in a Java array initializer and adds
	 * no element.
	 */
	int[] tableTen = new int[] { -118, -48, -119, -120, -117, -117, -107, -54,
			-108, -121, -120, };

	int[] tableEleven = new int[] { -122, -123, -102, -50, -121, -122, -119,
			-119, -109, -56, -110, -123, -122 };

}
