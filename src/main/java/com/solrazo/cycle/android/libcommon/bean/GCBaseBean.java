/*
 * Serializable root for beans, pinning serialVersionUID to 1.
 */
package com.solrazo.cycle.android.libcommon.bean;

import java.io.Serializable;

public class GCBaseBean implements Serializable{

    protected static final long serialVersionUID = 1L;
}
