/*
 * dateTimePicKDialog fills a Calendar through parseInto, sets both pickers from it and shows an
 * AlertDialog. Its OK listener reads the pickers back and writes the field, while Cancel leaves
 * the field as it was. The activity and initDateTime are kept from construction and read again on
 * every call.
 */
package com.weldera.bhu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.weldera.bhu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog for a time field. It starts at the field's own time when the field
 * holds one, else at initDateTime, else now. OK writes the choice into the field as
 * "yyyyMMddHH:mm", the form the search screens parse and Tools.getCurTime gives.
 */
public class DateTimePickDialogUtil {

	/**
	 * A four-digit year, then two digits each for month, day and hour with no separator, and a
	 * colon only before the minutes.
	 */
	public static final String TIME_FORMAT = "yyyyMMddHH:mm";

	private final Activity activity;
	private final String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Returns false and leaves c unchanged for null, empty or unparseable text. On success c takes
	 * the parsed time, with seconds at zero.
	 */
	private static boolean parseInto(String text, Calendar c) {
		if (text == null || text.length() == 0) {
			return false;
		}
		try {
			c.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(text));
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		Calendar c = Calendar.getInstance();
		// If neither the field nor initDateTime parses, c keeps the current time it was created
		// with.
		if (!parseInto(inputDate.getText().toString(), c)) {
			parseInto(initDateTime, c);
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		// DatePicker months count from 0, as Calendar.MONTH does, so the value passes straight
		// through.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Clearing focus makes a picker commit a value typed into its text box, so
						// the reads below see it.
						datePicker.clearFocus();
						timePicker.clearFocus();
						// Seconds are set to 0. The milliseconds stay from now, but the format
						// drops them.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), 0);
						inputDate.setText(new SimpleDateFormat(TIME_FORMAT, Locale.US)
								.format(chosen.getTime()));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		dialog.show();
		return dialog;
	}
}
