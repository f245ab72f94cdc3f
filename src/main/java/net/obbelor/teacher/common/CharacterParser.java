/*
 * One shared instance holds a pinyin4j format set to lowercase without tone marks. getSelling
 * joins the first spelling of each char with no separator, so 张三 becomes zhangsan.
 */
package net.obbelor.teacher.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音：每个汉字取其第一个读音，其它字符原样保留。
 */
public class CharacterParser {
	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chinese) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] spellings = null;
			try {
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			buffer.append(spellings == null || spellings.length == 0 ? String.valueOf(c) : spellings[0]);
		}
		return buffer.toString();
	}
}
