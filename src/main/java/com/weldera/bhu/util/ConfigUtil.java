/*
 * Fills a VIDEO_ENCODE item for a quality level from 1 to 5 by setting resolution, bit rate and
 * frame rate, then returns the same object it changed. Levels 1 to 3 use 704x576 at 15 fps with
 * falling bit rates; levels 4 and 5 use 352x288 at lower rates.
 */
package com.weldera.bhu.util;

import com.weldera.bhu.model.deviceMessage.ConfigType;

public class ConfigUtil {
	
	static final int QUATITY_BEST = 1;
	
	static final int QUATITY_BETTER = 2;
	
	static final int QUATITY_NORMAL = 3;
	
	static final int QUATITY_WORSE = 4;
	
	static final int QUATITY_WORST = 5;
	
	public static ConfigType.VIDEO_ENCODE setLevel(int level, ConfigType.VIDEO_ENCODE item){
		
		// The level is stored before the switch, so a value outside 1 to 5 is still recorded while
		// the other fields stay as they were.
		item.picture_quality = level;
				
		switch(level){
		
			case QUATITY_BEST:
				// best
				item.picture_width = 704;
				item.picture_height = 576;
				item.bit_rate = 1024;//1M
				item.frame_rate = 15;
				break;
			case QUATITY_BETTER:
				// better
				item.picture_width = 704;
				item.picture_height = 576;
				item.bit_rate = 768;//768K
				item.frame_rate = 15;
				break;
			case QUATITY_NORMAL:
				// normal
				item.picture_width = 704;
				item.picture_height = 576;
				item.bit_rate = 576;//576K
				item.frame_rate = 15;
				break;
			case QUATITY_WORSE:
				// worse
				item.picture_width = 352;
				item.picture_height = 288;
				item.bit_rate = 256;//256K
				item.frame_rate = 10;
				break;
			case QUATITY_WORST:
				// worst
				item.picture_width = 352;
				item.picture_height = 288;
				item.bit_rate = 128;//128K
				item.frame_rate = 6;
				break;
		}	
		
		
		return item;
	
	}

}
