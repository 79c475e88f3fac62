/*
 * Declares the native entry points of the echo-suppressor library, which the static block loads
 * when the class is first used; run takes far-end and near-end sample arrays.
 */
package com.mirilin.smarthome;

public class EchoSuppressorJni {
    public native String stringFromJNI();  //jni提供给java的接口
    public native void init(int sampleRate, int frameSize);  //jni提供给java的接口
    public native void destroy();  //jni提供给java的接口
    public native void run(short[] farin, short[] nearin);//jni提供给java的接口

    //加载动态库
    static {
        System.loadLibrary("echo-suppressor");
    }

}
