/*
 * Shows one channel of load readings from a Bluetooth device as a scrolling graph in kilograms,
 * with an absolute peak mode, a relative percentage mode and a threshold comparator that can play
 * a sound. init() hands mHandler to the Bluetooth class, and every event reaches the activity
 * through it: message 0 starts the connected thread, and message 1 carries a two-byte sample. Each
 * sample is decoded, tared, scaled and stored in a sliding window, and the graph is redrawn from
 * that window. The full-scale and sensitivity settings come from SharedPreferences in onCreate,
 * can be changed in a dialog, and are written back when the dialog saves.
 */
package com.obbetro.ot;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MainActivity extends Activity implements View.OnClickListener 
{
    /**
     * Set when the Bluetooth handler reports a connection; onBackPressed reads it to decide
     * whether to disconnect.
     */
    boolean connect=false;
    
    /**
     * The two display modes. bAbsolute and bRelative set them, and each clears the other.
     */
    boolean absolute=false;
    boolean relative=false;
    boolean sound=false;
    String conv1="0";
    
    Button bConnect,bDisconnect,bXminus,bXplus,bYminus,bYplus,bSetting,bAbsolute,bRelative,bOffset,bClear;
    ToggleButton tbScroll;       
    Spinner CH1;
    RadioButton ch1,ch2,ch3,ch4;
    CheckBox check,check2,check3;
    
    TextView Ch1,Ch2,Ch3,Ch4,valore1,valore2,valore3,valore4; 
    LinearLayout label2,label3,label4,xRange;
       
    static LinearLayout tresh; 
    static GraphView graphView;
    LineGraphSeries<DataPoint> Series,Series1;
    MediaPlayer mp;
    String selected1,sensibilita_salvata="",fondoScala_salvata="";

    /**
     * barra1 is the current reading as a percentage of max1, and conta1 is the highest percentage
     * shown since relative mode began.
     */
    int barra1,conta1;
    double soglia1,perc1,percentuale_cambiata,risultato; 
    int valore_a_16;
    int switches1=0,switches2=0,switches3=0,switches4=0;
    /**
     * Starts at 1 so the relative division has a non-zero divisor, but bAbsolute overwrites it
     * with the latest reading.
     */
    double max1=1;
    /**
     * Number of filled slots in arrayCH1, capped at finestra once the window is full.
     */
    int contare=0;
    byte prova=-13;
    short uno;
    /**
     * appoggio is the last raw signed sample; offset is the tare value subtracted from each
     * sample.
     */
    short appoggio=0;
    short offset=0;
    long lettura;
    int ii;
    static private double graph2LastXValue = 0d;
    static private int Xview=10;
    /**
     * Window length in samples; the graph's x axis spans finestra/100 units, 10 for 1000 samples.
     */
    int finestra=1000;
    
    double view_port;
    
    double[] arrayCH1=new double[finestra];
    
    /**
     * Full-scale value. It sets the y-axis bounds and enters the kg scaling, and together with
     * sensibilita it is loaded from preferences.
     */
    double fondoScala=50;
    double sensibilita=2.922;
    int valoriDavveroLetti=0;
    double somma1=0.0;
    
    @Override
    public void onBackPressed() 
    {
    	// Disconnects only when a connection was reported, so backing out before connecting makes
    	// no Bluetooth call.
    	if(connect==true)
    		Bluetooth.disconnect();
    	
    	super.onBackPressed();
    } 
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        LinearLayout bg = (LinearLayout) this.findViewById(R.id.bg);
        bg.setBackgroundColor(Color.BLACK);
        
        // The settings dialog writes to the same preferences file and keys, so values saved there
        // are read back here on the next start.
        SharedPreferences prfs1 = getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE);
        fondoScala_salvata = prfs1.getString("fondoscala","50");
        sensibilita_salvata = prfs1.getString("sensibilita","2.922");
        sensibilita=Double.parseDouble(sensibilita_salvata);
        fondoScala=Float.parseFloat(fondoScala_salvata);
        // The full-scale value is parsed as a float and then truncated, so a stored "50.7" gives
        // 50.
        fondoScala=(int) fondoScala;
        init();  
        primoCH();
        ButtonInit();
        
        mp = MediaPlayer.create(this,R.raw.ding);

        // view_port starts at the full scale and is then halved or doubled by the Y zoom buttons.
        view_port=fondoScala;
        
        CH1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
            @Override 
            public void onItemSelected(AdapterView<?> adapter1, View view, int pos1, long id) 
            {  
            	// The spinner holds percentage strings, and the comparator parses the chosen one
            	// as its threshold.
            	selected1 = (String) adapter1.getItemAtPosition(pos1); 
            }
 
            @Override 
            public void onNothingSelected(AdapterView<?> arg0)
            { }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Releases the player created in onCreate.
        mp.release();
        super.onDestroy();
    }

    /**
     * Takes every fifth value from the arrayCH1 field, up to count, and spaces the points 0.05
     * apart on x. With count=1000 that gives 200 points from x=0 to 9.95, which fits the 0-10
     * viewport set in primoCH; with count=7 only one point, at index 0, is made.
     */
    DataPoint[] GenerateData(double[] ingresso,int count) 
    {
        DataPoint[] values = new DataPoint[count/5];
        for (int i = 0; i < count/5; i++)
        {
            double x = i*0.01*5;
            double y = arrayCH1[i*5];
            values[i] = new DataPoint(x, y);
        }
        return values;
    }
           
    Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch (msg.what)
            {
                case 0: // connessione stabilita
                    // The socket in msg.obj is wrapped in a new connected thread, which is started
                    // before the single byte in prova is written to the device.
                    Bluetooth.connectedThread=new Bluetooth.ConnectedThread((BluetoothSocket) msg.obj);
					Toast.makeText(getApplicationContext(), "Connected!", Toast.LENGTH_LONG).show();
					Bluetooth.connectedThread.start();
					Bluetooth.connectedThread.write(new byte[] {prova});
                	// bAbsolute stays unclickable from ButtonInit until a connection arrives here.
                	bAbsolute.setClickable(true);
                    connect=true;
                     break;
                    
                case 1: // dato ricevuto
                	if(msg.obj!=null)
                	{
                		byte[] readBuf = (byte[]) msg.obj;	//crea un array di byte con il dato ricevuto da bluetooth
                    	// Combines the first two bytes into an unsigned 16-bit value, low byte
                    	// first; bytes 0x10, 0x27 give 0x2710 = 10000.
                    	valore_a_16=((readBuf[1]&0x0ff)<<8)|(readBuf[0]&0x0ff);
                    	
                    	//CH1: un valore short salvato in 2 Byte
                    	ByteBuffer bb1 = ByteBuffer.allocate(2);
                    	// Little-endian order makes readBuf[ii] the low byte. Bytes 0x18, 0xFC
                    	// become the short 0xFC18, which is -1000 as a signed value.
                    	bb1.order(ByteOrder.LITTLE_ENDIAN);
                    	
                    	bb1.put(new byte[]{readBuf[0+ii]} );
                        bb1.put(new byte[]{readBuf[1+ii]} );
                        
                        appoggio=bb1.getShort(0); // primo Byte nella posizione 0, secondo Byte nella posizione 1
                        // Subtracts the tare taken by bOffset. After a tare at 1000, a later raw
                        // 1000 reads as 0.
                        uno=(short) (appoggio-offset);
                        Log.d("SHORT CH 1", String.valueOf(uno));
                        Log.d("NUMERO DI GIRI", String.valueOf(contare));
                        
                        lettura = uno;
                        // The raw count is scaled to kilograms using the full-scale value and the
                        // sensitivity. For example, with lettura=1000, fondoScala=50 and
                        // sensibilita=2.922, this is 1000*10*1000*50 / (2.922*65535*100*5), which
                        // is 5e8 / 95746635 ≈ 5.22 kg.
                        risultato=lettura*10*1000*fondoScala/(sensibilita*65535d*100d*5d);
                        
                        // Once the window is full, every value moves down one slot and the oldest
                        // is dropped, so the new sample lands in slot 999. Before that, samples
                        // fill slots 0, 1, 2 and so on.
                        if(contare >= finestra)
                        {
                        	System.arraycopy(arrayCH1,1,arrayCH1,0,finestra-1);
                    		contare=finestra-1;
                        }
                        arrayCH1[contare]=risultato; 
                        contare++;
                        valoriDavveroLetti++;
                        
                        // The graph is rebuilt only on every fifth received sample, which matches
                        // GenerateData's one-in-five sampling.
                        if((valoriDavveroLetti%5)==0)
                        	Series.resetData(GenerateData(arrayCH1,contare));
                                
                        if(absolute==true)
                        {
                        	// In absolute mode max1 keeps the peak seen since bAbsolute was
                        	// pressed, and the label shows that peak rather than the current
                        	// reading.
                        	if(risultato > max1 )
                        	{
                        		max1=risultato;
                        	}
                        	valore1.setText(String.format("%.2f kg",max1));
                        	bRelative.setVisibility(View.VISIBLE);
                        
                        	// Relative mode needs a positive peak as its divisor, so bRelative is
                        	// enabled only while max1 > 0.
                        	if(max1 > 0)
                        		bRelative.setClickable(true);
                        	else
                        		bRelative.setClickable(false);
                        }
                        
                        if(relative==true)
                        {
                        	tresh.setVisibility(View.VISIBLE);
                        	// Current reading as a whole percentage of the peak; risultato 3 with
                        	// max1 12 gives 25.
                        	barra1=(int)((100*risultato)/max1);
		        			
		        		   	// The label updates only when the percentage reaches or passes the
		        		   	// highest value shown, so it holds the maximum percentage.
		        		   	// Float.toString turns 25 into "25.0 %".
		        		   	if(barra1>=conta1)
		        		   	{
		        			
		        			conta1=barra1;
		        			valore1.setText(Float.toString(barra1)+" %");  
		        		   	}
		        			
		        			// Only readings above 25 kg are added to the running sum; bAbsolute
		        			// and bRelative reset it.
		        			if(risultato>25 )      
		        				somma1=risultato+somma1;
                        }
                        
                        //FUNZIONE COMPARATORE			
		                if(relative==true && check2.isChecked())
		                {
		                        	
		                    // Set soglia del comparator 
		                    soglia1=Double.parseDouble(selected1);
		                    // The threshold in kg is the chosen percentage of the peak; "50" with
		                    // max1 12 gives 6.0.
		                    perc1=(soglia1*max1)/100d;
		                    conv1=String.valueOf(perc1);
		                            
		                    // The horizontal threshold line from x=0 to x=10 is rebuilt only when
		                    // its level changes, so an unchanged threshold costs no graph update
		                    // per sample.
		                    if(percentuale_cambiata!=perc1)
		                    {
		                    	graphView.removeSeries(Series1);
			                    Series1=new LineGraphSeries(new DataPoint[] 
			        		    {
			                		new DataPoint(0, perc1),
									new DataPoint(finestra/100, perc1)
		        		        });
		                    	graphView.addSeries(Series1);
		                    	percentuale_cambiata=perc1;
		                    }
		                    
		                    // ch1 is checked in ButtonInit, so in practice the sound depends on
		                    // the checkSound box and on the reading passing the threshold.
		                    if(ch1.isChecked())
		                    {
		                        if(risultato > perc1 && sound==true)
		                        {
		                            mp.start();
		                        }        
		                    }
		                     		
		                }
                	}
                	break;
            }
        }
    };
      
    /**
     * Registers this activity's handler with the Bluetooth class; it must run before any
     * connection, since every Bluetooth event arrives through that handler.
     */
    void init() 
    { Bluetooth.gethandler(mHandler); }
    
    //GRAFICO CH 1
    void primoCH()
	   {
	   	// Sets up the graph once at startup: a white data series, x fixed at 0-10, and y fixed at
	   	// plus and minus the full scale. The threshold series is created here but is only added
	   	// later.
	   	graphView = (GraphView) findViewById(R.id.graph); 
		Series=new LineGraphSeries<>(); 
		Series1=new LineGraphSeries<>(); 
		
		Series.setColor(Color.WHITE);
		graphView.addSeries(Series);
				
		graphView.getViewport().setXAxisBoundsManual(true);
		graphView.getViewport().setMinX(0);
		graphView.getViewport().setMaxX(finestra/100);
		   
		graphView.getViewport().setYAxisBoundsManual(true);
		graphView.getViewport().setMinY(-fondoScala);
		graphView.getViewport().setMaxY(fondoScala);
		
		graphView.setTitleColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.setTitle("CH1 [kg/s]");
		graphView.setTitleTextSize(20);
		graphView.getGridLabelRenderer().setGridColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.getGridLabelRenderer().setHorizontalLabelsColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.getGridLabelRenderer().setVerticalLabelsColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.getGridLabelRenderer().setTextSize(17);
		graphView.getGridLabelRenderer().reloadStyles();
	   }
	   
	   //CAMBIO SCALA GRAFICI
	void disegna()
	{
		// The old series are removed before new empty ones are created, so any threshold line
		// shown before is dropped, and redrawn at the next sample since its last level is reset.
		graphView.removeAllSeries();
		// Resetting percentuale_cambiata to 0 below makes the next comparator pass differ from the
		// stored level and draw the line again, unless that level is exactly 0.
		graphView = (GraphView) findViewById(R.id.graph); 
		Series=new LineGraphSeries<>(); 
		Series1=new LineGraphSeries<>();
		percentuale_cambiata=0;
		
		Series1.setColor(Color.BLUE);
		Series.setColor(Color.WHITE);
		graphView.addSeries(Series);

		graphView.getViewport().setXAxisBoundsManual(true);
		graphView.getViewport().setMinX(0);
		graphView.getViewport().setMaxX(finestra/100);
		   
		graphView.getViewport().setYAxisBoundsManual(true);
		graphView.getViewport().setMinY(-fondoScala);
		graphView.getViewport().setMaxY(fondoScala);
		   
		graphView.setTitleColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.setTitle("CH1 [kg/s]");
		graphView.setTitleTextSize(20);
		graphView.getGridLabelRenderer().setGridColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.getGridLabelRenderer().setHorizontalLabelsColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.getGridLabelRenderer().setVerticalLabelsColor(Color.rgb(0xff, 0x8c, 0x00));
		graphView.getGridLabelRenderer().setTextSize(17);
		graphView.getGridLabelRenderer().reloadStyles();
	}
		   
		   
    /**
     * Looks up each control and wires its clicks to onClick. It also sets the starting state:
     * bAbsolute unclickable, bRelative and the threshold panel hidden, and the four channel radio
     * buttons hidden with ch1 checked.
     */
    void ButtonInit()
    {
        bConnect = (Button)findViewById(R.id.bConnect);
        bConnect.setOnClickListener(this);

        bDisconnect = (Button)findViewById(R.id.bDisconnect);
        bDisconnect.setOnClickListener(this);
        
        bXminus = (Button)findViewById(R.id.bXminus);
        bXminus.setOnClickListener(this);
        
        bXplus = (Button)findViewById(R.id.bXplus);
        bXplus.setOnClickListener(this);
        
        bYminus = (Button)findViewById(R.id.bYminus);
        bYminus.setOnClickListener(this);
        
        bYplus = (Button)findViewById(R.id.bYplus);
        bYplus.setOnClickListener(this);
        
        bAbsolute=(Button)findViewById(R.id.bAbsolute);
        bAbsolute.setOnClickListener(this);
        // Kept unclickable until the handler reports a connection.
        bAbsolute.setClickable(false);
        
        bRelative=(Button)findViewById(R.id.bRelative);
        bRelative.setOnClickListener(this);
        bRelative.setVisibility(View.GONE);
        
        bOffset = (Button)findViewById(R.id.bOffset);
        bOffset.setOnClickListener(this);
        
        bSetting = (Button)findViewById(R.id.bSetting);
        bSetting.setOnClickListener(this);
        
        tbScroll = (ToggleButton) findViewById(R.id.tbScroll);
        tbScroll.setOnClickListener(this);
        
        ch1 = (RadioButton) findViewById(R.id.radioButton1);
        ch1.setOnClickListener(this);
        ch1.setChecked(true);
        ch1.setVisibility(View.GONE);
        
        ch2 = (RadioButton) findViewById(R.id.radioButton2);
        ch2.setOnClickListener(this);
        ch2.setVisibility(View.GONE);
        
        ch3 = (RadioButton) findViewById(R.id.radioButton3);
        ch3.setOnClickListener(this);
        ch3.setVisibility(View.GONE);
        
        ch4 = (RadioButton) findViewById(R.id.radioButton4);
        ch4.setOnClickListener(this);	
        ch4.setVisibility(View.GONE);
        
        Ch1 = (TextView) findViewById(R.id.Ch1);
        Ch1.setTextColor(Color.WHITE);
        Ch1.setText("\u2022 CH1:  ");
        
        Ch2 = (TextView) findViewById(R.id.Ch2);
        Ch2.setTextColor(Color.WHITE);
        Ch2.setText("\u2022 CH2:  ");
        
        Ch3 = (TextView) findViewById(R.id.Ch3);
        Ch3.setTextColor(Color.WHITE);
        Ch3.setText("\u2022 CH3: ");
        
        Ch4 = (TextView) findViewById(R.id.Ch4);
        Ch4.setTextColor(Color.WHITE);
        Ch4.setText("\u2022 CH4: ");
        
        valore1 = (TextView) findViewById(R.id.Valore1);
        valore1.setTextColor(Color.WHITE);
        
        valore2 = (TextView) findViewById(R.id.Valore2);
        valore2.setTextColor(Color.WHITE);
        
        valore3 = (TextView) findViewById(R.id.Valore3);
        valore3.setTextColor(Color.WHITE);
        
        valore4 = (TextView) findViewById(R.id.Valore4);
        valore4.setTextColor(Color.WHITE);
        
        check = (CheckBox) findViewById(R.id.checkBox1);
        check.setOnClickListener(this);
        check.setVisibility(View.GONE);
        
        check2 = (CheckBox) findViewById(R.id.checkBox2);
        check2.setOnClickListener(this);
        
        // Ticking the comparator box shows the current threshold line and unticking removes it;
        // the handler swaps Series1 only when the level changes.
        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{	
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
    	    {
    	        if(isChecked)
    	        	graphView.addSeries(Series1);
    	        else
    	        	graphView.removeSeries(Series1);
    	    }});
        
        check3 = (CheckBox) findViewById(R.id.checkSound);
        check3.setOnClickListener(this);
        
        CH1 = (Spinner) findViewById(R.id.testSpinner1);
        
        bClear = (Button)findViewById(R.id.bClear);
        bClear.setOnClickListener(this);
        
        label2=(LinearLayout) this.findViewById(R.id.Label2);
        label2.setVisibility(View.GONE);
        label3=(LinearLayout) this.findViewById(R.id.Label3);
        label3.setVisibility(View.GONE);
        label4=(LinearLayout) this.findViewById(R.id.Label4);
        label4.setVisibility(View.GONE);
        
        xRange=(LinearLayout) this.findViewById(R.id.LLX);
        xRange.setVisibility(View.GONE);
        
        // Threshold choices from 5 to 95 percent in steps of 5; index 9 is "50", the default also
        // restored by bClear.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, new String[] { "5" , "10","15","20","25","30","35","40","45","50","55","60","65","70","75","80","85","90","95"}); 
    	CH1.setAdapter(adapter1); 
    	
        
        tresh=(LinearLayout) this.findViewById(R.id.Label5);
        tresh.setVisibility(View.GONE);
        
        CH1.setSelection(9);
    }
   
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        	case R.id.bConnect:
        		// Opens the connection screen through a custom intent action, which must match an
        		// activity declared for it.
        		Intent connectIntent = new Intent("android.intent.action.BT1010");
        		startActivity(connectIntent);
        		break;
        
	        case R.id.bDisconnect:
	        	Bluetooth.disconnect();
	    		connect=true;
	        	break;
            
        	case R.id.bSetting:
            	
            	// The dialog is prefilled with the current full scale and sensitivity.
            	final Dialog dialog = new Dialog(this);
            	dialog.setContentView(R.layout.custom_setting);
            	dialog.setTitle("Setting");
            	dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            	
            	final EditText text1 = (EditText) dialog.findViewById(R.id.editText);
            	text1.setText(String.valueOf(fondoScala));
            	
            	final EditText text2 = (EditText) dialog.findViewById(R.id.editText2);
                text2.setText(String.valueOf(sensibilita));
            	
            	Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            
            	dialogButton.setOnClickListener(new View.OnClickListener() 
            	{
		    	 	@Override
		    	 	public void onClick(View v) 
		    	 	{
		    	 		try 
		    	 		{
		    	 			// fondoScala changes only once both values parse. Both paths still
		    	 			// close the dialog.
		    	 			float nuovoFondoScala=Float.parseFloat(text1.getText().toString());
		    	 			sensibilita=Double.parseDouble(text2.getText().toString());
		    	 			fondoScala=nuovoFondoScala;
		    	 			fondoScala =(int) fondoScala;
		    	 			
		    	 			// disegna() is called after fondoScala is updated, so the y bounds
		    	 			// pick up the new full scale. The raw text is then saved and parsed
		    	 			// again by onCreate on the next start.
		    	 			disegna();
		    	            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE);
		    	            SharedPreferences.Editor editor = sharedPref.edit();
		    	        	
		    	        	editor.putString("fondoscala",text1.getText().toString());
		    	        	editor.putString("sensibilita",text2.getText().toString());
		    	        	editor.apply();
		    	        	// Resets the Y zoom to the new full scale.
		    	        	view_port=fondoScala;
		    	 		}
		    	 		catch(Exception e)
		    	 		{
		    	 			Toast.makeText(MainActivity.this, "Error! Try again!", Toast.LENGTH_LONG).show(); 
		    	 		}
		    	 		dialog.dismiss();
		    		}
            	});

                dialog.show();
        		break;
            
        	case R.id.radioButton1:
            
        	// Each click flips the switches flag and sets the check state from it, so a second
        	// click unchecks a button that a plain radio button would leave checked.
        	if(switches1==0)
        	{
        		ch1.setChecked(true);
        		switches1=1;
        	}
        	else
        	{
        		ch1.setChecked(false);
        		switches1=0;
        	}
        	break;
        
	        case R.id.radioButton2:
	            
	        	if(switches2==0)
	        	{
	        		ch2.setChecked(true);
	        		switches2=1;
	        	}
	        	else
	        	{
	        		ch2.setChecked(false);
	        		switches2=0;
	        	}
	        	break;
        
        	case R.id.radioButton3:
            
	        	if(switches3==0)
	        	{
	        		ch3.setChecked(true);
	        		switches3=1;
	        	}
	        	else
	        	{
	        		ch3.setChecked(false);
	        		switches3=0;
	        	}
	        	break;
            
        	case R.id.radioButton4:
            
	    	    if(switches4==0)
	    	    {
	    	    	ch4.setChecked(true);
	    	    	switches4=1;
	    	    }
	    	    else
	    	    {
	    	    	ch4.setChecked(false);
	    	    	switches4=0;
	    	    }
	    	    break;
	    	    
        	case R.id.bXminus: 
	        	
        		// Halves the value while it is above 5: 10 goes to 5, then it stops. bXplus
        		// doubles it while below 160: 10, 20, 40, 80, 160.
        		if(Xview > 5)Xview=Xview/2;
	        	break;
            
        	case R.id.bXplus: 
            
        		if(Xview < 160)Xview=Xview*2;
        		break;
        
        	case R.id.bYminus: 
	        	
        		// Halves the y range while it is above 4, with bounds cast to int. From 50 the
        		// range goes 25, 12.5 (±12), 6.25 (±6), 3.125 (±3), and then it stops.
        		if(view_port > 4)
	        	{
		        	view_port=view_port/2d;
		            graphView.getViewport().setMinY(-(int)view_port);
		            graphView.getViewport().setMaxY((int)view_port);
	        	}
	        	break;
        	
        	case R.id.bYplus: 
	        	
        		// Doubles the y range while it is below 600, so from 50 it goes 100, 200, 400 and
        		// finally 800.
        		if(view_port < 600)
	        	{
		        	  view_port=view_port*2d;
			          graphView.getViewport().setMinY(-(int)view_port);
			          graphView.getViewport().setMaxY((int)view_port);
	        	}
	        	break;
          			
        	case R.id.bOffset: 
        		
        		// Tares on the most recent raw sample; the handler subtracts this from every later
        		// sample.
        		offset=appoggio;
        	  	break;
          	    
        	case R.id.bAbsolute:
        	 	
        		absolute=true;
          		// The peak starts from the latest reading, not from zero, and relative mode is
          		// turned off.
          		max1=risultato;
          		
          		bRelative.setClickable(true);
          		
          		relative=false;
          		
          		somma1=0;
        		break;
        	 	  
        	case R.id.bRelative:
        	 	 
        		relative=true;
        		absolute=false;
        		
        		// Clears the shown maximum percentage so the relative display starts again from
        		// the next reading.
        		barra1=0;
          		conta1=0;
          		
          		valore1.setText("0 %"); 
        		somma1=0;
        		break;	    	
        		
        	case R.id.checkSound:
        		
        		// The sound flag follows the checkbox; the comparator reads the flag, not the box.
        		if(check3.isChecked()==false)
        			sound=false;
        		else
        			sound=true;
        		break;
        		
        	case R.id.bClear:
        		
        		// Returns the threshold spinner to its default of 50 percent.
        		CH1.setSelection(9);
        		break;
	        	
	    }
    }
}
