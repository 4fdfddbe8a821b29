/*
 * Collects remote devices reported by a Bluetooth inquiry and, when the inquiry ends, hands them
 * as an array with a status name to the Bluetooth object. deviceDiscovered only appends, while
 * inquiryCompleted copies, reports, then drops both references, so one instance serves a single
 * inquiry.
 */
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class DeviceDiscoverer implements DiscoveryListener
{
 private Bluetooth bluetooth = null;
 private Vector devices = null;
 private RemoteDevice[] deviceArray = null;

 public DeviceDiscoverer(Bluetooth bluetooth)
 {
  this.bluetooth = bluetooth;
  this.devices = new Vector();
 }

 public void deviceDiscovered(RemoteDevice bluetoothDevice,
                              DeviceClass deviceClass)
 {
  devices.addElement(bluetoothDevice) ;
 }

 public void inquiryCompleted(int discType)
 {
  // Stays empty if discType matches none of the three cases below.
  String status = "";
  switch(discType)
  {
   case DiscoveryListener.INQUIRY_COMPLETED:
   {
    status = "INQUIRY_COMPLETED";
    break;
   }
   case DiscoveryListener.INQUIRY_TERMINATED:
   {
    status = "INQUIRY_TERMINATED";
    break;
   }
   case DiscoveryListener.INQUIRY_ERROR:
   {
    status = "INQUIRY_ERROR";
    break;
   }
  }
  // Copies the Vector into a typed array for the callback, so three found devices give a
  // length-three array.
  deviceArray = new RemoteDevice[devices.size()];
  for(int i=0;i<devices.size();i++)
  {
   deviceArray[i] = (RemoteDevice)devices.elementAt(i);
  }
  bluetooth.deviceInquiryFinished(deviceArray,status);
  devices.removeAllElements();
  bluetooth = null;
  devices = null;
 }

 public void servicesDiscovered(int transID,
                                ServiceRecord[] serviceRecord)
 {
  //not used
 }

 public void serviceSearchCompleted(int transID, int respCode)
 {
  //not used
 }
}
