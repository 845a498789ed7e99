/*
 * Walks a picker's view tree depth first and, in every NumberPicker it finds, replaces the private
 * selection-divider drawable by reflection and then redraws that picker. Nested groups are
 * searched recursively, but the children of a NumberPicker are never visited.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * Sets the selection dividers of the NumberPickers inside a DatePicker or TimePicker. Failures are
 * ignored, leaving the default divider.
 */
public class DatePickerUtils {

    public static void setDivider(Context context, ViewGroup picker, Drawable drawable) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof NumberPicker) {
                try {
                    // The field is looked up on NumberPicker itself, so a subclass instance still
                    // matches. If the platform lacks the field, the exception is printed and the
                    // loop goes on to the next child.
                    Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                    field.setAccessible(true);
                    field.set(child, drawable);
                    child.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (child instanceof ViewGroup) {
                setDivider(context, (ViewGroup) child, drawable);
            }
        }
    }
}
