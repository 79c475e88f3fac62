/*
 * Sends one line of text over an already connected TCP socket. It then returns the first chunk of
 * the reply, up to 1024 characters, read after a 10 ms pause.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.model.xmlMessage.Imessage;
import com.weldera.bhu.util.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketTransprant {
    private BufferedReader bufReader;
    private PrintWriter pw;
    private static final String TAG = "SocketTransprant";

    public SocketTransprant() {
    }

    public String sendMessage(Socket socket, Imessage outmsg) {
        StringBuffer result = new StringBuffer();
        String s;
        try {
            // A new writer and reader wrap the caller's socket on each call and are not closed
            // here, so the socket stays open for the caller.
            pw = new PrintWriter(socket.getOutputStream());
            bufReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            pw.println(outmsg.getString());
            pw.flush();
            Thread.sleep(10);
            char[] buf = new char[1024];
            // One read returns only what has arrived so far, so a longer reply may be cut short;
            // end of stream (-1) becomes an empty string.
            int num = bufReader.read(buf);
            s = num < 0 ? "" : String.copyValueOf(buf, 0, num);
            if (Const.IS_DEBUG) {
                Log.i(TAG, "-----" + s);
            }
            return s;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // After an I/O error or an interrupt the buffer is still empty, so callers get an empty
        // string rather than null.
        s = result.toString();
        return s;
    }

}
