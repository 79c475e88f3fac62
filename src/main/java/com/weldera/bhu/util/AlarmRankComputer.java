/*
 * Turns an alarm count into a score and looks up values in a score array.
 */
package com.weldera.bhu.util;

import com.weldera.bhu.model.AlarmInfoType;

import java.util.ArrayList;

public class AlarmRankComputer {
	// 报警次数与分数等级关系
	public static int caculateScoreAlarm(ArrayList<AlarmInfoType> Alarmlist) {
		// Null or empty lists score 100; otherwise count bands apply, e.g. 10 alarms scores 92 and
		// 38 or more scores 50.
		int score = 100;
		if (Alarmlist == null || Alarmlist.size() <= 0) {
			score = 100;
		} else {
			int num = Alarmlist.size();
			
			if (num < 5) {
				score = 98;
			} else if (num < 7) {
				score = 96;
			} else if (num < 9) {
				score = 94;
			} else if (num < 12) {
				score = 92;
			} else if (num < 15) {
				score = 90;
			} else if (num < 18) {
				score = 88;
			} else if (num < 26) {
				score = 82;
			} else if (num < 30) {
				score = 78;
			} else if (num < 35) {
				score = 75;
			} else if (num < 38) {
				score = 60;
			} else {
				score = 50;
			}
		}
		return score;
	}

	public static int getMaxLessIn(int[] scores, int value) {
		int score = 100;
		if (scores == null || scores.length <= 0) {
			return score;
		}
		// Returns the first entry not above value in array order, so {100, 90, 80} with 85 gives
		// 80; none found gives 100.
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] <= value) {
				return scores[i];
			}
		}
		return score;
	}
}
