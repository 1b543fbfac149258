package com.obbetro.ot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.Series;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Connect, the device list and the socket to the sensor, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BluetoothTest
{
    MainActivity activity;
    BluetoothDevice device;
    Bluetooth list;

    @Before
    public void startWithOnePairedDevice()
    {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obbetro.ot/" + R.raw.ding),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Load cell");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        activity = MainActivityTest.start();
    }

    void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Connect opens the device list; a tap on the paired device starts the connection. */
    void tapTheDevice()
    {
        click(R.id.bConnect);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        list = Robolectric.buildActivity(Bluetooth.class, shown).setup().get();
        list.getListView().performItemClick(null, 0, 0);
    }

    BluetoothSocket connect() throws InterruptedException
    {
        tapTheDevice();
        await(() -> activity.connect);
        return Bluetooth.connectedThread.socket;
    }

    /** Sends samples as the sensor does: each two bytes, little-endian. */
    void feed(BluetoothSocket socket, int... samples) throws IOException, InterruptedException
    {
        int expected = activity.valoriDavveroLetti + samples.length;
        for (int sample : samples)
            shadowOf(socket).getInputStreamFeeder().write(new byte[] {(byte) sample, (byte) (sample >> 8)});
        await(() -> activity.valoriDavveroLetti == expected);
    }

    void click(int id)
    {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String valore1()
    { return ((TextView) activity.findViewById(R.id.Valore1)).getText().toString(); }

    static double lastY(Series<?> series)
    {
        double y = Double.NaN;
        for (Iterator<?> points = series.getValues(0, 10); points.hasNext(); )
            y = ((DataPoint) points.next()).getY();
        return y;
    }

    @Test
    public void connectListsThePairedDeviceAndStartsTheSensor() throws Exception
    {
        assertFalse(activity.findViewById(R.id.bAbsolute).isClickable());
        BluetoothSocket socket = connect();
        assertEquals("Load cell\n00:11:22:33:44:55", list.getListAdapter().getItem(0));
        assertEquals("Connected!", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
        assertEquals(0xF3, shadowOf(socket).getOutputStreamSink().read());
        assertTrue(activity.findViewById(R.id.bAbsolute).isClickable());
    }

    @Test
    public void aFailedConnectionKeepsTheList() throws Exception
    {
        // The shadow's connect fails once its socket is closed.
        device.createRfcommSocketToServiceRecord(Bluetooth.SPP).close();
        tapTheDevice();
        await(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
        assertFalse(activity.connect);
    }

    @Test
    public void samplesFillTheWindowAndEveryFifthRedrawsTheLine() throws Exception
    {
        BluetoothSocket socket = connect();
        feed(socket, 10000, 10000, 10000, 10000);
        assertEquals(52.22, activity.arrayCH1[3], 0.005);
        assertTrue(activity.Series.isEmpty());
        // One byte at a time: the reader must not split the sample.
        shadowOf(socket).getInputStreamFeeder().write(0x10);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.valoriDavveroLetti);
        shadowOf(socket).getInputStreamFeeder().write(0x27);
        await(() -> activity.valoriDavveroLetti == 5);
        assertEquals(52.22, lastY(activity.Series), 0.005);
    }

    @Test
    public void aFullWindowShiftsLeft() throws Exception
    {
        BluetoothSocket socket = connect();
        int[] samples = new int[1001];
        samples[0] = 10000;
        samples[1000] = -10000;
        feed(socket, samples);
        assertEquals(1000, activity.contare);
        assertEquals(0, activity.arrayCH1[0], 0);
        assertEquals(-52.22, activity.arrayCH1[999], 0.005);
    }

    @Test
    public void offsetZeroesLaterSamples() throws Exception
    {
        BluetoothSocket socket = connect();
        feed(socket, 10000);
        click(R.id.bOffset);
        feed(socket, 10000, 20000);
        assertEquals(0, activity.arrayCH1[1], 0);
        assertEquals(52.22, activity.arrayCH1[2], 0.005);
    }

    @Test
    public void absoluteHoldsThePeak() throws Exception
    {
        BluetoothSocket socket = connect();
        click(R.id.bAbsolute);
        assertEquals(View.GONE, activity.findViewById(R.id.bRelative).getVisibility());
        feed(socket, 10000, 5000);
        assertEquals("52.22 kg", valore1());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bRelative).getVisibility());
    }

    @Test
    public void relativeShowsThePeakPercentageAndTheThresholdPanel() throws Exception
    {
        BluetoothSocket socket = connect();
        click(R.id.bAbsolute);
        feed(socket, 10000);
        click(R.id.bRelative);
        assertEquals("0 %", valore1());
        feed(socket, 5000, 2500);
        assertEquals("50.0 %", valore1());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Label5).getVisibility());
    }

    /** Absolute, then Relative, until the spinner has reported its selection; then the threshold box. */
    BluetoothSocket comparatorOn() throws Exception
    {
        BluetoothSocket socket = connect();
        click(R.id.bAbsolute);
        feed(socket, 10000);
        click(R.id.bRelative);
        feed(socket, 0);
        assertEquals("50", activity.selected1);
        click(R.id.checkBox2);
        return socket;
    }

    @Test
    public void comparatorDrawsTheThresholdLineAndClearResetsTheSpinner() throws Exception
    {
        BluetoothSocket socket = comparatorOn();
        activity.CH1.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        feed(socket, 0);
        assertTrue(MainActivity.graphView.getSeries().contains(activity.Series1));
        assertEquals(5.22, lastY(activity.Series1), 0.005);
        click(R.id.bClear);
        assertEquals("50", activity.CH1.getSelectedItem());
        click(R.id.checkBox2);
        assertFalse(MainActivity.graphView.getSeries().contains(activity.Series1));
    }

    @Test
    public void alarmDingsAboveTheLineOnlyWithSound() throws Exception
    {
        BluetoothSocket socket = comparatorOn();
        MediaPlayer ding = activity.mp;
        feed(socket, 6000);
        assertFalse(ding.isPlaying());
        click(R.id.checkSound);
        feed(socket, 4000);
        assertFalse(ding.isPlaying());
        feed(socket, 6000);
        assertTrue(ding.isPlaying());
    }

    @Test
    public void disconnectClosesTheLinkAndBackAfterItDoesNoHarm() throws Exception
    {
        BluetoothSocket socket = connect();
        click(R.id.bDisconnect);
        assertFalse(socket.isConnected());
        // Back calls disconnect a second time, with no link open.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
