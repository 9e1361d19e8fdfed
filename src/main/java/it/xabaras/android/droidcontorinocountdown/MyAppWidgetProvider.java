/*
 * Drives a home-screen widget that counts down the days to a fixed event. Any intent reaching
 * onReceive runs onUpdate. onUpdate rebuilds the start and end calendars and turns them into a day
 * count or an ongoing or passed message. It then pushes that text to every widget instance and
 * sets a one-shot alarm for the next local midnight, so the count can advance daily.
 */
package it.xabaras.android.droidcontorinocountdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * Rebuilt at the start of each onUpdate; the helper methods take calendars as arguments
     * instead of reading these.
     */
    public Calendar startDate;
    public Calendar endDate;
    /**
     * Counts days using only day-of-year numbers, giving -2 once the target moment is past and -1
     * if a calendar call throws. A target day below today's is taken as next year: today 360 in a
     * 365-day year, target 5, gives 365 - (360 - 5) = 10.
     */
    public final int daysUntil(Calendar calendar) {
    	Calendar today = Calendar.getInstance();
    	int maxDayOfYear = today.getActualMaximum(Calendar.DAY_OF_YEAR);
    	
    	try {
    		// Compares full instants, so a target earlier today already gives -2, while a later
    		// one falls through to 0.
    		if (today.after(calendar)) return -2;
    		else if (today.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR)) {
    			return calendar.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
    		} else if (today.get(Calendar.DAY_OF_YEAR) > calendar.get(Calendar.DAY_OF_YEAR)) {
    			return maxDayOfYear - (today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR));
    		} else return 0;
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    public void scheduleDateChange(Context context) {
        // Find the first upcoming midnight. Set an alarm to refresh the widget then.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding one day after zeroing the time gives tomorrow's 00:00 local time, rolling over
        // month and year ends.
        cal.add(Calendar.DATE, 1);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("it.xabaras.android.droidcontorinocountdown.intent.action.DATE_CHANGED");
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
        // calls replace the pending alarm instead of adding more.
        PendingIntent pendingIntent =PendingIntent.getBroadcast(context, 3108, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device; the alarm fires once the device is next awake.
        mgr.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
    }

    public final boolean isSameDay(Calendar date1, Calendar date2) {
        if (date1 == null || date2 == null) return false;
        if (date1.get(Calendar.YEAR) != date2.get(Calendar.YEAR)) return false;
        if (date1.get(Calendar.MONTH) != date2.get(Calendar.MONTH)) return false;
        if (date1.get(Calendar.DAY_OF_YEAR) != date2.get(Calendar.DAY_OF_YEAR)) return false;
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Does not call the superclass, so every intent received triggers a refresh of all
    	// instances of this provider.
    	try {
    		AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
    		int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyAppWidgetProvider.class));
            if (appWidgetIds != null && appWidgetIds.length>0) {
            	onUpdate(context, mgr, appWidgetIds);
            }
    	} catch (Exception e) {
    		Log.e(MyAppWidgetProvider.class.getSimpleName(), e.getMessage());
    	}
    }

	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
        final int N = appWidgetIds.length;
        
        // start date: 2020, Apr 16, 09:00am;
        startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, 2020);
        startDate.set(Calendar.MONTH, Calendar.APRIL);
        startDate.set(Calendar.DAY_OF_MONTH, 16);
        startDate.set(Calendar.HOUR_OF_DAY, 9);
        startDate.set(Calendar.MINUTE, 0);
        
        //end date: 2020, Apr 17, 06:30pm;
        endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, 2020);
        endDate.set(Calendar.MONTH, Calendar.APRIL);
        endDate.set(Calendar.DAY_OF_MONTH, 17);
        endDate.set(Calendar.HOUR_OF_DAY, 18);
        endDate.set(Calendar.MINUTE, 30);
        
        int daysToStart = daysUntil(startDate);
        int daysToEnd = daysUntil(endDate);
        String text1 = String.valueOf(daysToStart);
        String text2 = context.getString(R.string.days_left);
        Calendar today = Calendar.getInstance();
        // Being on either event day wins over the passed check; -1 from daysUntil is not treated
        // as passed.
        if (isSameDay(startDate, today) || isSameDay(endDate, today)) {
        	text1 = context.getString(R.string.ongoing);
        	text2 = "";
        } else if (daysToEnd < -1) {
        	text1 = context.getString(R.string.see);
        	text2 = context.getString(R.string.passed);
        }

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
                        
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://it.droidcon.com/"));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_widget);
            remoteViews.setOnClickPendingIntent(R.id.background, pendingIntent);
            remoteViews.setTextViewText(R.id.text1, text1);
            remoteViews.setTextViewText(R.id.text2, text2);
            
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            
            // Runs once per instance, but each call replaces the same alarm.
            scheduleDateChange(context);
        }
	}
}
