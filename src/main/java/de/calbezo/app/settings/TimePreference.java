package de.calbezo.app.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A time of day, stored as a string "HH:mm" (e.g. the start and end of the push quiet hours) and
 * shown as the summary. A tap opens a time picker; the picked time goes through the change
 * listener before it is stored.
 */
@SuppressWarnings("deprecation")
public class TimePreference extends Preference {

    private String time;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The time as stored, "HH:mm"; null before it has a value. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
        persistString(time);
        setSummary(time);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String value = restorePersistedValue ? getPersistedString((String) defaultValue) : (String) defaultValue;
        setTime(value);
    }

    @Override
    protected void onClick() {
        new TimePickerDialog(getContext(), (view, hourOfDay, minute) -> {
            String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
            if (callChangeListener(value)) {
                setTime(value);
            }
        }, getHour(), getMinute(), DateFormat.is24HourFormat(getContext())).show();
    }

    private int getHour() {
        return part(0);
    }

    private int getMinute() {
        return part(1);
    }

    /** The hour (0) or minute (1) of the time; 0 for a missing or unreadable time. */
    private int part(int index) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.split(":");
        try {
            return parts.length > index ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
