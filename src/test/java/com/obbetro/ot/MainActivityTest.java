package com.obbetro.ot;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jjoe64.graphview.Viewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityTest
{
    static MainActivity start()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obbetro.ot");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void saveSettings(MainActivity activity, String fullScale, String sensitivity)
    {
        activity.findViewById(R.id.bSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(fullScale);
        ((EditText) dialog.findViewById(R.id.editText2)).setText(sensitivity);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
    }

    @Test
    public void startShowsTheGraphWithTheDefaults()
    {
        MainActivity activity = start();
        assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertEquals("CH1 [kg/s]", MainActivity.graphView.getTitle());
        Viewport viewport = MainActivity.graphView.getViewport();
        assertEquals(-50, viewport.getMinY(false), 0);
        assertEquals(50, viewport.getMaxY(false), 0);
        assertEquals(10, viewport.getMaxX(false), 0);
        assertEquals(2.922, activity.sensibilita, 0);
        assertEquals("50", activity.CH1.getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.Label5).getVisibility());
    }

    @Test
    public void settingsAreSavedRedrawnAndLoadedOnTheNextStart()
    {
        MainActivity activity = start();
        saveSettings(activity, "100.7", "3.5");
        assertEquals(100, MainActivity.graphView.getViewport().getMaxY(false), 0);

        MainActivity next = start();
        assertEquals(100, next.fondoScala, 0);
        assertEquals(3.5, next.sensibilita, 0);
        assertEquals(-100, MainActivity.graphView.getViewport().getMinY(false), 0);
    }

    @Test
    public void badSettingsShowAnErrorAndAreNotSaved()
    {
        MainActivity activity = start();
        saveSettings(activity, "80", "abc");
        assertEquals("Error! Try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(50, start().fondoScala, 0);
    }

    @Test
    public void zoomStopsAtItsBounds()
    {
        MainActivity activity = start();
        Viewport viewport = MainActivity.graphView.getViewport();
        View yMinus = activity.findViewById(R.id.bYminus);
        View yPlus = activity.findViewById(R.id.bYplus);
        for (double expected : new double[] {25, 12, 6, 3, 3})
        {
            yMinus.performClick();
            assertEquals(expected, viewport.getMaxY(false), 0);
        }
        assertEquals(-3, viewport.getMinY(false), 0);
        for (double expected : new double[] {6, 12, 25, 50, 100, 200, 400, 800, 800})
        {
            yPlus.performClick();
            assertEquals(expected, viewport.getMaxY(false), 0);
        }
    }
}
