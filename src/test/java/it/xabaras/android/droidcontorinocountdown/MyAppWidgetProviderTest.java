/*
 * Robolectric tests drive MyAppWidgetProvider through shadowed widget and alarm managers. Placing
 * a widget renders its layout, schedules a midnight alarm and wires a tap to a browser intent.
 * Other tests call daysUntil and isSameDay directly. The fields share one application context, and
 * JUnit builds them fresh for each test method.
 */
package it.xabaras.android.droidcontorinocountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final MyAppWidgetProvider provider = new MyAppWidgetProvider();

    /**
     * Creates a widget bound to the provider's layout; the tests read rendered text right after
     * it, so creation already runs the provider's drawing.
     */
    private int place() {
        return widgets.createWidget(MyAppWidgetProvider.class, R.layout.my_widget);
    }

    private String text(int widget, int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /**
     * Seconds and milliseconds are zeroed so the result compares exactly with alarm trigger times,
     * e.g. today(0, 0) plus one day is the coming midnight.
     */
    private static Calendar today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void placingShowsThatTheEventHasPassed() {
        int widget = place();
        assertEquals(app.getString(R.string.see), text(widget, R.id.text1));
        assertEquals(app.getString(R.string.passed), text(widget, R.id.text2));
    }

    @Test
    public void midnightAlarmRedrawsTheWidget() throws Exception {
        int widget = place();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar midnight = today(0, 0);
        midnight.add(Calendar.DATE, 1);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm must fire at the start of the next calendar day; placed at 15:20, it triggers
        // at 00:00 the following day.
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime);

        ((TextView) widgets.getViewFor(widget).findViewById(R.id.text1)).setText("");
        alarm.operation.send();
        // The broadcast sent by the pending intent is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.see), text(widget, R.id.text1));
        // getNextScheduledAlarm removed the first alarm, so a non-null result means firing
        // scheduled another one.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void tapOpensTheWebAddress() {
        // Clicking the background of the rendered view fires the pending intent attached to it.
        widgets.getViewFor(place()).findViewById(R.id.background).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://it.droidcon.com/"), started.getData());
    }

    @Test
    public void daysUntilCountsCalendarDaysAndWrapsIntoNextYear() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(1, provider.daysUntil(tomorrow));

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        nextYear.add(Calendar.DATE, -1);
        LocalDate now = LocalDate.now();
        // Compared with ChronoUnit so a leap day within the year is counted, giving 365 or 364.
        assertEquals(ChronoUnit.DAYS.between(now, now.plusYears(1).minusDays(1)), provider.daysUntil(nextYear));

        // A later time on the same date still counts as zero days.
        assertEquals(0, provider.daysUntil(today(23, 59)));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A date one day back is expected to give -2, not -1.
        assertEquals(-2, provider.daysUntil(yesterday));
    }

    @Test
    public void isSameDayComparesTheDateOnly() {
        Calendar now = Calendar.getInstance();
        // A null first argument yields false instead of an exception.
        assertFalse(provider.isSameDay(null, now));
        assertTrue(provider.isSameDay(today(0, 0), today(23, 59)));
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // Same month and day one year ahead is not the same day, so the year is compared too.
        assertFalse(provider.isSameDay(now, nextYear));
    }
}
