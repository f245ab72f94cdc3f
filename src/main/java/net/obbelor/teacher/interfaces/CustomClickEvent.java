/*
 * Holds two click callback interfaces. Item listeners must implement both actionItemClick
 * overloads.
 */
package net.obbelor.teacher.interfaces;

/**
 * 
 * 自定义事件
 * 
 */
public class CustomClickEvent {
	
	public interface ClickListener{  
		 void actionClick(int id);  
	}

	public interface ItemClickListener {

		void actionItemClick(Object object,int id);

		void actionItemClick(Object object);
	}

}
