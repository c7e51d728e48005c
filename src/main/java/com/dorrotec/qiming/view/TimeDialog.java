/*
 * Shows a dialog of four wheels (year, month, day, hour) for picking a birth time in either the
 * solar calendar (type 1) or the lunar calendar (type 2). The constructors store two index arrays
 * and the type, and initView fills the wheels from the array that matches the type. A radio switch
 * converts the current wheel positions into the other calendar, then initCheckDialog flips type
 * and rebuilds every wheel from those positions. When a year or month wheel stops scrolling, the
 * wheels that depend on it are rebuilt. Callers read the choice through getWheelDataArray, usually
 * from the OK button listener.
 */
package com.dorrotec.qiming.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RadioGroup;

import com.dorrotec.qiming.Config;
import com.dorrotec.qiming.Lunar;
import com.dorrotec.qiming.R;
import com.dorrotec.qiming.Solar;
import com.dorrotec.qiming.util.LunarCalendar;
import com.dorrotec.qiming.util.LunarSolarConverter;
import com.dorrotec.qiming.util.TagUtil;
import com.dorrotec.qiming.wheel.AbstractWheel;
import com.dorrotec.qiming.wheel.ArrayWheelAdapter;
import com.dorrotec.qiming.wheel.OnWheelChangedListener;
import com.dorrotec.qiming.wheel.OnWheelScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 生辰Dialog 
 */
public class TimeDialog extends Dialog{
	/**
	 * Indexed by lunar month minus one in getLunarTimes and by a day's units digit in
	 * getChinaDayString.
	 */
	static final String[] chineseNumber = new String[] { "一", "二", "三", "四", "五",
		"六", "七", "八", "九", "十", "十一", "十二" };
	
	public AbstractWheel wheel1,wheel2,wheel3,wheel4;
	private Activity context;
	//阳历
	private int type = 1; 
	/**
	 * Both arrays hold wheel positions, not dates: {year position, month position, zero-based day
	 * position, hour position}. Year position plus 1900 is treated as the year.
	 */
	private int[] time; 
	private int[] lunar;
	
	public TimeDialog(Activity cxt,int themeResId,int[]time,int[] lunar,String type){
		super(cxt,R.style.CusDialog);
		context = cxt;
		this.time = time;
		this.lunar = lunar;
		// Integer.parseInt throws NumberFormatException if type is not a numeric string.
		this.type = Integer.parseInt(type);
		initView();
	}

