/*
 * Identifies a dialog by a level and a uuid. Two tags are equal only when both fields match, and
 * the class is Serializable so a tag can be serialized.
 */
package com.solrazo.cycle.android.libcommon.businessservice.dialog;

import java.io.Serializable;

public class DialogTag implements Serializable {

    int level;
    String uuid;

    public DialogTag(int level, String uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof DialogTag) {
            DialogTag dialogTag = (DialogTag) obj;
            // Compares uuid by value. A tag whose own uuid is null throws NullPointerException
            // here unless compared with itself.
            if (level == dialogTag.level && uuid.equals(dialogTag.uuid)) {
                return true;
            }
        }

        return false;
    }
}
