/*
 * Builds a binary message in an in-memory buffer: every write method appends to one
 * DataOutputStream over a ByteArrayOutputStream, and getbytes() returns a copy of everything
 * written so far. The delphi_* methods append little-endian integers made by the static
 * converters, while writeShort_f, writeInt, writeLong and the array writers use DataOutputStream's
 * big-endian order, so the caller picks byte order field by field. Most I/O failures are rethrown
 * as a RuntimeException without a cause.
 */
package com.weldera.bhu.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PubWrite {

	private ByteArrayOutputStream bytesout;
	private DataOutputStream dataout;

	public PubWrite(){
	    bytesout = new ByteArrayOutputStream();
		dataout = new DataOutputStream(bytesout);
	}
	
	/**
	 * Little-endian, low 16 bits only: i=0 puts n>>>8 in b[1], i=1 puts n in b[0], so 0x1234
	 * becomes {0x34, 0x12}.
	 */
	public static byte[] int2word(int n) {
		byte[] b = new byte[2];
		int j=1;
		for (int i = 0; i < 2; i++) {

			b[j] = (byte) (n >>> (8 - i * 8));
			j=j-1;
		}
		return b;
	}

	/**
	 * Same little-endian scheme over 4 bytes, so b[0] is the lowest byte and b[3] the highest.
	 * Each byte is also printed to standard output.
	 */
	public static byte[] int2int(int n) {
		System.out.println("write int:" + n);
		byte[] b = new byte[4];
		int j=3;
		for (int i = 0; i < 4; i++) {

			b[j] = (byte) (n >>> (24 - i * 8));
			System.out.println(b[j]);
			j=j-1;
		}
		return b;
	}
	public static byte[] long2byte(long n) {
		System.out.println("write int:" + n);
		byte[] b = new byte[8];
		int j=7;
		for (int i = 0; i < 8; i++) {

			b[j] = (byte) (n >>> (56 - i * 8));
			System.out.println(b[j]);
			j=j-1;
		}
		return b;
	}

	public void delphi_int(int i) {
		try {
			this.dataout.write(int2int(i));
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}
	public void delphi_long(long i) {
		try {
			this.dataout.write(long2byte(i));
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}
	public void delphi_word(int i) {
		try {
			this.dataout.write(int2word(i));
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public void writeUTF8(String str) {
		try {
			byte[] me = str.getBytes("UTF-8");
			// The length prefix is one byte, because write(int) keeps only the low 8 bits, so only
			// lengths up to 255 are stored unchanged.
			this.dataout.write(me.length);
			this.dataout.write(me);
		}catch(Exception ex){
			throw new RuntimeException();
		}
	}

	public void writebyte(byte bt){
		try {
			this.dataout.write(bt);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Writes two bytes, high byte first. Unlike the other writers, a failure here is printed and
	 * the call then returns normally.
	 */
	public void writeChar(char chr){
		try {
			this.dataout.writeChar(chr);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Writes the raw bytes with no length prefix, unlike the array writers below.
	 */
	public void writebytes(byte[] bt){
		for(int i=0;i<bt.length;i++){
			writebyte(bt[i]);
		}
	}

	public final void writeBoolean(boolean flag) {
		try {
			this.dataout.writeBoolean(flag);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public final void writebyte(int i) {
		try {
			this.dataout.writeByte(i);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	/**
	 * Each int[] and String[] writer first writes a two-byte big-endian element count, then the
	 * elements.
	 */
	public final void writebyte(int[] ai) {
		writeShort(ai.length);
		for (int i = 0; i < ai.length; i++)
			writebyte(ai[i]);
	}

	private void writeShort(int i) {
		try {
			this.dataout.writeShort(i);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public final void writeShort_f(int i) {
		try {
			this.dataout.writeShort(i);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public final void writeShort_f(int[] ai) {
		writeShort(ai.length);
		for (int i = 0; i < ai.length; i++)
			writeShort_f(ai[i]);
	}

	public final void writeInt(int i) {
		try {
			this.dataout.writeInt(i);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public final void writeInts(int[] ints) {
		writeShort(ints.length);
		for (int i = 0; i < ints.length; i++) {
			try {
				this.dataout.writeInt(ints[i]);
			} catch (Exception ex) {
				throw new RuntimeException();
			}
		}
	}

	public final void writeLong(long l) {
		try {
			this.dataout.writeLong(l);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	/**
	 * Uses DataOutputStream's modified UTF-8 with its own two-byte length, unlike writeUTF8.
	 */
	public final void writeUTF(String s) {
		try {
			this.dataout.writeUTF(s);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public final void writeUTF(String[] as) {
		writeShort(as.length);
		for (int i = 0; i < as.length; i++) {
			writeUTF(as[i]);
		}
	}

	public final byte[] getbytes() {
		return this.bytesout.toByteArray();
	}

	/**
	 * Left-pads with zeros to 8 characters, so "123" becomes "00000123". An empty string stays
	 * empty, and longer strings are returned unchanged.
	 */
	public static String get8code(String str){
		if (!str.equals("")){
			while (str.length() < 8){
				str = "0" + str;
			}
		}else{
			str="";
		}
		return str;
	}

}
