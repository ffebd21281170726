/*
 * Runs Bluetooth LE scans and passes each named device found to a ScanResultListener with its RSSI
 * and a timestamp. startScan stops any running scan and starts a new one 400 ms later on a Timer
 * thread. Each start schedules a restart 6 s later, which restarts only while scanning is still
 * flagged, so the cycle repeats until stop. On API 21 and up the scan uses BluetoothLeScanner with
 * settings chosen by scanMode; below that it uses BluetoothAdapter.startLeScan. The timer tasks,
 * the callbacks and stop share the AtomicBoolean scanning flag.
 */
package com.galtavia.smartlocker.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.galtavia.smartlocker.ble.protocol.AppLog;
import com.galtavia.smartlocker.ble.protocol.SharedState;
import com.galtavia.smartlocker.ble.protocol.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleScanner
{
  /**
   * Empty, so buildScanFilters returns an empty list and the scan reports every device.
   */
  private static final UUID[] serviceUuids = new UUID[0];
  private BluetoothAdapter adapter;
  private LegacyScanCallback legacyCallback;
  private StartScanTask startScanTask;
  private Timer startTimer;
  private ScanResultListener listener;
  private RestartTask restartTask;
  private Timer restartTimer;
  private ScanCallbackHolder scanCallbackHolder;
  private AtomicBoolean scanning = new AtomicBoolean(false);
  /**
   * Only HIGH selects low-latency settings; every other level gets low-power settings.
   */
  private SignalLevel scanMode = SignalLevel.LOW;
  private final String tag = BleScanner.class.getSimpleName();

  public BleScanner(BluetoothAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * Both fields are cleared so the next schedule creates a new Timer, because a cancelled Timer
   * rejects new tasks with IllegalStateException.
   */
  private void cancelRestartTask()
  {
    if (this.restartTask != null)
    {
      this.restartTask.cancel();
      this.restartTask = null;
    }
    if (this.restartTimer != null)
    {
      this.restartTimer.cancel();
      this.restartTimer = null;
    }
  }

  private void cancelStartTask()
  {
    if (this.startScanTask != null)
    {
      this.startScanTask.cancel();
      this.startScanTask = null;
    }
    if (this.startTimer != null)
    {
      this.startTimer.cancel();
      this.startTimer = null;
    }
  }

  // Forwards a scan hit to the listener while scanning; devices without a name are skipped.
  private void dispatchResult(BluetoothDevice device, String name, int rssi, long timestamp)
  {
    // Results are dropped while SharedState.ready is true or scanning is off. They are also
    // dropped when neither an advertised nor a system device name is known.
    if (!SharedState.ready)
    {
      if (!this.scanning.get())
        return;
      if (name == null)
        return;
      if (this.listener != null)
        this.listener.onDeviceFound(device, name, rssi, timestamp);
    }
  }

  @TargetApi(21)
  private List<ScanFilter> buildScanFilters() {
    ArrayList<ScanFilter> filters = new ArrayList<>();
    if ((serviceUuids != null) && (serviceUuids.length > 0)) {
      for (UUID uuid : serviceUuids)
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
    }
    return filters;
  }

  @TargetApi(21)
  private ScanSettings buildLowLatencySettings()
  {
    return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
  }

  @TargetApi(21)
  private ScanSettings buildLowPowerSettings()
  {
    return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
  }

  private void stopScanning()
  {
    try
    {
      // compareAndSet lets only a caller that sees scanning true go on to stop the scanner. A
      // second call finds false and returns without touching the adapter.
      if (this.scanning.compareAndSet(true, false)){
        if (this.adapter == null) {
          return;
        }
    	  if (Build.VERSION.SDK_INT >= 21){
    		  // If the callback holder or the LE scanner is missing, nothing is stopped, although
    		  // the flag is already false.
    		  if ((this.scanCallbackHolder != null) && (this.scanCallbackHolder.scanCallback != null) && (this.adapter.getBluetoothLeScanner() != null)){
    			  this.adapter.getBluetoothLeScanner().stopScan(this.scanCallbackHolder.scanCallback);
    			  // Flushed batch results would reach onBatchScanResults, which the callback here
    			  // does not override.
    			  this.adapter.getBluetoothLeScanner().flushPendingScanResults(this.scanCallbackHolder.scanCallback);
    			  return;
    		  }
    	  } else if (this.legacyCallback != null)
		    this.adapter.stopLeScan(this.legacyCallback);
      } else {
	      return;
	    }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Cancels pending timers and drops the listener and callbacks, but does not call stopScanning. A
   * scan already running is ended only by stop, and a later start creates new callbacks as needed.
   */
  public void release()
  {
    cancelStartTask();
    cancelRestartTask();
    if (this.listener != null)
      this.listener = null;
    if (this.legacyCallback != null)
      this.legacyCallback = null;
    if (this.scanCallbackHolder != null)
      this.scanCallbackHolder = null;
  }

  /**
   * Cancels any earlier restart first, so at most one restart is pending. It is scheduled 6000 ms
   * after each start attempt, whether the start succeeded or threw.
   */
  public synchronized void scheduleRestart()
  {
    cancelRestartTask();
    this.restartTimer = new Timer();
    this.restartTask = new RestartTask();
    this.restartTimer.schedule(this.restartTask, 6000L);
  }

  public void setListener(ScanResultListener listener) {
    this.listener = listener;
  }

  public void setScanMode(SignalLevel scanMode) {
	  this.scanMode = scanMode;
  }

  /**
   * Stops any current scan, then schedules the new start 400 ms later on the start Timer's thread,
   * not on the caller's. Exceptions are swallowed, so a failure here leaves no scan and no restart
   * pending.
   */
  public synchronized void startScan()
  {
    try
    {
      cancelRestartTask();
      cancelStartTask();
      stopScanning();
      this.startTimer = new Timer();
      this.startScanTask = new StartScanTask();
      this.startTimer.schedule(this.startScanTask, 400L);
      return;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Cancels both timers before stopping, so no pending start or restart brings the scan back.
   */
  public synchronized void stop()
  {
    cancelRestartTask();
    cancelStartTask();
    stopScanning();
  }

  private class RestartTask extends TimerTask
  {
    private RestartTask()
    {
    }

    public void run()
    {
      AppLog.logDebug(BleScanner.this.tag, "scan restart : " + BleScanner.this.scanning.get());
      // Checks the flag under the scanner's lock, so stop cannot run between the check and
      // startScan. If stop has already cleared the flag, the cycle ends here.
      synchronized (BleScanner.this) {
        if (BleScanner.this.scanning.get()){
          BleScanner.this.startScan();
        }
      }
    }
  }

  private class StartScanTask extends TimerTask
  {
    private StartScanTask()
    {
    }

    public void run() {
      try{
    	  AppLog.logDebug(BleScanner.this.tag, "&&&&&&&&&&& btAdapter.startLeScan");
    	  if (BleScanner.this.adapter == null) {
    		  return;
    	  }
	      // The flag is set before the start call, so it is also true when no LE scanner exists
	      // and nothing starts. The scheduled restart then tries again.
	      BleScanner.this.scanning.set(true);
	      if (Build.VERSION.SDK_INT >= 21) {
	        // Created once and reused, so stopScanning passes stopScan the same ScanCallback
	        // instance that startScan received.
	        if (BleScanner.this.scanCallbackHolder == null)
	          BleScanner.this.scanCallbackHolder = new BleScanner.ScanCallbackHolder();
	        if (BleScanner.this.adapter.getBluetoothLeScanner() != null){
	        	ScanSettings scanSettings;
	        	switch (BleScanner.this.scanMode) {
		          case HIGH:
		            scanSettings = BleScanner.this.buildLowLatencySettings();
		            break;
		          default:
		            scanSettings = BleScanner.this.buildLowPowerSettings();
		            break;
	        	}
	        	BleScanner.this.adapter.getBluetoothLeScanner().startScan(BleScanner.this.buildScanFilters(), scanSettings, BleScanner.this.scanCallbackHolder.scanCallback);
	        }
	        
	      } else {
	        if (BleScanner.this.legacyCallback == null)
	          BleScanner.this.legacyCallback = new BleScanner.LegacyScanCallback();
	        BleScanner.this.adapter.startLeScan(BleScanner.this.legacyCallback);
	      }
	      BleScanner.this.scheduleRestart();
	      return;
         
      }catch (Exception e) {
    	  // A start that throws is tried again with the next restart, as when no LE scanner is there.
    	  BleScanner.this.scheduleRestart();
      }
      
    }
  }

  @TargetApi(18)
  private class LegacyScanCallback
    implements BluetoothAdapter.LeScanCallback
  {
    private LegacyScanCallback()
    {
    }

    private byte[] copyBytes(byte[] source, int offset, int length)
    {
      byte[] copy = new byte[length];
      System.arraycopy(source, offset, copy, 0, length);
      return copy;
    }

    // Reads the local name (AD types 0x08 and 0x09) from raw advertising data.
    private String parseDeviceName(byte[] scanRecord)
    {
      String name = null;
      if (scanRecord == null)
        return name;
   
      for (int pos = 0;pos < scanRecord.length; )
      {
        int typePos = pos + 1;
        // Each AD structure is a length byte, a type byte and then length-1 data bytes. Example:
        // bytes 05 09 followed by four data bytes give type 9 and 4 data bytes at pos+2, and the
        // next structure starts at pos+6. A zero length or a structure running past the array ends
        // the parse.
        int fieldLength = 0xFF & scanRecord[pos];
        if (fieldLength == 0) {
          break;
        }
        int dataLength = fieldLength - 1;
        int dataPos = typePos + 1;
        if (typePos >= scanRecord.length || dataPos + dataLength > scanRecord.length) {
          break;
        }
        switch (0xFF & scanRecord[typePos]){
	        case 8:
	        case 9:
	          // A later name field overwrites an earlier one.
	          name = new String(copyBytes(scanRecord, dataPos, dataLength));
	          break;
	        default:
	          break;
        }
        pos = dataPos + dataLength;
      }
      return name;
    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
      // The timestamp is wall-clock milliseconds taken on arrival, before the record is parsed.
      long now = System.currentTimeMillis();
      String name = device.getName();
      String advertisedName = parseDeviceName(scanRecord);
      // The advertised name wins over the cached system name. If both are null, dispatchResult
      // drops the device.
      if (!StringUtils.isEmpty(advertisedName))
        name = advertisedName;
      BleScanner.this.dispatchResult(device, name, rssi, now);
    }
  }

  private class ScanCallbackHolder
  {
    private ScanCallback scanCallback = new ScanCallback()
    {
      public void onScanResult(int callbackType, ScanResult result){
    	long now = System.currentTimeMillis();
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        ScanRecord scanRecord = result.getScanRecord();
        String deviceName = device.getName();
        String name = deviceName;
        // Same preference as the legacy path: a non-empty name from the scan record replaces
        // device.getName().
        if (scanRecord != null){        
        	String recordName = scanRecord.getDeviceName();
        	name = deviceName;
        	if (!StringUtils.isEmpty(recordName))
          name = recordName;
        }
        BleScanner.this.dispatchResult(device, name, rssi, now);
      }
    };

    @TargetApi(21)
    ScanCallbackHolder()
    {
    }
  }

  /**
   * Receives only results that have a non-null name and arrive while scanning is flagged.
   */
  public static abstract interface ScanResultListener
  {
    public abstract void onDeviceFound(BluetoothDevice device, String name, int rssi, long timestamp);
  }
}
