package com.belvara.framework.model.bean;

/**
 * Reply data of the lock record upload (v2/third-party/bike/lockMessage); no field of it is read.
 */
public class CommitRecordResult {
}
