/*
 * Keeps a table of named device properties, each flagged protected or not, and reads live values
 * through native getProperty. A timer polls eight of them every 50 ms; when a native value differs
 * from the stored one, it notifies every registered listener and then stores the new value. Reads
 * are split by the flag: getProtectedProperty answers only protected keys and getSystemState only
 * unprotected ones. The class also checks setting values, writes settings natively, shows a volume
 * form, and hands an exit URI to the muglet registry.
 */
package com.sun.kvem.system;

import com.sprintpcs.util.SystemEventListener;
import com.sun.midp.content.MugletRegistry;
import com.sun.midp.content.MugletSuite;
import com.sun.midp.midlet.Scheduler;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class SystemImpl {

	/**
	 * Built eagerly when the class loads, so polling starts at class initialisation; the
	 * constructor is public, and each further instance starts its own timer.
	 */
	private static SystemImpl instance = new SystemImpl();
	final String VOLUME_HEADER = "Volume Control";
	final String VOLUME_GAUGE_TITLE = "Volume";
	final int INITIAL_VOLUME = 50;
	private Vector listeners = new Vector();	
	private PropertyHash systemStates = new PropertyHash();
	Timer timer;
	/**
	 * With DELAY 0 and TIME 50, the first poll runs at once and then every 50 ms.
	 */
	private final long TIME = 50;
	private final long DELAY = 0;
	/**
	 * Held only in this object; it starts at 50 and is read and updated by promptMasterVolume.
	 */
	private int volume = INITIAL_VOLUME;
	

	public static final String INIT_ESN_VAL = "29962B34";
	public static final String INIT_NAI_VAL = "deviceuser@carrier.example";
	public static final String INIT_MEID_VAL = "A0000000000155";
	public static final String INIT_SILENCEALL_VAL = "NO";
	public static final String INIT_LOCATION_VAL = "OFF";
	private final String ON = "ON";
	private final String OFF = "OFF";
	private final String DIM = "DIM";
	private final String YES = "YES";
	
	public static final String UNKNOWN="N/A";
	public static final String INCOMINGCALL_VAL = "INCOMING_CALL";
	public static final String ENDKEY_VAL = "END_KEY";
	public static final String SMS_MSG_VAL = "SMS_MSG";
	
	public final String NAI = "sprint.user.nai";
	public final String MDN = "sprint.user.mdn";
	public final String MEID = "sprint.user.meid";
	public final String ESN = "sprint.device.esn";
	public final String NETWORK = "sprint.device.network";
	public final String HEADSET = "sprint.device.headset";
	public final String BATTERY = "sprint.device.battery";
	public final String FORMFACTOR = "sprint.device.formfactor";
	public final String SILENCEALL = "sprint.device.setting.silenceall";
	public final String LOCATION = "sprint.device.setting.location";
	public final String KEYTONEVOLUME = "sprint.device.setting.keytonevolume";
	public final String NETGUARD = "sprint.device.setting.netguard";
	public final String DATAROAMGUARD = "sprint.device.setting.dataroamguard";
	public final String AIRPLANEMODE = "sprint.device.setting.airplanemode";
	public final String DATASERVICE = "sprint.device.setting.dataservice";
	public final String VIBRATION = "sprint.device.setting.vibration";
	public final String BACKLIGHT_DISPLAY = "sprint.device.setting.backlight.display";
	public final String BACKLIGHT_KEYPAD = "sprint.device.setting.backlight.keypad";
	public final String KEYTONE = "sprint.device.setting.keytone";
	public final String PPPTEARDOWN = "sprint.device.setting.pppteardown";
	public final String DDTM = "sprint.device.setting.ddtm";
	public final static String ENDKEY = "sprint.device.interrupt.endkey"; 
	public final static String INCOMINGCALL = "sprint.device.interrupt.incomingcall"; 
	public final static String VOICEMAIL = "sprint.device.interrupt.voicemail"; 
	public final static String SMS = "sprint.device.interrupt.sms";
	public final static String PTT = "sprint.device.interrupt.ptt";	
	
	// sets up the initial properties and starts polling for changes
	public SystemImpl() {
		// The table must be filled before the timer is scheduled, because the first poll runs with
		// no delay and getValue fails for a key that has no entry.
		initProperties();
		timer = new Timer();
		timer.schedule(new UpdateValuesTask(), DELAY, TIME);
	}
	
	public static SystemImpl getSystemImplObj(){
		return instance;
	}
	
	/**
	 * Every key the timer watches gets an entry here. Only NAI, MDN, MEID and ESN are stored as
	 * protected. VIBRATION, BACKLIGHT_DISPLAY, BACKLIGHT_KEYPAD, KEYTONE, PPPTEARDOWN, DDTM and
	 * PTT get no entry, and isProtected then counts them as protected.
	 */
	private void initProperties() {
		
		// readable system state properties	
		systemStates.put( NETWORK,"", false);
		systemStates.put( HEADSET,"", false);
		systemStates.put( FORMFACTOR,"", false);
		systemStates.put( BATTERY,"", false);
		systemStates.put( SILENCEALL,INIT_SILENCEALL_VAL, false);
		systemStates.put( LOCATION,INIT_LOCATION_VAL, false);
		
		// protected system state properties	
		systemStates.put( NAI,   INIT_NAI_VAL,   true);
		systemStates.put( MDN,   "", true);
		systemStates.put( MEID,  INIT_MEID_VAL,  true);
		systemStates.put( ESN,   INIT_ESN_VAL,   true);
		systemStates.put( KEYTONEVOLUME, "", false);
		systemStates.put( NETGUARD, "", false);
		systemStates.put( DATAROAMGUARD, "", false);
		systemStates.put( AIRPLANEMODE,  "", false);
		systemStates.put( DATASERVICE,   "", false);
		systemStates.put( INCOMINGCALL,   "", false);
		systemStates.put( ENDKEY,   "", false);
		systemStates.put( VOICEMAIL,   "", false);
		systemStates.put( SMS,   "", false);
	}
	
	
	public void addSystemListener(SystemEventListener sel){
		listeners.addElement(sel); 
	}	
	
	/**
	 * Only these eight keys are polled. SILENCEALL, LOCATION and the protected keys are never
	 * compared or reported to listeners.
	 */
	private String [] systemStatePropNamesForListener = {NETWORK, HEADSET, BATTERY, FORMFACTOR, INCOMINGCALL, ENDKEY, VOICEMAIL, SMS };
	
	private String [] systemPropNames =  {NAI, MDN, MEID, ESN, NETWORK, HEADSET, BATTERY, FORMFACTOR, SILENCEALL, LOCATION, KEYTONEVOLUME, NETGUARD, 
			DATAROAMGUARD, AIRPLANEMODE, DATASERVICE, VIBRATION, BACKLIGHT_DISPLAY, BACKLIGHT_KEYPAD, KEYTONE, PPPTEARDOWN, DDTM, ENDKEY, INCOMINGCALL, VOICEMAIL, SMS};
	

	/**
	 * The field array itself is returned, so a change a caller makes to it is seen by later
	 * callers.
	 */
	public String[] getPropertiesList(){
		return systemPropNames;
	}
	
	
	/**
	 * A key with no table entry counts as protected here. For example, VIBRATION is read natively
	 * through this method, while getSystemState returns null for it.
	 */
	public String getProtectedProperty(String property) throws java.lang.SecurityException{

		if (systemStates.isProtected(property)) {
			return getProperty(property);
		} 
		else {
			return null;
		}
	
	}
	
	/**
	 * Returns the native value only for keys stored as unprotected; NAI or any key with no entry
	 * gives null.
	 */
	public String getSystemState(String property){
		if(!(systemStates.isProtected(property))){
			return getProperty(property);
		}
		return null;
	}
	
	
	/**
	 * Only checks the value and stores nothing. Eight properties have an allowed set; any other
	 * property passes unchecked. For example, BACKLIGHT_DISPLAY with DIM passes, while PPPTEARDOWN
	 * with NO throws. A null property, or a null value for a listed property, throws
	 * NullPointerException from equals.
	 */
	public void setSystemSetting(String property, String value) throws SecurityException, 
																		IllegalArgumentException,
																		NullPointerException{

		if (property.equals(SILENCEALL)){
			if(!value.equals(ON) && !value.equals(OFF))
				throw new IllegalArgumentException(SILENCEALL + "  should be:  " + ON +" or " + OFF);
		}
		else if (property.equals(VIBRATION)){
			if(!value.equals(ON) && !value.equals(OFF))
				throw new IllegalArgumentException(VIBRATION + "  should be: " + ON + " or " + OFF);
		}
		else if (property.equals(LOCATION)){
			if (!value.equals(ON) && !value.equals(OFF))
				throw new IllegalArgumentException(LOCATION + "  should be: " + ON + " or " + OFF);
		}
		else if (property.equals(BACKLIGHT_DISPLAY)){
			if (!value.equals(ON) && !value.equals(OFF) && !value.equals(DIM)){
				throw new IllegalArgumentException(BACKLIGHT_DISPLAY +"  should be:  " + ON +",  " + OFF + " or "+ DIM);				
			}
		}
		else if (property.equals(BACKLIGHT_KEYPAD)){
			if (!value.equals(ON) && !value.equals(OFF))
				throw new IllegalArgumentException(BACKLIGHT_KEYPAD +"  should be:  " + ON +" or  " + OFF );				
		}
		else if (property.equals(KEYTONE)){
			if (!value.equals(ON) && !value.equals(OFF))
				throw new IllegalArgumentException(KEYTONE +"  should be:  " + ON +" or  " + OFF);				
		}
		else if (property.equals(PPPTEARDOWN)){
			if (!value.equals(YES)){
				throw new IllegalArgumentException(PPPTEARDOWN + "  should be: " + YES);
			}
		}
		else if (property.equals(DDTM)){
			if (!value.equals(ON) && !value.equals(OFF))
				throw new IllegalArgumentException(DDTM + "  should be: " + ON + " or " + OFF);
		}
		
	}
	
	/**
	 * No check happens here; the value rules are kept only in setSystemSetting.
	 */
	public void setSetting(String property,String value){
		setProperty(property,value);
	}

	private native void setProperty(String property,String value);
	
	// the promptMasterVolume will show a form with the volume level indicated on a 
	// scale from 0-100.  The OK command returns to the previous screen.
	public void promptMasterVolume() {
		// Uses the display of the MIDlet the scheduler reports as active. The current screen is
		// captured first so that OK can restore it.
		Display display = Display.getDisplay(Scheduler.getScheduler().getActiveMIDlet());
		final Displayable previous = display.getCurrent();
		Command okCommand = new Command("OK", Command.OK, 1);
	
		final int MAX_VOL = 100; 
		volume = getVolume();

		Form form = new Form(VOLUME_HEADER);
		
		// The gauge is interactive, runs 0 to 100, and starts at the stored volume. It is sized 10
		// pixels smaller than the form in each direction.
		final Gauge gauge = new Gauge(VOLUME_GAUGE_TITLE, true, MAX_VOL, volume);
		gauge.setPreferredSize(form.getWidth()-10, form.getHeight()-10);
		form.append(gauge);
	
		form.addCommand(okCommand);
	
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {	
				if (c == okCommand)
					display.setCurrent(previous);
			}
		});

		// Each user change to the gauge is stored at once, so the level stays kept even if the
		// form is left without pressing OK.
		form.setItemStateListener(new ItemStateListener() {
			public void itemStateChanged(Item item) {
				int currVol = gauge.getValue();
				setVolume(currVol);
			}
		});
	
		display.setCurrent(form);		
	}
	
	private int getVolume() {
		return volume;
	}
	
	private void setVolume(int volume) {
		this.volume = volume;
	} 
	
	
	/**
	 * A URI of 513 characters is rejected, and null skips the length check and goes on to the
	 * lookup. Only a URI the registry maps to a suite changes the next muglet; otherwise the call
	 * does nothing.
	 */
	public void setExitURI(String exitURI) throws IllegalArgumentException {
		if (exitURI != null && (exitURI.length() > 512)) 
		throw new IllegalArgumentException("exitURI must not exceed 512 characters"); 
		MugletSuite m = MugletRegistry.getInstance().getMugletSuiteByURI(exitURI); 
	    if (m!= null) {
	        MugletRegistry.getInstance().setNextMuglet(m); 
	    }	 
	}
	
	
	// code for managing the listeners
	private class UpdateValuesTask extends TimerTask{
		public void run(){
			updateVariables();
		}
    }
	
	
	/**
	 * Runs on the timer thread. For each watched key the native value is compared with the stored
	 * one; it must not be null, because equals is called on it. For example, if HEADSET holds an
	 * empty value and the device now reports ON, listeners get (HEADSET, ON), the table then
	 * stores ON, and later polls stay quiet until the value changes again.
	 */
	private void updateVariables(){
		String systemProperty = "";  // system property that we're checking to see if it's changed
		String currentValue = "";
		String oldValue = "";
		for (int i=0; i < systemStatePropNamesForListener.length; i++){
			systemProperty = systemStatePropNamesForListener[i];
			currentValue = getProperty(systemProperty);	
			
		
			// get the old value from the HashTable.  if the old value != current value then update the Hash
			// and notify listeners
			oldValue = systemStates.getValue(systemProperty);
			if (!(currentValue.equals(oldValue))){
				updateListeners(systemProperty, currentValue);
				// The two-argument put only updates keys that already exist, so polling never adds
				// entries.
				systemStates.put(systemProperty, currentValue);
			}		
		}  // for
	}  // method
	
	
	/**
	 * The listener count is read once before the loop, and listeners are called in the order they
	 * were added, on the polling thread.
	 */
	private synchronized void updateListeners(String systemProperty, String newValue){
		int numOfListeners = listeners.size();
		SystemEventListener listener;
		for (int i=0; i < numOfListeners; i++){
			listener = (SystemEventListener)listeners.elementAt(i);
			listener.systemEvent(systemProperty, newValue);
		}
	}	
	

	private native String getProperty(String property);

	/* 
	 * This class inherits from Hashtable.  The objects that are added to this class will be of
	 * the type PropertyData.
	 */
	private class PropertyHash extends Hashtable{
	
		/**
		 * Always replaces any existing entry with a new one carrying the given flag.
		 */
		public void put(String key, String value, boolean isProtected){
			PropertyData propertyData = new PropertyData(value, isProtected);
			super.put(key, propertyData);
		}
	
		/**
		 * Keeps the entry's protected flag and changes only its value. Unknown keys are silently
		 * ignored.
		 */
		public void put(String key, String value){
			if (containsKey(key)){
				PropertyData propertyData = (PropertyData)get(key); 
				propertyData.setValue(value);
				super.put(key, propertyData);
			}		
		}
	
		/**
		 * Throws NullPointerException for a key with no entry.
		 */
		public String getValue(String key){
			PropertyData propertyData = (PropertyData)get(key);
			return propertyData.getValue();
		}
	
		/**
		 * For a key with no entry, get returns null and the call on it throws. The exception is
		 * caught and logged, and true is returned, so unknown keys count as protected.
		 */
		public boolean isProtected(String key){
			boolean isProtected;
			PropertyData propertyData = (PropertyData)get(key);
			try{
				isProtected = propertyData.isProtected();
			}
			catch (NullPointerException npe){
				System.out.println("NullPointerException was caught:");
				npe.printStackTrace();
				System.out.println("setting isProtected to true");
				return true;
			}

			return isProtected;
		}
	}

	/*
	 * this class is a holder class for every object that will be stored in the
	 * Hashtable class above
	 */
	private class PropertyData{
	
		private String value = new String();
		private boolean isProtected = false;
	
		public PropertyData(String value, boolean isProtected){
			this.value = value;
			this.isProtected = isProtected;
		}
	
		public boolean isProtected(){
			return isProtected;
		}
		public String getValue(){
			return value;
		}
		public void setValue(String value){
			this.value = value;
		}
		public void setIsProtected(boolean isProtected){
			this.isProtected = isProtected;
		}
	}    

}
