/*
 * Holds one audio frame as four int header fields (magic, frame number, timestamp, length)
 * followed by payload bytes, and moves it to and from a data stream. writeByte passes each header
 * int through FormatTransfer.toLH and then writes the payload. readByte2Data reads each int with
 * DataInputStream and then flips it with FormatTransfer.reverseInt before storing it.
 */
package com.weldera.bhu.model;

import com.weldera.bhu.util.FormatTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AUDIO_Type {
	static final int BUFFER_SIZE = 4096;
	byte[] audioData;
	int u32Magic;
	int u32FrameNo;
	int u32Pts; 
	int u32Len;
	
	public AUDIO_Type() {
		// The fixed magic set here is only what writeByte emits; readByte2Data overwrites it with
		// whatever the stream carries, without checking it.
		u32Magic = 857874995;
	}
	public byte[] getAudioData() {
		return audioData;
	}
	
	public void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}
	
	public long getU32Magic() {
		return u32Magic;
	}

	public long getU32FrameNo() {
		return u32FrameNo;
	}
	public void setU32FrameNo(int u32FrameNo) {
		this.u32FrameNo = u32FrameNo;
	}

	public long getU32Pts() {
		return u32Pts;
	}
	
	public void setU32Pts(int u32Pts) {
		this.u32Pts = u32Pts;
	}

	public long getU32Len() {
		return u32Len;
	}
	public void setU32Len(int u32Len) {
		this.u32Len = u32Len;
	}
	
	public void writeByte(DataOutputStream out){
		try {
			out.write(FormatTransfer.toLH(u32Magic));
			out.write(FormatTransfer.toLH(u32FrameNo));
			out.write(FormatTransfer.toLH(u32Pts));
			out.write(FormatTransfer.toLH(u32Len));
			// audioData must be set before writing, because writing a null array throws a
			// NullPointerException that the IOException catch does not handle.
			out.write(audioData);
			
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void readByte2Data(DataInputStream in) throws IOException{
		try {
			u32Magic = in.readInt();
			u32Magic = FormatTransfer.reverseInt(u32Magic);
			u32FrameNo = in.readInt();
			u32FrameNo = FormatTransfer.reverseInt(u32FrameNo);
			u32Pts = in.readInt();
			u32Pts = FormatTransfer.reverseInt(u32Pts);
			u32Len = in.readInt();
			u32Len = FormatTransfer.reverseInt(u32Len);
			// Only a length of exactly 21 reads a payload. Any other length leaves audioData null
			// and its bytes are skipped in the stream.
			if(u32Len==21){
				audioData = new byte[u32Len];
				in.readFully(audioData,0,u32Len);
			}
			else{
				audioData= null;
				// A zero or negative length consumes nothing more, so the next read starts right
				// after the sixteen header bytes.
				if(u32Len>0){
					in.readFully(new byte[u32Len]);
				}
			}
			
		} catch (IOException e) {
			throw e;
		}
	}
	

}
