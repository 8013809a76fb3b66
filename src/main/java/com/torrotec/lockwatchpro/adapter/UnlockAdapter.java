/*
 * Lists every stored unlock record in a RecyclerView, newest first, showing when each unlock
 * happened and how long the device was then used. The constructor loads all rows once from the
 * application's database. onCreateViewHolder caches localized captions, format strings and the
 * device's 24-hour setting in fields. onBindViewHolder joins a bold caption with text from the two
 * converters, and the converters depend on those cached fields. RecyclerView creates a holder
 * before it binds one, so the fields are filled before any bind.
 */
package com.torrotec.lockwatchpro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.cupboard.model.UnlockLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

public class UnlockAdapter extends RecyclerView.Adapter<UnlockAdapter.ViewHolder> {

    private String TAG = "UnlockAdapter";
    /**
     * Rows are loaded once in the constructor and nothing in this adapter reloads them, so
     * getItemCount and every position refer to this list.
     */
    private List<UnlockLog> unlockLogList;
    private ThirdEye thirdEye = ThirdEye.getInstance();
    /**
     * These fields are set in onCreateViewHolder from the parent's Context and reused by every
     * bind; they stay null until the first holder is created.
     */
    private String unlockTimeCaptionText;
    private String usageTimeCaptionText;
    private String usageTimeLessThanOneMinuteText;
    private String stringFormatForUsageTimeInMinutesAndHours;
    private String stringFormatForUsageTimeInMinutes;
    private String stringFormatForTodayUnlockTime;
    private String stringFormatForYesterdayUnlockTime;
    /**
     * Chooses HOUR_OF_DAY with no marker, or HOUR plus an AM/PM suffix, in
     * convertUnlockTimeToReadable.
     */
    private boolean isDeviceIn24HourFormat;

    public UnlockAdapter() {
        // Ordering by unlockTime descending puts the most recent unlock at position 0.
        this.unlockLogList = CupboardFactory.cupboard().withDatabase(thirdEye.db).query(UnlockLog.class).orderBy("unlockTime desc").list();
    }

