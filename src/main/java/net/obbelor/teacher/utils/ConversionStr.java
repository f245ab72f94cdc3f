/*
 * Static helpers that turn values into display or request strings: a weekday name, comma-joined
 * and comma-split lists, and Gson JSON for two role lists.
 */
package net.obbelor.teacher.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.CookEntity;
import net.obbelor.teacher.entities.CourseRole;
import net.obbelor.teacher.entities.WriteRole;

public class ConversionStr {
	/**
	 * 得到周几
	 * 
	 * @param i
	 * @return
	 */
	public static String getWeek(int i) {
		String s = null;
		// Numbering runs from 1 for Sunday to 7 for Saturday, as in Calendar.DAY_OF_WEEK; any
		// other value, such as 0 or 8, also yields Saturday, and every result starts with two
		// spaces.
		if (i == 1) {
			s = "  星期日";
		} else if (i == 2) {
			s = "  星期一";
		} else if (i == 3) {
			s = "  星期二";
		} else if (i == 4) {
			s = "  星期三";
		} else if (i == 5) {
			s = "  星期四";
		} else if (i == 6) {
			s = "  星期五";
		} else {
			s = "  星期六";
		}
		return s;
	}
	/**
	 * 将字符串拼接
	 * @param imgs
	 * @return
	 */
	public static String getImgs(List<String> imgs) {
		String str = "";
		if (imgs != null && imgs.size() > 0) {
			for (int i = 0; i < imgs.size(); i++) {
				str += imgs.get(i) + ",";
			}
			// Drops the trailing comma, e.g. [a, b] builds "a,b," and returns "a,b"; a null or
			// empty list gives "".
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	/**
	 * 转换列表已list格式传过去 写实体模块
	 * @param writeEntity
	 * @return
	 */
	public static String convertListToJson(WriteRole writeEntity) {
		String jsonStr = "";
		if (writeEntity != null) {
			List<WriteRole> list = writeEntity.getRoles();
			// getRoles() must not return null; an empty list gives "" rather than "[]".
			if(list.size()>0)
			{
			Gson gson = new Gson();
			jsonStr = gson.toJson(writeEntity.getRoles());
			}
		}
		return jsonStr;
	}
	/**
	 * 转换列表已list格式传过去 家长课程
	 * @param courseRoleEntity
	 * @return
	 */
	public static String convertListToJson(CourseRole courseRoleEntity) {
		String jsonStr = "";
		if (courseRoleEntity != null) {
			List<CookEntity> list = courseRoleEntity.getParameterList();
			if(list.size()>0)
			{
			Gson gson = new Gson();
			jsonStr = gson.toJson(courseRoleEntity.getParameterList());
			}
		}
		return jsonStr;
	}
	/**
	 * 将逗号隔开的字符串分离成字符串
	 * @param str
	 * @return
	 */
	public static List<String> getStringList(String str){
		String[] strArr=null;
		List<String> strList=null;
		// str must not be null; split drops trailing empty parts and duplicates are skipped in
		// first-seen order, e.g. "a,b,a," gives [a, b].
		strArr=str.split(",");
		strList= new ArrayList<String>();
		for (int i = 0; i < strArr.length; i++) {
			if (!strList.contains(strArr[i])) {
				strList.add(strArr[i]);
			}
		}
		return strList;
	}
}
