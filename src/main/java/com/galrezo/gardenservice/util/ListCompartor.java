/*
 * Sorts consultants by type, highest first: for types 1 and 2, compare returns 1, which places the
 * type-1 consultant after.
 */
package com.galrezo.gardenservice.util;

import com.galrezo.gardenservice.model.Consultant;

import java.util.Comparator;

public class ListCompartor implements Comparator<Consultant> {

	@Override
	public int compare(Consultant lhs, Consultant rhs) {
		byte type1 = lhs.getConsultantType();
		byte type2 = rhs.getConsultantType();

		return type1 < type2 ? 1 : type1 > type2 ? -1 : 0;
	}

}
