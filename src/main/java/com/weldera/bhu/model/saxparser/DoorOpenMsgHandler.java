package com.weldera.bhu.model.saxparser;

/**
 * Reply to the door open and clear-alarm-voice commands: an ordinary command reply, read as CMDMsgHandler reads it.
 */
public class DoorOpenMsgHandler extends CMDMsgHandler {
}
