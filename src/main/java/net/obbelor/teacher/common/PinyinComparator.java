/*
 * Orders entries by sort letter with String.compareTo, except that "#" goes after every other
 * letter: "#" against "B" gives 1, "B" against "#" gives -1.
 */
package net.obbelor.teacher.common;

import java.util.Comparator;

import net.obbelor.teacher.entities.AddressBookEntity;

/**
 * 按首字母排序，"#" 排在最后。
 */
public class PinyinComparator implements Comparator<AddressBookEntity> {

	@Override
	public int compare(AddressBookEntity o1, AddressBookEntity o2) {
		if ("#".equals(o1.getSortLetters()) && !"#".equals(o2.getSortLetters())) {
			return 1;
		} else if (!"#".equals(o1.getSortLetters()) && "#".equals(o2.getSortLetters())) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
