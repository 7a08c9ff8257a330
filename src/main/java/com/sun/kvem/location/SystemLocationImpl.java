package com.sun.kvem.location;

/**
 * This is an implementation The System Location Class.
 * 
 */

public class SystemLocationImpl {

  public SystemLocationImpl() {
  }

  /**
   * The argument is ignored; nothing is stored.
   */
  public void setServerIPAddress(String ipAddress) throws SecurityException {
  }

  public void setServerIPPort(String portNumber) throws SecurityException {
  }

  //getBSCLatitude: returns the BSC latitude reported by native code.
  public String getBSCLatitude() throws SecurityException {
    
    // Whatever the native side returns is passed through unchanged.
    return getBSCLat();
  }

  private native String getBSCLat();
  
  public String getBSCLongitude() throws SecurityException {

      return getBSCLong();

  }
  
  private native String getBSCLong();

}
