/*
 * Plain holder pairing two strings, cook and imgs, with a list of CookEntity objects. It has no
 * parsing or derived values, only direct getters and setters.
 */
package net.obbelor.teacher.entities;

import java.util.List;

public class CourseRole {
	
		private String cook;
		private String imgs;
		private List<CookEntity> parameterList;
		
		public String getImgs() {
			return imgs;
		}
		public void setImgs(String imgs) {
			this.imgs = imgs;
		}
		public String getCook() {
			return cook;
		}
		public void setCook(String cook) {
			this.cook = cook;
		}
		public List<CookEntity> getParameterList() {
			return parameterList;
		}
		public void setParameterList(List<CookEntity> parameterList) {
			this.parameterList = parameterList;
		}
		
		
		

}
