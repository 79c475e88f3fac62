package com.weldera.bhu.model.saxparser;

/**
 * Reply to the card number read (CMD_VALUE_GET_CARD_NUM; Value is the card number) and to adding a
 * card (CMD_VALUE_ADD_CARD_NUM; Value is the failure text): an ordinary command reply, read as
 * CMDMsgHandler reads it.
 */
public class CardNoMsgHandler extends CMDMsgHandler {
}
