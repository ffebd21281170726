/*
 * Runs one unlock or lock attempt at a time for the whole process. The bike id is resolved to a
 * LockBean, from a one-hour cache or a LockNoRequest, and the lock is then found by Bluetooth LE
 * scan. Once connected, the lock's key source goes to the server, and the returned command goes
 * back to the lock. The records the lock reports are then committed or uploaded. Singleton fields
 * carry the attempt's state between these callbacks, and every outcome reaches the host through
 * CallbackManager.
 */
package com.belvara.framework.unlock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.account.DebugLog;
import com.belvara.framework.account.PreferenceStore;
import com.belvara.framework.api.CallbackManager;
import com.belvara.framework.api.Error;
import com.belvara.framework.api.UnlockRequest;
import com.belvara.framework.ble.BleController;
import com.belvara.framework.ble.BleLockController;
import com.belvara.framework.model.bean.CommitRecordResult;
import com.belvara.framework.model.bean.LockBean;
import com.belvara.framework.model.bean.LockCmdResult;
import com.belvara.framework.model.bean.LockRecord;
import com.belvara.framework.model.bean.OnlyMessageBean;
import com.belvara.framework.network.ResultCallback;
import com.belvara.framework.request.LockHistoryRequest;
import com.belvara.framework.request.LockNoRequest;
import com.belvara.framework.request.LockRecordRequest;
import com.belvara.framework.request.UnlockFailRequest;
import com.belvara.framework.request.UnlockPassRequest;
import com.belvara.framework.config.ValueSetChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * class to control unlock/lock action
 */

public class UnlockManager {

    private static volatile UnlockManager instance;

    /**
     * Target lock of the current attempt. It is a stub holding only the bike id after startUnlock
     * or startLock, the looked-up lock after startBle, and null once the lock accepts the unlock
     * command.
     */
    private LockBean lockBean;
    private LockNoRequest lockFetcher;

    /**
     * Lookup results keyed by "bikeId_" plus the bike id, each stamped with its fetch time.
     * Entries are overwritten but never removed.
     */
    private Map<String, LockBean> lockCache = new HashMap<>();
    private BleController bleManager;

    /**
     * True from startUnlock until the lock accepts the command or the attempt fails; while true,
     * onCommandTimeout sends the location to the lock.
     */
    private boolean unlocking;
    /**
     * True while this member's records are to be committed rather than uploaded. It is set by
     * onCommandAccepted or startLock and cleared when the lock is seen closed or the attempt
     * fails.
     */
    private boolean observing;

    private String bikeId;
    private String lockNo;

    private boolean macFound;
    private boolean cacheChecked;
    /**
     * Holds lock numbers, not MACs, whose address has already been stored during this scan.
     */
    private ArrayList<String> scannedMacs = new ArrayList<>();
    /**
     * Last command fetched from the server, kept so retryUnlockCmd can resend it; retryCount
     * counts those resends and restarts with each new command.
     */
    private LockCmdResult lastCmdResult;
    private int retryCount = 0;
    /**
     * Last record handed to commitRecord; onCommandTimeout reads it to tell that the lock has
     * closed.
     */
    private LockRecord lockRecord;


    private LockHistoryRequest uploadAction;
    private LockRecordRequest commitAction;