	public TimeDialog(Activity cxt,int[]time,int[] lunar,String type){
		super(cxt,R.style.CusDialog);
		context = cxt;
		this.time = time;
		this.lunar = lunar;
		this.type = Integer.parseInt(type);
		initView();
	}
	
	
	private void initView(){
		setContentView(R.layout.dialog_time);
		setCanceledOnTouchOutside(false);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		if (type == 1) {
			initWheel(R.id.w_1,time);//年
			initWheel(R.id.w_2,time);//月
			initWheel(R.id.w_3,time);//日
			initWheel(R.id.w_4,time);//时
			radioGroup.check(R.id.radio2);
		}else{
			initWheel(R.id.w_1,lunar);//年
			initWheel(R.id.w_2,lunar);//月
			initWheel(R.id.w_3,lunar);//日
			initWheel(R.id.w_4,lunar);//时
			radioGroup.check(R.id.radio1);
		}
	    // The listener is attached after check(), so selecting the starting radio button does not
	    // trigger a conversion.
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
	            public void onCheckedChanged(RadioGroup group, int checkedId) { 
	                switch (checkedId) {  
	                case R.id.radio1:  // type 2
	                	initCheckDialog(getLunarTimes());
	                    break;  
	                case R.id.radio2:  // type 1
	                	initCheckDialog(getSolarTimes());
	                    break;  
	                }
				}  
	    });
		
	}

	/**
	 * 初始化滚轮
	 * @param id
	 * @param time
	 */
	private void initWheel(int id,int[] time){
		
		// Order matters: w_3 reads the current items of wheel1 and wheel2, so those must be built
		// first.
		switch (id) {
		case R.id.w_1: //年
			wheel1 = getWheel(id);
			wheel1.setVisibleItems(5);
			String[] years = Config.getYears();
			wheel1.setViewAdapter(new ArrayWheelAdapter<String>(context, years));
			wheel1.setCurrentItem(time[0]);
			wheel1.addChangingListener(changedListener);
			wheel1.addScrollingListener(scrolledListener);
			wheel1.setCyclic(true);
			wheel1.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_2: //月
			wheel2 = getWheel(id);
			wheel2.setVisibleItems(5);
			// Lunar month labels come per year, because lunarToSolar expects a leap month in the
			// list marked with 闰.
			String[] months = type == 1 ? Config.getMonths() : Config.getLunarMonthsForYear(time[0]+1900);
			wheel2.setViewAdapter(new ArrayWheelAdapter<String>(context, months));
			wheel2.setCurrentItem(time[1]);
			wheel2.addChangingListener(changedListener);
			wheel2.addScrollingListener(scrolledListener);
			wheel2.setCyclic(true);
			wheel2.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_3: //日
			wheel3 = getWheel(id);
			
			String[] strdays;
			if (type == 1) {
				// The day list is sized from the wheels' current items, not from the array. For
				// example, year item 100 (2000) and month item 1 (February) give 29 days.
				int month = wheel2.getCurrentItem()+1;
				int year = wheel1.getCurrentItem()+1900;
				int dayCount = getMonthDays(year, month);
				strdays = getDaysArray(dayCount);
			}else{
				int month = wheel2.getCurrentItem()+1;
				int year = wheel1.getCurrentItem()+1900;
				// Any count other than 29 falls back to the 30-day list.
				int dayCount = LunarCalendar.daysInLunarMonth(year, month);
				if (dayCount == 29) {
					strdays = Config.getLunar29Day();//29
				} else if (dayCount == 30) {
					strdays = Config.getLunarDay(); //30
				} else {
					strdays = Config.getLunarDay(); //30
				}
			}	
			wheel3.setViewAdapter(new ArrayWheelAdapter<String>(context, strdays));
			wheel3.setCurrentItem(time[2]);
			wheel3.setVisibleItems(5);
			wheel3.addChangingListener(changedListener);
			wheel3.addScrollingListener(scrolledListener);
			wheel3.setCyclic(true);
			wheel3.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case R.id.w_4: //时
			wheel4 = getWheel(id);
			String[] hours = Config.getHours();
			wheel4.setViewAdapter(new ArrayWheelAdapter<String>(context, hours));
			wheel4.setCurrentItem(time[3]);
			wheel4.setVisibleItems(5);
			wheel4.addChangingListener(changedListener);
			wheel4.addScrollingListener(scrolledListener);
			wheel4.setCyclic(true);
			wheel4.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		}
	}
	
	
	
	private AbstractWheel getWheel(int id) {
		return (AbstractWheel) findViewById(id);
	}
	
	//判断wheel是否正在滚动
	private boolean wheelScrolled = false;
	
	//滚动Listener
	private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(AbstractWheel wheel) {
            wheelScrolled = true;
        }
        // Rebuilds the wheels that depend on the one that stopped and resets their position to 0.
        // A lunar year change replaces the month list; any month change, or a solar year change,
        // resizes the day list.
        public void onScrollingFinished(AbstractWheel wheel) {
            wheelScrolled = false;
            if (wheel.getId() == R.id.w_1 && type == 2) { //阴历年
				TagUtil.TagDebug("阴历年 scolling");
				int year = wheel.getCurrentItem() + 1900;
					String[] months = Config.getLunarMonthsForYear(year);
					wheel2.setViewAdapter(new ArrayWheelAdapter<String>(context, months));
					wheel2.setCurrentItem(0);
				
            } else if (wheel.getId() == R.id.w_2 && type == 2) { 				//阴历月
				int year = wheel1.getCurrentItem() + 1900;
					int dayCount = LunarCalendar.daysInLunarMonth(year, wheel2.getCurrentItem()+1);
					String[] days;
					if (dayCount == 29) {
						days = Config.getLunar29Day(); //29
					} else if (dayCount == 30) {
						days = Config.getLunarDay(); //30
					} else {
						days = Config.getLunarDay(); //30
					}
					wheel3.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
					wheel3.setCurrentItem(0);
			} else if (wheel.getId() == R.id.w_2 && type == 1) { //阳历月
            	TagUtil.TagDebug("阳历月 scolling");
					int month = wheel2.getCurrentItem()+1;
					int year = wheel1.getCurrentItem()+1900;
					int dayCount = getMonthDays(year, month);
					String[] days = getDaysArray(dayCount);
					wheel3.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
					wheel3.setCurrentItem(0);
			} else if (wheel.getId() == R.id.w_1 && type == 1){ //阳历年
					int month = wheel2.getCurrentItem()+1;
					int year = wheel1.getCurrentItem()+1900;
					int dayCount = getMonthDays(year, month);
					String[] days = getDaysArray(dayCount);
					wheel3.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
					wheel3.setCurrentItem(0);
			}
        }
    };
    
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				
			}

		}
	};
	
	
	/**
	 * The fifth element is the current type, so the caller knows which calendar the four positions
	 * belong to.
	 */
	public int[] getWheelDataArray(){
		return new int[]{wheel1.getCurrentItem(),wheel2.getCurrentItem(),wheel3.getCurrentItem(),
				wheel4.getCurrentItem(),type};
	}
	
	public void setOnBtnClickListener(android.view.View.OnClickListener listener){
		View button = findViewById(R.id.ok_btn);
		button.setOnClickListener(listener);
	}
	
	/**	阴阳历转换，在 type 1（阳历）与 2（阴历）之间切换并按新索引重建滚轮
	 *  @param times 新的滚轮索引
	 */
	private void initCheckDialog(int[] times) {
		// type must flip before initWheel, because initWheel chooses its month and day lists by
		// type.
		if (type == 1) {
			type = 2;
		}else{
			type = 1;
		}
		initWheel(R.id.w_1,times);
		initWheel(R.id.w_2,times);
		initWheel(R.id.w_3,times);
		initWheel(R.id.w_4,times);
	}
	
     /**	
      * @return 阳历对应的索引	
      */
	private int[] getSolarTimes(){//type 1
		// If parsing fails, the result stays an empty array.
		int[] result = new int[]{};
		String[] syears = Config.getYears();
		String[] lunarDays = Config.getLunarDay();
		
		int indexs[] = getWheelDataArray();
		
		// Reads the wheels as lunar positions, builds a solar date string, and parses it back so
		// Calendar can split it into fields. Calendar.MONTH is already zero-based and the day is
		// shifted down by one. For example, 1990-03-05 gives {90, 2, 4, hour}.
		String[] lunarMonthsForYear = Config.getLunarMonthsForYear(indexs[0]+1900);
		String time = lunarToSolar(syears[indexs[0]], lunarMonthsForYear[indexs[1]],lunarDays[indexs[2]]);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date date = myFmt.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR)-1900;
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH)-1;
			
			result = new int[]{year,month,day,indexs[3]};
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	

	
	/**
	 * 转公历
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private String lunarToSolar(String year,String month,String day) {
		// The year comes from the label with 年 stripped. The day becomes its 1-based position in
		// the lunar day list. The leap flag comes from 闰, and the month number from
		// Config.getIndexMonth.
		int y = Integer.parseInt(year.replaceAll("年", ""));
		String[] days = Config.getLunarDay();
		int d = 0;
		for (int i = 0; i < days.length; i++) {
			if (days[i].equals(day)) {
				d = i+1;
			}
		}
		boolean isleap = false;
		if (month.contains("闰")) {
			isleap = true;
		}
		int m = Config.getIndexMonth(month);
		int[] solarDate = LunarCalendar.lunarToSolar(y, m, d, isleap);
		// The numbers are not zero-padded (e.g. 1990年3月5日). The yyyy年MM月dd日 pattern still parses
		// them, because each number is separated by a character.
		String time = solarDate[0]+"年"+solarDate[1]+"月"+solarDate[2]+"日";
		return time;
	}
	
	

	
	
	/**
	 * @return 阴历对应的索引
	 */
	private int[] getLunarTimes(){//type 2
		int[] result = new int[]{};
		String[] syears = Config.getYears();
		String[] solarMonths = Config.getMonths();
		String[] solarDays = Config.get31Days();
		int indexs[] = getWheelDataArray();
		// The solar labels are concatenated and parsed with the same pattern, so they must carry
		// the 年, 月 and 日 suffixes.
		String time = syears[indexs[0]]+solarMonths[indexs[1]]+solarDays[indexs[2]];
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date date = myFmt.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			Solar solar = new Solar();  
	        solar.solarDay = calendar.get(Calendar.DAY_OF_MONTH);  
	        solar.solarMonth = calendar.get(Calendar.MONTH) + 1;  
	        solar.solarYear = calendar.get(Calendar.YEAR);  
	        // The result is rebuilt as labels (optional 闰 plus a Chinese month number, and a
	        // Chinese day string), then matched against the Config lists to recover wheel
	        // positions.
	        Lunar lunar = LunarSolarConverter.SolarToLunar(solar);  
	        
	        String[] outTimes = new String[] {
	        		lunar.lunarYear + "年" ,
	        		(lunar.isleap?"闰":"") + chineseNumber[lunar.lunarMonth - 1] + "月" ,
	        		getChinaDayString(lunar.lunarDay)
	        };
	        
	        TagUtil.TagDebug(outTimes[0]+outTimes[1]+outTimes[2]);
	        
	        // Recovers the numeric year by dropping the trailing 年.
	        int year = Integer.parseInt(outTimes[0].subSequence(0, outTimes[0].length()-1).toString());
	        year -= 1900;
	        
	        String[] months = Config.getLunarMonthsForYear(year+1900);
	        
	        String[] days = Config.getLunarDay();
	        int monthIndex = 0;
        
	        // The last matching label wins. If no label matches, the position stays 0.
	        for (int i = 0; i < months.length; i++) {
				if (months[i].equals(outTimes[1])) {
					monthIndex = i;
				}
			}
	        
	        int dayIndex = 0;
	        for (int i = 0; i < days.length; i++) {
				if (days[i].equals(outTimes[2])) {
					dayIndex = i;
				}
			}
	        
			result = new int[]{year,monthIndex,dayIndex,indexs[3]};
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	//根据月获取天
	private int getMonthDays(int year,int month){
		// Gregorian leap rule: 2000 gives 29, 1900 gives 28, and 2024 gives 29.
		switch (month) {
		case 1:case 3:case 5: case 7:case 8:case 10:case 12:
			return 31;
		case 2:
			if((year % 4 ==0 && year%100 != 0) || year % 400 == 0)
				return 29;
			else 
				return 28;
		default:
			return 30;
		}
	}
	
	/**
	 * Any count other than 28 to 31 falls back to the 30-day list.
	 */
	private String[] getDaysArray(int dayCount){
		if (dayCount == 31) {
			return Config.get31Days();
		} else if (dayCount == 28) {
			return Config.get28Days();
		} else if (dayCount == 29) {
			return Config.get29Days();
		} else if (dayCount == 30) {
			return Config.get30Days();
		} 
		return Config.get30Days();
	}
	
    /**
     * Picks a tens prefix by day/10 and a units word by day%10. For example, 1 gives 初一, 15 gives
     * 十五, 21 gives 廿一, and 30 gives 三十 (the prefix 三 plus chineseNumber[9]). Days 10 and 20 are
     * special-cased, and days above 30 return an empty string.
     */
    public static String getChinaDayString(int day) {  
        String chineseTen[] = { "初", "十", "廿", "三" };  
        int n = day % 10 == 0 ? 9 : day % 10 - 1;  
        if (day > 30)  
            return "";  
        if (day == 10)  
            return "初十";  
        if (day == 20)  
            return "二十";  
        return chineseTen[day / 10] + chineseNumber[n];  
    }
	
}
