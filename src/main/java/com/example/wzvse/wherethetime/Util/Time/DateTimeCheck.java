/*
 * Validates and edits time text in HH:mm:ss form and date text in yyyy-MM-dd form in the EditText
 * fields of the activity passed to the constructor. CheckTime tests a string on its own. The two
 * listener fields are attached to EditText views: each parses the field's current text, opens a
 * picker seeded with it, and writes the picked value back. Text that cannot be parsed opens no
 * picker and is reported as a short toast through ShowMessage.
 */
package com.example.wzvse.wherethetime.Util.Time;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeCheck {

    private AppCompatActivity activity;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");

    public DateTimeCheck(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * tf.parse throws on text that does not match, giving false. The fields are then range-checked
     * by hand because the default lenient parse accepts values such as 24:00:00. Fewer than three
     * fields throws inside the try and also gives false.
     */
    public boolean CheckTime(String TimeStr) {
        boolean CheckResult = false;
        try
        {
            tf.parse(TimeStr);
            String[] TimeArr = TimeStr.split(":");
            if (Integer.parseInt(TimeArr[0]) < 24 && Integer.parseInt(TimeArr[1]) < 60 && Integer.parseInt(TimeArr[2])<60) {
                return true;
            }
        }
        catch (Exception ex) {
            CheckResult = false;
        }
        return CheckResult;
    }

    public View.OnLongClickListener TimeLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The view is cast directly, so this listener must only be set on an EditText.
            final EditText TimeEdit = (EditText)v;
            try {
                final Date tEdit = tf.parse(TimeEdit.getText().toString());
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picker edits only hours and minutes, so the seconds come from the
                        // text parsed when the dialog opened. For example, 08:15:42 picked to 9:05
                        // becomes 09:05:42.
                        TimeEdit.setText(new DecimalFormat("00").format(hourOfDay) + ":" + new DecimalFormat("00").format(minute) + ":" + new SimpleDateFormat("ss").format(tEdit));
                    }
                }, Integer.parseInt(new SimpleDateFormat("HH").format(tEdit)), Integer.parseInt(new SimpleDateFormat("mm").format(tEdit)), true).show();
            } catch (Exception ex) {
                ShowMessage("时间格式有误！");
            }
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    public View.OnClickListener DateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final EditText DateEdit = (EditText)v;
            try {
                final Date dEdit = df.parse(DateEdit.getText().toString());
                // The picker is seeded from the parsed date, with the month lowered by 1 to match
                // DatePicker's 0-based months.
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is 0-based, so 1 is added, and each part is zero-padded so
                        // the string matches df.
                        String EditedDateStr = new DecimalFormat("0000").format(myyear) + "-" + new DecimalFormat("00").format(monthOfYear + 1) + "-" + new DecimalFormat("00").format(dayOfMonth);
                        try {
                            // A picked date parses to its midnight, which is earlier than the
                            // current instant, so today is accepted and only later days are
                            // refused.
                            if (df.parse(EditedDateStr).getTime() > new Date().getTime()) {
                                ShowMessage("设定日期最多不可超过当前日期！");
                            }
                            else {
                                DateEdit.setText(EditedDateStr);
                            }
                        } catch (Exception ex) {
                            ShowMessage("日期设置失败");
                        }
                    }
                }, Integer.parseInt(new SimpleDateFormat("yyyy").format(dEdit)), Integer.parseInt(new SimpleDateFormat("MM").format(dEdit)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(dEdit))).show();
            } catch (Exception ex) {
                ShowMessage("日期格式有误！");
            }
        }
    };

    /**
     * Every error path in the two listeners ends here.
     */
    private void ShowMessage(String Str) {
        Toast.makeText(this.activity.getApplicationContext(), Str, Toast.LENGTH_SHORT).show();
    }
}
