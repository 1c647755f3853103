/*
 * Converts between byte arrays and primitive values, mostly with the least significant byte first.
 * readIntFrom pulls four bytes from a DataInput through a caller-supplied buffer; getInt,
 * getUnsignedShort and getLong decode at an offset; writeHeader encodes one int into a 16-byte
 * header. The methods keep no state and do no bounds checks of their own, so a short array raises
 * ArrayIndexOutOfBoundsException.
 */
package kh.android.dir.codec;

import java.io.DataInput;
import java.io.IOException;

import vendor.codec.base.error.CodecException;

public class LittleEndian
{

	/**
	 * Read the first 4 bytes of an inputStream as an int (little-endian).
	 * 
	 * @param intBuf
	 *            a 4-byte array to hold intermediate values read.
	 * @throws CodecException
	 *             when the data cannot be read.
	 */
	public static int readIntFrom(DataInput in, byte[] intBuf) throws CodecException
	{
		try
		{
			in.readFully(intBuf,0,4);
		}
		catch (IOException e)
		{
			throw new CodecException(e);
		}
		// Bytes 01 02 03 04 give num1 0x0201 and num2 0x0403, so the result is 0x04030201; a last
		// byte of 0x80 or more gives a negative int.
		int num1 = (0xff & intBuf[0]) | ((0xff & intBuf[1])<<8);
		int num2 = (0xff & intBuf[2]) | ((0xff & intBuf[3])<<8);
		return num1 | (num2<<16);
	}

	public static long getLong(byte[] bytes, int offset)
	{
		long res = 0;
		// The highest byte is loaded first and each shift moves earlier bytes up, so bytes[offset]
		// ends in the lowest 8 bits.
		res = bytes[offset + 7] & 0xff;
		res <<= 8;
		res |= bytes[offset + 6] & 0xff;
		res <<= 8;
		res |= bytes[offset + 5] & 0xff;
		res <<= 8;
		res |= bytes[offset + 4] & 0xff;
		res <<= 8;
		res |= bytes[offset + 3] & 0xff;
		res <<= 8;
		res |= bytes[offset + 2] & 0xff;
		res <<= 8;
		res |= bytes[offset + 1] & 0xff;
		res <<= 8;
		res |= bytes[offset] & 0xff;
		return res;
	}

	public final static short getShort(byte[] bytes,int position)
	{
		short res = 0;
		res = (short)(bytes[position] & 0xff);
		res <<= 8;
		res |= bytes[position + 1] & 0xff;
		return res;
	}

	public static int getUnsignedShort(byte[] partData,int offset)
	{
		// Masking both bytes keeps the result in 0..65535; FF at offset and 7F after it give
		// 0x7FFF.
		int i0 = (0xff & partData[offset]);
		int i1 = 0xff & partData[offset + 1];
		i1 <<= 8;
		return i0 | i1;
	}

	public static int getInt(byte[] bytes,int offset)
	{
		int num1 = (0xff & bytes[offset]) | ((0xff & bytes[offset+1])<<8);
		int num2 = (0xff & bytes[offset+2]) | ((0xff & bytes[offset+3])<<8);
		return num1 | (num2<<16);
	}

	public static void writeHeader(byte[] fileIdentifierString,int headerSize,int fileCount)
	{

		// headerSize fills bytes 0 to 3 lowest byte first, so 0x12345678 is written as 78 56 34
		// 12; the array needs at least 16 elements.
		fileIdentifierString[0] = (byte)headerSize;
		fileIdentifierString[1] = (byte)(headerSize >> 8);
		fileIdentifierString[2] = (byte)(headerSize >> 16);
		fileIdentifierString[3] = (byte)(headerSize >> 24);

		// remaining header bytes are zeroed
		fileIdentifierString[4] = 0;
		fileIdentifierString[5] = 0;
		fileIdentifierString[6] = 0;
		fileIdentifierString[7] = 0;
		fileIdentifierString[8] = 0;
		fileIdentifierString[9] = 0;
		fileIdentifierString[10] = 0;
		fileIdentifierString[11] = 0;
		fileIdentifierString[12] = 0;
		fileIdentifierString[13] = 0;
		fileIdentifierString[14] = 0;
		fileIdentifierString[15] = 0;
	}

	public static byte[] toBytes(char[] chars)
	{
		// In Java, throw null raises a NullPointerException.
		if (chars == null) throw null;
		byte[] b = new byte[chars.length];
		for (int i = 0; i < chars.length; i++)
		{
			b[i] = (byte)chars[i];
		}
		return b;
	}

}
