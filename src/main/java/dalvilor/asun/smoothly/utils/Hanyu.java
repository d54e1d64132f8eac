/*
 * Converts the first character of a string to toneless Hanyu Pinyin using pinyin4j.
 */
package dalvilor.asun.smoothly.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Hanyu {

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public Hanyu() {
		// The format is set once here, so every call returns plain letters with no tone marks or
		// numbers.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** 一个汉字的拼音(不带声调), 非汉字返回null */
	public String getStringPinYin(String str) {
		try {
			// Only the first character is looked at, so str must be non-empty.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(str.charAt(0), format);
			// For characters with several readings, only the first reading is returned;
			// non-Chinese characters give null.
			return pinyin == null || pinyin.length == 0 ? null : pinyin[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
