/*
 * Shows a repayment calendar: a month picker marks the days that have repayments, a list below
 * shows the repayments of a tapped day, and a list footer sums the month in view. onCreate sets up
 * the views and starts LoadCalendarThread, which fetches a CalenderBean off the main thread,
 * stores it in calenderBean and posts a message to handler. On success the handler sets the
 * picker's date range and selected days, registers the scroll listener that fills the footer
 * totals, and indexes the days by date for the tap listener. detailsData is the one list the
 * adapter renders; the listeners clear and refill it, then notify the adapter.
 */
package com.calmerio.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.CalenderBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.view.calendar.CalendarPickerView;
import com.calmerio.view.calendar.DefaultDayViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarActivity2 extends BaseActivity{

    private static final String TAG = CalendarActivity2.class.getSimpleName();
    private CalendarPickerView calendar;//日历
    private ListView lv_calendar_data;// 日历listview
    private TextView tv_calendar_date;// 当前日期
    private TextView tv_calendar_proname;//产品名称
    private TextView tv_calendar_totalmoney; //总金额

    private TextView tv_getnum,tv_getmoney,tv_nogetnum,tv_nogetmoney;//回款日历中的listview尾部的展示文字


    private CalendarAdapter adapter;
    /**
     * Month entries of the last reply, set by initJson; each holds a year, a month and its days.
     */
    private List<CalenderBean.Calender> calender;
    /**
     * The single list instance the adapter renders; the code only clears and refills it in place,
     * so the adapter keeps seeing the current rows.
     */
    private List<CalenderBean.Details> detailsData = new ArrayList<CalenderBean.Details>();
    /**
     * Details of each day keyed by the zero-padded yyyy年MM月dd日 text, the same form the tap
     * listener formats from a Date, so lookups match; a repeated day replaces the earlier entry.
     */
    private HashMap<String, List<CalenderBean.Details>> details;
    private List<String> mDate;
    /**
     * Written by LoadCalendarThread before it posts its message and read by the handler once that
     * message arrives.
     */
    private CalenderBean calenderBean;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. What 2 means success; any other value is the server state passed through.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // The calendar is built once the reply is in: initDate and init read the cache
                // that getcalender has just saved, and initJson sets the day listener last.
                initDate();
                init();
                initJson(calenderBean);
            }else {
                Toast.makeText(CalendarActivity2.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }

        };
    };


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        this.setTitleText("回款日历");
        findview();
        request();


    }

    private void findview(){
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        lv_calendar_data = (ListView)findViewById(R.id.lv_calendar);

        // The footer holds the month totals; it is added before setAdapter, which older ListView
        // versions require for footers.
        View view = LayoutInflater.from(this).inflate(R.layout.item_calendar_bottom, null, false);
        tv_getmoney = (TextView) view.findViewById(R.id.tv_calendar_bottom_getmoney);
        tv_getnum = (TextView) view.findViewById(R.id.tv_calendar_bottom_getnum);
        tv_nogetmoney = (TextView) view.findViewById(R.id.tv_calendar_bottom_nogetmoney);
        tv_nogetnum = (TextView) view.findViewById(R.id.tv_calendar_bottom_nogetnum);
        lv_calendar_data.addFooterView(view);
        // The adapter is given detailsData itself, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        adapter = new CalendarAdapter(detailsData,CalendarActivity2.this);
        lv_calendar_data.setAdapter(adapter);
    }

    private void init(){
        calendar.setOnGetScrollDate(new CalendarPickerView.OnGetScrollDate(){
            @Override
            public void getDate(String date) {
                // Expects the two-digit month at characters 5-6 and drops its leading zero so the
                // text matches year+年+month+月 built from the bean's int fields, e.g. 2024年03月
                // becomes 2024年3月.
                if(Integer.parseInt(date.substring(5,7)) < 10){
                    date = date.substring(0,5)+date.substring(6,date.length());
                }
                CalenderBean calendarBean = GsbApplication.getcalenderData();
                // Each non-matching entry writes zero totals; a later match overwrites them and
                // returns early, so the detail list keeps its rows. With no match, or an empty
                // data list that leaves the footer untouched, the list is emptied below.
                for(int i = 0;i<calendarBean.data.size();i++) {
                    if ((date).equals(String.valueOf(calendarBean.data.get(i).year) + "年" + String.valueOf(calendarBean.data.get(i).month) + "月")) {
                        // substring(5) is the month part, so a match gives e.g. 3月待回款2笔.
                        tv_nogetnum.setText(date.substring(5)+"待回款"+calendarBean.data.get(i).rel.wait_nums+"笔");
                        tv_getnum.setText(date.substring(5)+"已回款"+calendarBean.data.get(i).rel.rec_nums+"笔");
                        tv_nogetmoney.setText(calendarBean.data.get(i).rel.wait_amt+"元");
                        tv_getmoney.setText(calendarBean.data.get(i).rel.rec_amt+"元");
                        return;
                    }else{
                        tv_nogetnum.setText(date.substring(5)+"待回款0笔");
                        tv_getnum.setText(date.substring(5)+"已回款0笔");
                        tv_nogetmoney.setText("0.00"+"元");
                        tv_getmoney.setText("0.00"+"元");
                    }
                }
                detailsData.clear();
                adapter.notifyDataSetChanged();
            }

        });

    }

    private void initJson(CalenderBean bean) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        calender = bean.data;
        mDate = new ArrayList<String>();
        details = new HashMap<String, List<CalenderBean.Details>>();
        List<CalenderBean.Details> mDetails;
        String date;

        // One try wraps all the loops, so a day that fails to parse skips every later day and
        // month, while the listener below is still registered.
        try {
            for (int i = 0; i < calender.size(); i++) {
                if (calender.get(i).day.size() > 0) {
                    for (int j = 0; j < calender.get(i).day.size(); j++) {
                        // Built without padding, e.g. 2024年3月5日; parse then format turns it into
                        // the key 2024年03月05日, while the unpadded text is stored as each row's
                        // shown date.
                        date = calender.get(i).year+"年"+calender.get(i).month+"月"+calender.get(i).day.get(j).date_day+"日";
                        mDate.add(dateFormat.format(dateFormat.parse(date)));
                        mDetails = calender.get(i).day.get(j).details;
                       //加入时间
                        for(int k = 0;k<mDetails.size();k++){
                            mDetails.get(k).day=date;
                        }
                        details.put(dateFormat.format(dateFormat.parse(date)), mDetails);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat formatter= new SimpleDateFormat("yyyy年MM月dd日");
                Toast.makeText(CalendarActivity2.this, formatter.format(date), Toast.LENGTH_SHORT).show();
                // Days with no entry leave the list as it was instead of emptying it.
                if (details.get(formatter.format(date)) != null) {
                    detailsData.clear();
                    detailsData.addAll(details.get(formatter.format(date))); // 获得选中天的数据
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }



    private void initDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date firstDay=new Date();
        Date endDay=new Date();
        Calendar cal = Calendar.getInstance();

        int year=cal.get(Calendar.YEAR);
        int month=cal.get(Calendar.MONTH) + 1;

        try {
            // The month is unpadded but still parses. Day 31 relies on the lenient parser, which
            // rolls a shorter month over, e.g. 2024-4-31 becomes 1 May.
            firstDay = format.parse(year+"-"+month+"-"+1);// 当前月第一天
            endDay = format.parse(year+"-"+month+"-"+31);// 当前月第31天
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 计算日历的结束日期
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDay);
        // For March 2024: 31 March plus 19 months is 31 October 2025; the next line moves to 1
        // September 2025, maxDate is 30, and the parse below yields 30 August 2025 as the last
        // day.
        endCalendar.add(Calendar.MONTH, 19);// 月份向后推19个月
        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) - 1, 1);
        int maxDate = endCalendar.getActualMaximum(Calendar.DATE);
        try {
            // Calendar.MONTH is zero-based here, while the string is parsed as a one-based month.
            // The parsed month is therefore the one before endCalendar's.
            endDay = format.parse(endCalendar.get(Calendar.YEAR)+"-"+endCalendar.get(Calendar.MONTH)+"-"+maxDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

            cal.setTime(firstDay);
            endCalendar.setTime(endDay);
            calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
            calendar.setCustomDayView(new DefaultDayViewAdapter());
        ArrayList<Date> arrayList = new ArrayList<>();

        CalenderBean calendarBean = GsbApplication.getcalenderData();
        // Every cached day becomes a selected date, which is how days with repayments are marked;
        // unlike initJson, each parse failure is caught on its own and skips only that day.
        for(int i = 0;i<calendarBean.data.size();i++){
            if(calendarBean.data.get(i).day.size()>0) {
                for(int j = 0;j<calendarBean.data.get(i).day.size();j++) {
                    try {
                        arrayList.add(format.parse(calendarBean.data.get(i).year + "-" + calendarBean.data.get(i).month + "-" + calendarBean.data.get(i).day.get(j).date_day));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

            // No decorators in this calendar
            calendar.setDecorators(Collections.emptyList());
            // MULTIPLE mode lets all those dates be selected at once.
            calendar.init(cal.getTime(), endCalendar.getTime()) //
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE) //
                    .withSelectedDates(arrayList);

            // initJson later calls this same setter with its own listener. This one strips the
            // month's zero but keeps the day's: 2024-03-05 is shown as 2024-3-05.
            calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener(){
                @Override
                public void onDateSelected(Date date) {
                    SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");

                    String dateTxt = formatter.format(date);
                    if(Integer.parseInt(dateTxt.substring(5,7)) < 10){
                        dateTxt = dateTxt.substring(0,5)+dateTxt.substring(6,dateTxt.length());
                    }
                    Toast.makeText(CalendarActivity2.this, dateTxt, Toast.LENGTH_SHORT).show();
                }

            });

    }



    // -----------进入回款日历界面提示的数据请求---------------//
    public void request() {
        // Without a network no thread starts and the screen keeps its empty list.
        if (Utils.isNetworkConnected(this)){
            new LoadCalendarThread().start();
        }else{
            Toast.makeText(CalendarActivity2.this, "请检测您的网络", Toast.LENGTH_SHORT).show();
        }
    }

    class LoadCalendarThread extends Thread{

        @Override
        public void run() {
            // Runs off the main thread, so it only stores the result and leaves all view work to
            // handler.
            CalenderBean bean = HttpsUtils.getcalender();
            // A null reply posts no message, so the user sees nothing.
            if(bean!=null){
                calenderBean = bean;
                // State 200 is sent as 2; any other state is sent as the message code for the
                // handler to turn into text.
                handler.sendEmptyMessage(bean.state == 200 ? 2 : bean.state);
            }
        }
    }


    /**
     * 还款日历
     * */
    class CalendarAdapter extends BaseAdapter {

        /**
         * Guards against re-entry: a notifyDataSetChanged made while the parent call is still
         * running is dropped.
         */
        private boolean isChangeOver=true;

        private LayoutInflater inflater;
        private List<CalenderBean.Details> list;
        public CalendarAdapter(List<CalenderBean.Details> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void notifyDataSetChanged() {
            if (isChangeOver) {
                isChangeOver=false;
                super.notifyDataSetChanged();
                isChangeOver=true;
            }
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id, so ids change when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           CalenderBean.Details detail = list.get(position);
            // A new row is inflated on each call; convertView is not reused.
            View view = inflater.inflate(R.layout.item_calendar_list, parent, false);
            // These activity fields end up holding the views of the most recently built row.
            tv_calendar_proname = (TextView)view.findViewById(R.id.tv_calendar_proname);
            tv_calendar_date = (TextView)view.findViewById(R.id.tv_calendar_date);
            tv_calendar_totalmoney = (TextView)view.findViewById(R.id.tv_calendar_totalmoney);
            tv_calendar_date.setText(detail.day);
            tv_calendar_proname.setText(detail.name);
            tv_calendar_totalmoney.setText(detail.amt+"元");

            return view;
        }
    }

}
