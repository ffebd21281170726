/*
 * Builds outgoing packets. buildPacket frames a command byte and optional payload as 'g', 't',
 * payload length, command, payload, then checksum. The public builders differ only in command byte
 * and payload layout. The authorization packet packs code, block and password into fixed-width
 * fields, and the encrypted packet appends AesCipher output.
 */
package com.galtavia.smartlocker.ble.protocol;

public class CommandBuilder {

    public static byte[] buildStatusQuery() {
        return buildPacket((byte) -127, null);
    }

    /**
     * The checksum is the XOR of command and payload. With no payload, that XOR is the command
     * byte itself, hence packTwo writing it twice: a status query is 'g', 't', 0, -127, -127. The
     * length byte from intToByte is exact only up to 255.
     */
    private static byte[] buildPacket(byte packetType, byte[] payload) {
        byte[] header = new byte[3];
        header[0] = 'g';
        header[1] = 't';
        int length = (payload != null) ? payload.length : 0;
        header[2] = ByteUtils.intToByte(length); // Length of payload

        byte[] content;

        if (length > 0) {
            byte[] command = ByteUtils.prepend(packetType, payload); // Command + Payload
            content = ByteUtils.append(command, ByteUtils.xorChecksum(command)); // CheckSum = XOR of Command + Payload
        } else {
            content = ByteUtils.packTwo(packetType, packetType); // CheckSum = XOR of Command + Payload
        }

        return ByteUtils.concat(header, content); // Header + Content
    }

    public static byte[] buildLocation(double latitude, double longitude) {
        // Latitude as 10 ASCII characters plus longitude as 9 gives a 19-byte payload.
        byte[] location = ByteUtils.concat(ByteUtils.doubleToBytes (latitude,10), ByteUtils.doubleToBytes(longitude, 9));
        return buildPacket ((byte) -127, location);
    }

    public static byte[] buildCommand(String commandLine) {
        return buildPacket((byte) -122, ByteUtils.hexToBytes(commandLine));
    }

    /**
     * Payload is 24 bytes: the api byte, the code as 12 hex digits in six bytes, a zero byte, and
     * block as four little-endian bytes (reversed from intToBytes, so 1 gives 01 00 00 00). Last
     * come the hex-decoded password bytes, zero-filled or cut to 12.
     */
    public static byte[] buildAuthPacket(String code, int block, String password, int api) {
        byte apiByte = ByteUtils.intToByte(api);
        byte[] codeBytes = ByteUtils.padHexToBytes(code, 12);
        codeBytes = ByteUtils.append(codeBytes, (byte) 0);
        byte[] blockBytes = new byte[]{0, 0, 0, 0};
        byte[] longBlock = ByteUtils.intToBytes(block, 4);
        blockBytes[0] = longBlock[3];
        blockBytes[1] = longBlock[2];
        blockBytes[2] = longBlock[1];
        blockBytes[3] = longBlock[0];

        codeBytes = ByteUtils.prepend(apiByte, codeBytes);
        byte[] sendContent = ByteUtils.concat(codeBytes, blockBytes);
        byte[] passBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0,
                                      0, 0, 0, 0};
        byte[] lockPass = ByteUtils.hexToBytes(password);
        System.arraycopy(lockPass, 0, passBytes, 0, Math.min(lockPass.length, 12));

        sendContent = ByteUtils.concat(sendContent, passBytes);
        return CommandBuilder.buildPacket((byte) -126, sendContent);
    }

    /**
     * Payload is 1, then password padded or cut to 16 characters, then AES of plusPass plus "LP",
     * which is a multiple of 16 bytes. Returns null if encryption throws.
     */
    public static byte[] buildEncryptedPacket(String password, String plusPass) {

        String longPass = ByteUtils.padLeft(password, 16);
        byte[] longPassBytes = longPass.getBytes();

        byte[] messageBytes = ByteUtils.prepend((byte) 1, longPassBytes);
        byte[] passedMessage;

        try {
            passedMessage =
                    ByteUtils.concat(messageBytes, AesCipher.encrypt((plusPass + "LP").getBytes()));
        } catch (Exception e) {
            return null;
        }
        return buildPacket((byte) -121, passedMessage);
    }

    public static byte[] buildPing() {
        return buildPacket((byte) -122, null);
    }

    public static byte[] buildReset() {
        return buildPacket((byte) -117, null);
    }
}
