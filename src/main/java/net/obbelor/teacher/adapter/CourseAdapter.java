/*
 * Lists course entries whose ct field is an epoch time in seconds. Each row shows the entry's date
 * with its weekday, its hour and minute, and its content. The content is highlighted in green when
 * the entry's weekday matches today's, which StringData computes from Calendar. Rows reuse a
 * ViewHolder built by setHolder.
 */
package net.obbelor.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.CookEntity;
import net.obbelor.teacher.entities.CourseEntity;
import net.obbelor.teacher.utils.ConversionStr;

public class CourseAdapter extends BaseAdapter{
	private Context context;
	private List<CourseEntity> courseList;
	LayoutInflater inflater;
	List<CookEntity> cookList =new ArrayList<CookEntity>();
	public CourseAdapter(Context context,List<CourseEntity> courseList){
		this.context=context;
		this.courseList=courseList;
	}
	
	public void updateListView(List<CourseEntity> courseList){
		this.courseList=courseList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressLint({ "DefaultLocale", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.course_pull_list_item, null);
			holder=setHolder(convertView);		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// A fresh Time in the device's current zone is created on every bind and then set from the
		// entry's timestamp.
		Time time = new Time(Time.getCurrentTimezone());
		time.normalize(false);
		// The seconds value is scaled to milliseconds for Time.set; a non-numeric ct throws
		// NumberFormatException during binding.
		long ct =(Long.parseLong(courseList.get(position).getCt()))*1000;
		time.set(ct);
		// month is zero-based, so 1 is added. weekDay counts Sunday as 0, so adding 1 gives the
		// same 1 = Sunday numbering that StringData reads from Calendar.DAY_OF_WEEK.
		String data=String.format("%02d-%02d-%02d %s",time.year,time.month+1,time.monthDay,ConversionStr.getWeek(time.weekDay+1));
		holder.send_time.setText(String.format("%02d:%02d",time.hour,time.minute));
		holder.data_text.setText(data);
		//今天是星期几，与课程的星期相同则高亮显示
		String current_weekday=StringData();
		String wkday=ConversionStr.getWeek(time.weekDay+1);
		// Only the weekday is compared, so an entry from any earlier week on the same weekday is
		// also highlighted; trimming removes the leading space that StringData adds.
		if(wkday.trim().equalsIgnoreCase(current_weekday.trim())){
			holder.content_text.setTextColor(0xff89b020);
		} else {
			holder.content_text.setTextColor(context.getResources().getColor(R.color.text_dark));
		}
		holder.content_text.setText(courseList.get(position).getContent());
		return convertView;
	}

		/**
		 * Maps Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) to a weekday character and
		 * returns it with a leading space, for example 2 becomes " 星期一".
		 */
		public static String StringData() {
			String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
			if ("1".equals(mWay)) {mWay = "日";}
			else if ("2".equals(mWay)) {mWay = "一";}
			else if ("3".equals(mWay)) {mWay = "二";}
			else if ("4".equals(mWay)) {mWay = "三";}
			else if ("5".equals(mWay)) {mWay = "四";}
			else if ("6".equals(mWay)) {mWay = "五";}
			else if ("7".equals(mWay)) {mWay = "六";}
			return " 星期" + mWay;
		}
	   /**
	    * setHolder fills only send_time, data_text and content_text; the other fields stay null.
	    */
	   class ViewHolder {
		    LinearLayout time_layput;
		    TextView time_text;
		    TextView send_time;
		    TextView data_text;
		    TextView name_textView;
		    TextView content_text;
	    }
	   
	   private ViewHolder setHolder(View convertView){
		  ViewHolder holder=new ViewHolder();
		  holder.send_time=(TextView) convertView.findViewById(R.id.send_time);
		  holder.data_text=(TextView) convertView.findViewById(R.id.data_text);
		  holder.content_text=(TextView) convertView.findViewById(R.id.content_text);
		  return holder;		   
	   }
}
