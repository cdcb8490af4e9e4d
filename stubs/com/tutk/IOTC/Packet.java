package com.tutk.IOTC;

/**
 * Stand-in for the byte helpers of TUTK's IOTC SDK, which no registry serves: the IO control
 * messages hold little-endian ints.
 */
public class Packet {
	public static int byteArrayToInt_Little(byte[] data) {
		return byteArrayToInt_Little(data, 0);
	}

	public static int byteArrayToInt_Little(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}

	public static void intToByteArray_Little(int value, byte[] data, int offset) {
		for (int i = 0; i < 4; i++)
			data[offset + i] = (byte) (value >>> (i * 8));
	}
}
