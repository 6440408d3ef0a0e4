/*
 * Shows a date picker dialog that opens on today's date and reports the chosen date to a target
 * fragment. The listener passed to newInstance must also be a Fragment, because it is cast both
 * ways.
 */
package lt.alberel.messenger.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerDialogFragment extends BaseDialogFragment {

    public static DatePickerDialogFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        // The listener is kept as the target fragment rather than a field, and onCreateDialog
        // reads it back through getTargetFragment.
        fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    public DatePickerDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog.OnDateSetListener targetFragment = (DatePickerDialog.OnDateSetListener) getTargetFragment();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), targetFragment, year, month, day);
        // The latest selectable date is the current time minus this fixed millisecond offset, so
        // no date within that span of now can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 568024668000L);
        return dialog;
    }
}
