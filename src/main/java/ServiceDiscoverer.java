import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Keeps the first service record found during one service search and passes it to Bluetooth,
 * with the search's status, when the search ends. The record is null if none was found.
 */
public class ServiceDiscoverer implements DiscoveryListener
{
 private Bluetooth bluetooth = null;
 private ServiceRecord service = null;

 public ServiceDiscoverer(Bluetooth bluetooth)
 {
  this.bluetooth = bluetooth;
 }

 public void deviceDiscovered(RemoteDevice bluetoothDevice,
                              DeviceClass deviceClass)
 {
  //not used
 }

 public void inquiryCompleted(int discType)
 {
  //not used
 }

 public void servicesDiscovered(int transID,
                                ServiceRecord[] serviceRecord)
 {
  service = serviceRecord[0];
 }

 public void serviceSearchCompleted(int transID, int respCode)
 {
  String status = "";
  switch(respCode)
  {
   case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
   {
    status = "SERVICE_SEARCH_COMPLETED";
    break;
   }
   case DiscoveryListener.SERVICE_SEARCH_TERMINATED:
   {
    status = "SERVICE_SEARCH_TERMINATED";
    break;
   }
   case DiscoveryListener.SERVICE_SEARCH_ERROR:
   {
    status = "SERVICE_SEARCH_ERROR";
    break;
   }
   case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
   {
    status = "SERVICE_SEARCH_NO_RECORDS";
    break;
   }
   case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
   {
    status = "SERVICE_SEARCH_DEVICE_NOT_REACHABLE";
    break;
   }
  }
  bluetooth.serviceSearchFinished(service, status);
 }
}
