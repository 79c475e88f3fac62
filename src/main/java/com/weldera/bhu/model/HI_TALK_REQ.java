/*
 * Field-only holder for a talk request: magic, user, password, audio attributes and s32Res.
 */
package com.weldera.bhu.model;

public class HI_TALK_REQ {
	long u32Magic;
	char[] user;
	char[] psw;
	HI_TALK_AUDIO_ATTR attr;
	long s32Res;
}
