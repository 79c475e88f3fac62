package com.weldera.bhu.model.saxparser;

/**
 * Reply to adding a door password (CMD_VALUE_ADD_DOORPASSWORD): an ordinary command reply, read as CMDMsgHandler reads it.
 */
public class AddPswMsgHandler extends CMDMsgHandler {
}