    // message 1 signals that the unlock attempt timed out
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both flags are cleared before reporting so no other callback keeps the attempt
            // alive. It then reports code -8 with action 7 and drops the BLE listener.
            if (msg.what == 1) {
                unlocking = false;
                observing = false;
                reportError(bikeId, lockNo, 7, Error.UNLOCK_ERROR_TIME_OUT, "unlock time out");
                stopBle();
            }
        }
    };

    private UnlockManager() {
    }

    public static UnlockManager getInstance() {
        if (instance == null) {
            synchronized (UnlockManager.class) {
                if (instance == null) {
                    instance = new UnlockManager();
                }
            }
        }
        return instance;
    }

    private void startBle(LockBean lock) {
        // A lock type outside the ValueSetChecker set ends the attempt with action 8 and code 0
        // before any scan, and lockBean keeps its earlier value.
        if (!ValueSetChecker.contains(lock.getLockType())) {
            reportError(lock.getBikeId(), lock.getLockNo(), 8, Error.UNLOCK_OTHER_ERROR, "Unsupported lock");
            observing = false;
            unlocking = false;
            return;
        }
        lockBean = lock;
        lockNo = lockBean.getLockNo();
        DebugLog.error("startBLE");
        startBleScan();
    }

    private void uploadRecord(final LockRecord record) {
        // Ignored records are only deleted from the lock. Otherwise one reused LockHistoryRequest
        // sends the record, and the record is deleted from the lock only after the server accepts
        // it.
        if (record.shouldIgnored()) {
            bleManager.deleteRecord(record.getBikeTradeNo());
            return;
        }
        if (uploadAction == null) {
            uploadAction = new LockHistoryRequest(record);
        }
        uploadAction.setLockRecord(record);
        uploadAction.fetch(new ResultCallback<OnlyMessageBean>() {
            @Override
            public void onSuccess(OnlyMessageBean result) {
                bleManager.deleteRecord(record.getBikeTradeNo());
            }

            @Override
            public void onFailure(int stateCode, String msg) {
            }
        }, OnlyMessageBean.class);
    }

    private void sendUnlockCmd(final String keySource, String lockNo) {
        UnlockPassRequest unlockPass = new UnlockPassRequest(keySource, bikeId);
        unlockPass.fetch(new ResultCallback<LockCmdResult>() {
            @Override
            public void onSuccess(LockCmdResult result) {
                retryCount = 0;
                lastCmdResult = result;
                bleManager.sendUnlockCommand(result, "" + BelvaRaSDK.getInstance().getMemberId());
            }

            @Override
            public void onFailure(int stateCode, String msg) {
                reportError(lockBean.getBikeId(), lockBean.getLockNo(), 9, Error.UNLOCK_ERROR_INTERNET, "unlockPass failed");
            }
        }, LockCmdResult.class);
    }

    /**
     * Cancels the pending timeout first, so a timeout cannot report a second failure for the same
     * attempt. Only a positive errorAction also posts an UnlockFailRequest, with no callback,
     * while the listener is told in every case.
     */
    private void reportError(String bikeId, String lockNo, int errorAction, int errorCode, String errorMsg) {
        timeoutHandler.removeMessages(1);
        CallbackManager.getInstance().onUnlockError(errorMsg, errorCode);
        if (errorAction > 0) {
            UnlockFailRequest errorReport = new UnlockFailRequest(errorAction, bikeId, lockNo, errorMsg);
            errorReport.fetch(null, OnlyMessageBean.class);
        }
    }

    /**
     * An unlock record that commits successfully is what reports unlock success. If its commit
     * fails, BLE stops and the server state code is passed on for CallbackManager to remap, so
     * 4003 becomes -9. A failed commit of any other record is silent, and the record stays on the
     * lock.
     */
    private void commitRecord(final LockRecord record) {
        if (record.shouldIgnored()) {
            bleManager.deleteRecord(record.getBikeTradeNo());
            return;
        }
        lockRecord = record;
        if (commitAction == null) {
            commitAction = new LockRecordRequest(record);
        }
        commitAction.setLockRecord(record);
        commitAction.fetch(new ResultCallback<CommitRecordResult>() {
            @Override
            public void onSuccess(CommitRecordResult result) {
                if (record.isUnLock()) notifyUnlockSuccess();
                bleManager.deleteRecord(record.getBikeTradeNo());
            }

            @Override
            public void onFailure(int stateCode, String msg) {
                if (record.isUnLock()) {
                    stopBle();
                    reportError(bikeId, lockNo, 9, stateCode, msg);
                }
            }
        }, CommitRecordResult.class);
    }

    private void initBleAgent() {
        // Stops scanning, disconnects and removes the listener, so callbacks left from a previous
        // attempt cannot act on the new attempt's state.
        if (bleManager == null) {
            bleManager = BleLockController.getInstance();
        }
        bleManager.stopScan();
        bleManager.disconnect();
        bleManager.setListener(null);
    }

    private void fetchLockBean() {
        // A lock cached 59 minutes ago is reused, while one cached 61 minutes ago is fetched
        // again, since 3600000 ms is one hour.
        LockBean lock = lockCache.get("bikeId_" + bikeId);
        // cached lock info is valid for one hour
        if (lock != null && System.currentTimeMillis() - lock.getCreateTime() < 3600000L) {
            DebugLog.info("bikeId: " + bikeId + " lockNo: " + lock.getLockNo() + " cache GOT");
            startBle(lock);
            return;
        }

        // One fetcher is reused; a request still in flight is cancelled before the new bike id is
        // set and fetched.
        if (lockFetcher == null) {
            lockFetcher = new LockNoRequest(bikeId);
        } else {
            lockFetcher.cancel();
        }
        lockFetcher.parseResultCode(bikeId);
        lockFetcher.fetch(new ResultCallback<LockBean>() {
            @Override
            public void onSuccess(LockBean result) {
                result.setCreateTime(System.currentTimeMillis());
                lockCache.put("bikeId_" + bikeId, result);
                startBle(result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // Only an unlock attempt reports a lookup failure; a lock attempt just stops
                // observing.
                if (unlocking) {
                    unlocking = false;
                    reportError(lockBean.getBikeId(), lockBean.getLockNo(), 9, Error.UNLOCK_ERROR_INTERNET, "get lockId failed");
                }
                observing = false;
            }
        }, LockBean.class);
    }

    private void startBleScan() {
        scannedMacs.clear();
        macFound = false;
        cacheChecked = false;
        bleManager.setListener(new BleController.BleListener() {
            @Override
            public void onServiceConnected() {

            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onReady() {
                DebugLog.info("onBLEConnected");
                // Asks for the records stored on the lock right after connecting; they arrive
                // through onRecord.
                bleManager.requestLockRecords();
            }

            @Override
            public void onRecord(LockRecord record) {
                DebugLog.info("onGetRecord: memberId--> " + record.getMemberId() + " transType---> " + record.getTransType());
                DebugLog.info("onGetRecord:  observing --- " + observing);
                // Records from another member, or any record while not observing, go to history
                // upload. Only this member's records during observation are committed.
                if (!observing || record.getMemberId() != BelvaRaSDK.getInstance().getMemberId()) {
                    uploadRecord(record);
                    return;
                }
                commitRecord(record);
            }

            @Override
            public void onBikeScanned(String lock, String mac) {
                // On the first scan result, a MAC stored for the target lock number is used to
                // connect at once, without waiting to see that lock advertise.
                if (!cacheChecked) {
                    String cacheMac = PreferenceStore.init(BelvaRaSDK.getInstance().getContext()).getString("lock_mac_" + lockBean.getLockNo(), "");
                    cacheChecked = true;
                    if (!TextUtils.isEmpty(cacheMac)) {
                        DebugLog.info("LOCK MAC ADDRESS CACHE GOT: " + lockBean.getLockNo() + " " + cacheMac);
                        macFound = true;
                        bleManager.connect(cacheMac);
                    }
                }
                if (lockBean != null) {
                    // A match by lock number connects unless a connect was already issued, and
                    // stores its MAC for later attempts.
                    if (lockBean.getLockNo().equals(lock) && !macFound) {
                        macFound = true;
                        lockNo = lockBean.getLockNo();
                        DebugLog.info("TARGET --- " + lockBean.getLockNo() + "  SCANNED --- " + lock + " " + mac);
                        DebugLog.info("startConnect---");
                        bleManager.connect(mac);
                        PreferenceStore.init(BelvaRaSDK.getInstance().getContext()).putString("lock_mac_" + lock, mac);
                        return;
                    }

                    // Every other lock number seen gets its MAC stored once per scan, so a later
                    // attempt for it can connect from the store.
                    if (scannedMacs.contains(lock)) return;
                    DebugLog.debug("TARGET --- " + lockBean.getLockNo() + "  SCANNED --- " + lock + " " + mac);
                    scannedMacs.add(lock);
                    PreferenceStore.init(BelvaRaSDK.getInstance().getContext()).putString("lock_mac_" + lock, mac);
                }
            }

            @Override
            public void onConnectFailed(String errMsg) {
                // A connection failure first resends the last command, up to three times. Only
                // when no command was fetched or the retries are spent does the attempt fail with
                // code -4 and action 8.
                if (retryUnlockCmd()) return;
                unlocking = false;
                observing = false;
                reportError(bikeId, lockNo, 8, Error.UNLOCK_ERROR_CMD_ERROR, errMsg);
            }

            @Override
            public void onUnlockFailed(String errMsg) {
                unlocking = false;
                observing = false;
                reportError(bikeId, lockNo, 8, Error.UNLOCK_ERROR_CMD_ERROR, errMsg);
            }

            @Override
            public void onLockRejected(String errMsg) {

            }

            @Override
            public void onBikeDetails(String mac, String keySource, String lockNo, String bikeNo) {
                // The key source from the lock starts the server fetch of the unlock command.
                sendUnlockCmd(keySource, lockNo);
            }

            @Override
            public void onCommandFailed(String errMsg) {
                if (retryUnlockCmd()) return;
                unlocking = false;
                observing = false;
                reportError(bikeId, lockNo, 8, Error.UNLOCK_ERROR_CMD_ERROR, errMsg);
            }

            @Override
            public void onCommandAccepted() {
                // Switches from unlocking to observing and asks for records, so success is
                // reported only once the unlock record is committed. Normal mode undoes the high
                // mode set by startUnlock, and clearing lockBean keeps connectLock from scanning
                // again.
                unlocking = false;
                observing = true;
                bleManager.requestLockRecords();
                bleManager.setNormalMode();
                lockBean = null;
            }

            @Override
            public void onCommandTimeout() {
                DebugLog.info("onRecordEmpty:  observing --- " + observing);
                // While unlocking, the lock is sent the SDK's latitude and longitude. While
                // observing, a last committed record that is not an unlock means the lock is
                // closed, so the listener is told and BLE is torn down.
                if (unlocking) {
                    DebugLog.info("直接开锁");
                    bleManager.sendLocation(BelvaRaSDK.getInstance().getLatitude(), BelvaRaSDK.getInstance().getLongitude());
                } else if (observing && lockRecord != null && !lockRecord.isUnLock()) {
                    DebugLog.info("关锁成功");
                    observing = false;
                    lockRecord = null;
                    notifyLocked();
                    bleManager.disconnect();
                    bleManager.stopScan();
                    bleManager.setListener(null);
                }
            }

            @Override
            public void onCommandDone() {
                DebugLog.error("onBleLocked");
                bleManager.requestLockRecords();
            }
        });

        // When not ready, a status refresh is requested and scanning is not started here. Without
        // Bluetooth LE, the attempt fails as missing Bluetooth 4.0 with action 7.
        if (bleManager.isBleSupported()) {
            if (!bleManager.isReady()) {
                BleLockController.getInstance().refreshStatus();
                return;
            }
            if (!bleManager.isScanning()) {
                connectLock();
            }
        } else {
            unlocking = false;
            observing = false;
            reportError(lockBean.getBikeId(), lockBean.getLockNo(), 7, Error.UNLOCK_ERROR_LOW_ANDROID_VERSION, "no bluetooth 4.0");
        }
    }

    private void connectLock() {
        if (lockBean == null) return;
        bleManager.startScan();
    }

    private boolean retryUnlockCmd() {
        LockCmdResult result = lastCmdResult;
        // With a stored command, calls at retryCount 0, 1 and 2 resend and return true, and the
        // fourth call sees 3 and returns false.
        if (result == null || retryCount >= 3) return false;
        retryCount += 1;
        bleManager.sendUnlockCommand(result, "" + BelvaRaSDK.getInstance().getMemberId());
        return true;
    }

    private void notifyUnlockSuccess() {
        // Cancels the timeout but leaves the listener in place, so the later onLocked still
        // reaches it.
        timeoutHandler.removeMessages(1);
        CallbackManager.getInstance().onUnlockSuccess();
    }

    private void notifyLocked() {
        CallbackManager.getInstance().onLocked();
    }

    /**
     * start unlock
     *
     * @param unlockRequest the unlock request with the bike id and the third party login params
     */
    public void startUnlock(UnlockRequest unlockRequest) {
        bikeId = unlockRequest.getBikeId();
        // A stub with only the bike id, so failures reported before the lookup ends still carry
        // it.
        lockBean = new LockBean();
        lockBean.setBikeId(bikeId);
        unlocking = true;
        observing = false;
        lockRecord = null;
        lastCmdResult = null;
        initBleAgent();
        bleManager.disconnect();
        bleManager.setHighMode();
        // Message 1 is the timeout. reportError and notifyUnlockSuccess cancel it, and if it fires
        // it fails the attempt with UNLOCK_ERROR_TIME_OUT. It is armed before the lookup, which may
        // already fail the attempt.
        timeoutHandler.sendEmptyMessageDelayed(1, BelvaRaSDK.getInstance().getUnlockTimeout());
        fetchLockBean();
    }

    /**
     * stop BLE; with the listener gone, nothing is observed any more
     */
    public void stopBle() {
        observing = false;
        initBleAgent();
        bleManager.disconnect();
        bleManager.stopScan();
    }

    /**
     * start lock
     *
     * @param unlockRequest the unlock request with the bike id and the third party login params
     */
    public void startLock(UnlockRequest unlockRequest) {
        // A lock request while already observing is ignored. Unlike startUnlock, no timeout is
        // armed, and lockRecord and lastCmdResult are kept.
        if (observing) return;
        bikeId = unlockRequest.getBikeId();
        lockBean = new LockBean();
        lockBean.setBikeId(bikeId);
        unlocking = false;
        observing = true;
        initBleAgent();
        fetchLockBean();
    }
}
