/*
 * Reads incoming frames laid out as CommandBuilder writes them: checks the magic bytes and
 * checksum, extracts the command and payload, and maps a payload error code to a message.
 * getCommand and getPayload index without checks, so they rely on isValidPacket passing first.
 */
package com.galtavia.smartlocker.ble.protocol;

import android.content.Context;

import com.belvara.framework.R;

public class PacketUtils {
    /**
     * Only the first payload byte is read. A missing payload counts as 0, which, like any code
     * outside -1 to -7, gives the generic protocol-error text.
     */
    public static String getErrorMessage(byte command, byte[] payload) {
        byte errorCode = (payload != null && payload.length > 0) ? payload[0] : 0;
        String errorMsg = "协议异常";
        if (errorCode == -0x01) {
            errorMsg = "锁已开";
        }
        else if (errorCode == -0x02) {
            errorMsg = "电量不足";
        }
        else if (errorCode == -0x03) {
            errorMsg = "开锁数据错误";
        }
        else if (errorCode == -0x04) {
            errorMsg = "内存空间不足";
        }
        else if (errorCode == -0x05) {
            errorMsg = "内存分配失败";
        }
        else if (errorCode == -0x06) {
            errorMsg = "没有权限";
        }
        else if (errorCode == -0x07) {
            errorMsg = "flash写入失败";
        }
        return errorMsg;
    }

    public static String getDefaultError(Context context) {
        return context.getString(R.string.default_error);
    }

    public static String getDefaultSendError(Context context) {
        return context.getString(R.string.default_send_error);
    }

    /**
     * Needs 5 bytes (3 header, command, checksum) plus the unsigned declared length. With no
     * payload the expected checksum is the command byte; otherwise it is the XOR of the command
     * and payload at indexes 3 to 3+len. So 'g', 't', 0, -127, -127 passes.
     */
    public static boolean isValidPacket(byte[] buff) {
        if (buff == null || buff.length < 5 || buff.length < ByteUtils.unsignedByte(buff[2]) + 5)
            return false;
        if (buff[0] != 'g' || buff[1] != 't')
            return false;
        int len = ByteUtils.unsignedByte(buff[2]);
        byte checksum = (len == 0) ? buff[3] : ByteUtils.xorChecksum(ByteUtils.subBytes(buff, 3, len + 1));

        if (checksum != buff[buff.length - 1])
            return false;
        return true;
    }

    public static boolean isNullOrEmpty(byte[] buff) {
        return buff == null || buff.length == 0;
    }

    public static byte getCommand(byte[] buff) {
        return buff[3];
    }

    /**
     * Checks only the minimum size, the magic bytes and that the command byte is 70; the checksum
     * is not verified here.
     */
    public static boolean isTypeF(byte[] buff) {
        if (buff == null || buff.length < 5)
            return false;
        if (buff[0] != 'g' || buff[1] != 't')
            return false;
        return buff[3] == 70;
    }

    public static boolean isTypeG(byte[] buff) {
        if (buff == null || buff.length < 5)
            return false;
        if (buff[0] != 'g' || buff[1] != 't')
            return false;
        return buff[3] == 71;
    }

    /**
     * The payload starts after the command at index 4, and its length is byte 2 read unsigned; a
     * buffer too short makes subBytes return null.
     */
    public static byte[] getPayload(byte[] buff) {
        return ByteUtils.subBytes(buff, 4, ByteUtils.unsignedByte(buff[2]));
    }
}