    /**
     * Holds the two TextViews of one row, found once when the row is inflated so that each bind
     * skips the lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView unlockTime;
        TextView usageTime;

        public ViewHolder(View itemView) {
            super(itemView);

            this.usageTime = (TextView) itemView.findViewById(R.id.usage_time);
            this.unlockTime = (TextView) itemView.findViewById(R.id.unlock_time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        unlockTimeCaptionText = context.getString(R.string.unlock_time_text);
        usageTimeCaptionText = context.getString(R.string.usage_time_text);
        usageTimeLessThanOneMinuteText = context.getString(R.string.usage_time_less_than_one_minute);

        // The day prefix is followed by zero-padded hours and minutes; for example, hour 9 and
        // minute 5 print as the prefix then 09:05.
        stringFormatForTodayUnlockTime = context.getString(R.string.today_string) + " %02d:%02d";
        stringFormatForYesterdayUnlockTime = context.getString(R.string.yesterday_string) + " %02d:%02d";
        stringFormatForUsageTimeInMinutes = "%d " + context.getString(R.string.minutes_string);
        // Takes hours first, then minutes, matching the argument order in
        // convertUsageTimeToReadable.
        stringFormatForUsageTimeInMinutesAndHours = "%d " + context.getString(R.string.hours_string) + " %d " + context.getString(R.string.minutes_string);

        isDeviceIn24HourFormat = DateFormat.is24HourFormat(context);

        // attachToRoot is false because RecyclerView attaches the row itself.
        View unlockView = inflater.inflate(R.layout.item_unlock_entry, parent, false);
        return new ViewHolder(unlockView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UnlockLog unlockLog = this.unlockLogList.get(position);
        SpannableStringBuilder unlockTimeDetails;
        SpannableStringBuilder usageTimeDetails;

        TextView unlockTime = holder.unlockTime;
        unlockTimeDetails = new SpannableStringBuilder(unlockTimeCaptionText);
        // The span covers only the caption and is exclusive at both ends, so the text appended
        // after it stays in normal weight.
        unlockTimeDetails.setSpan(new StyleSpan(Typeface.BOLD), 0, unlockTimeDetails.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        unlockTimeDetails = unlockTimeDetails.append(" " + convertUnlockTimeToReadable(unlockLog.unlockTime));
        unlockTime.setText(unlockTimeDetails);

        TextView usageTime = holder.usageTime;
        usageTimeDetails = new SpannableStringBuilder(usageTimeCaptionText);
        usageTimeDetails.setSpan(new StyleSpan(Typeface.BOLD), 0, usageTimeDetails.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usageTimeDetails = usageTimeDetails.append(" " + convertUsageTimeToReadable(unlockLog.usageTime));
        usageTime.setText(usageTimeDetails);
    }

    @Override
    public int getItemCount() {
        return this.unlockLogList.size();
    }

    /**
     * Formats an epoch-millisecond time as today or yesterday plus hours and minutes; any other
     * date gets a full date and time.
     */
    private String convertUnlockTimeToReadable(long timeInMilliseconds) {
        Calendar cal = Calendar.getInstance();
        Date unlockDate = new Date(timeInMilliseconds);
        // Today is captured before cal moves back one day, and cal is then reused for the unlock
        // date, so this order of steps matters.
        Date todayDate = new Date(cal.getTimeInMillis());
        Date yesterdayDate;
        cal.add(Calendar.DATE, -1);
        yesterdayDate = new Date(cal.getTimeInMillis());

        boolean sameDay;
        boolean yesterDay;
        int unlockedHours;
        int unlockedMinutes;
        int amPm = 0;

        // Compares calendar day, month and year in the default time zone, not a 24-hour
        // difference, so 23:50 yesterday and 00:10 today count as different days.
        sameDay = todayDate.getDate() == unlockDate.getDate() &&
                todayDate.getMonth() == unlockDate.getMonth() &&
                todayDate.getYear() == unlockDate.getYear();

        yesterDay = yesterdayDate.getDate() == unlockDate.getDate() &&
                yesterdayDate.getMonth() == unlockDate.getMonth() &&
                yesterdayDate.getYear() == unlockDate.getYear();

        cal.setTime(unlockDate);

        if (isDeviceIn24HourFormat) {
            unlockedHours = cal.get(Calendar.HOUR_OF_DAY);
        } else {
            unlockedHours = cal.get(Calendar.HOUR);
            // 12-hour clocks show 12 instead of 0
            if (unlockedHours == 0) {
                unlockedHours = 12;
            }
            // amPm is only read in 12-hour mode; in 24-hour mode it keeps its initial 0.
            amPm = cal.get(Calendar.AM_PM);
        }

        unlockedMinutes = cal.get(Calendar.MINUTE);

        // Example in 12-hour mode: an unlock at 14:05 today gives HOUR 2 and PM, so the result is
        // the today prefix, 02:05, then PM. Older dates always use the fixed pattern with a
        // 12-hour clock and marker, whatever the device setting.
        return sameDay ? isDeviceIn24HourFormat ? String.format(stringFormatForTodayUnlockTime, unlockedHours, unlockedMinutes) : amPm == Calendar.AM ? String.format(stringFormatForTodayUnlockTime, unlockedHours, unlockedMinutes) + " AM" : String.format(stringFormatForTodayUnlockTime, unlockedHours, unlockedMinutes) + " PM" :
                yesterDay ? isDeviceIn24HourFormat ? String.format(stringFormatForYesterdayUnlockTime, unlockedHours, unlockedMinutes) :  amPm == Calendar.AM ? String.format(stringFormatForYesterdayUnlockTime, unlockedHours, unlockedMinutes) + " AM" : String.format(stringFormatForYesterdayUnlockTime, unlockedHours, unlockedMinutes) + " PM" : new SimpleDateFormat("EEE, d MMM yyyy hh:mm aa").format(unlockDate);
    }

    /**
     * Splits a duration in milliseconds into hours, with whole days folded in, and minutes;
     * leftover seconds never reach the result.
     */
    private String convertUsageTimeToReadable(long usageTimeInMilliseconds) {
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = usageTimeInMilliseconds / daysInMilli;
        // Hours are taken from what remains after whole days are removed, and the days are
        // counted back into them, so 25 hours shows as 25 hours.
        usageTimeInMilliseconds = usageTimeInMilliseconds % daysInMilli;

        long elapsedHours = elapsedDays * 24 + usageTimeInMilliseconds / hoursInMilli;
        usageTimeInMilliseconds = usageTimeInMilliseconds % hoursInMilli;

        long elapsedMinutes = usageTimeInMilliseconds / minutesInMilli;
        usageTimeInMilliseconds = usageTimeInMilliseconds % minutesInMilli;

        long elapsedSeconds = usageTimeInMilliseconds / secondsInMilli;

        // Examples: 3,720,000 ms gives 1 hour 2 minutes, so the hours-and-minutes format; 125,000
        // ms gives 0 hours 2 minutes, so the minutes format with 2; 45,000 ms or any negative
        // value gives the less-than-one-minute text; 90,000,000 ms gives 25 and 0.
        return elapsedHours <= 0 && elapsedMinutes <= 0 ? usageTimeLessThanOneMinuteText : elapsedHours <= 0 ? String.format(stringFormatForUsageTimeInMinutes, elapsedMinutes) : String.format(stringFormatForUsageTimeInMinutesAndHours, elapsedHours, elapsedMinutes);
    }
}
