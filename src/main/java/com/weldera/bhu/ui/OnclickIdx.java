/*
 * Single-method callback that hands its implementer one int index.
 */
package com.weldera.bhu.ui;

public interface OnclickIdx {
	void onClickIdx(int idx);
}
