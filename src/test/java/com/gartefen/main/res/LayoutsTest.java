package com.gartefen.main.res;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gartefen.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!field.getName().startsWith("abc_") && !field.getName().startsWith("design_")
                    && !field.getName().startsWith("notification_") && !field.getName().startsWith("support_")
                    && !field.getName().startsWith("select_dialog") && !field.getName().startsWith("mtrl_")) {
                count++;
                try {
                    inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                } catch (RuntimeException e) {
                    failed.add(field.getName() + ": " + e);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty() && count > 140);
    }
}
