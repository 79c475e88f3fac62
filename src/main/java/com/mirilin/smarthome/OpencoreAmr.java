/*
 * Declares static native bindings to the opencore-amr library for AMR encoding and decoding,
 * loaded when the class initializes; each init call returns an int handle that the matching encode
 * or decode and exit calls take.
 */
package com.mirilin.smarthome;

public class OpencoreAmr {
    public static native int encoderInit(int dtxMode);
    public static native int  encoderEncode(int encHandle, int vad, short[] linear, byte[] amr, int mode);
    public static native void encoderExit(int enchandle);
    public static native int decoderInit();
    public static native void decoderDecode(int decHandle, byte[] amr, short[] linear, int fmt);
    public static native void decoderExit(int decHandle);

    static {
        System.loadLibrary("opencore-amr");
    }
}
