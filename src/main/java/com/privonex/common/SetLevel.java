/*
 * Maps a level number from 1 to 25 to the matching a_N drawable resource.
 */
package com.privonex.common;

import com.privonex.R;

public class SetLevel {

	
	/**
	 * For example 7 returns R.drawable.a_7, while 0, negatives and anything above 25 return 0,
	 * which is never a valid resource id, so callers must check for it.
	 */
	public static int setBackground(int parseInt) {
		return parseInt==1?R.drawable.a_1:
			parseInt==2?R.drawable.a_2:
			parseInt==3?R.drawable.a_3:
			parseInt==4?R.drawable.a_4:
			parseInt==5?R.drawable.a_5:
			parseInt==6?R.drawable.a_6:
			parseInt==7?R.drawable.a_7:
			parseInt==8?R.drawable.a_8:
			parseInt==9?R.drawable.a_9:
			parseInt==10?R.drawable.a_10:
			parseInt==11?R.drawable.a_11:
			parseInt==12?R.drawable.a_12:
			parseInt==13?R.drawable.a_13:
			parseInt==14?R.drawable.a_14:
			parseInt==15?R.drawable.a_15:
			parseInt==16?R.drawable.a_16:
			parseInt==17?R.drawable.a_17:
			parseInt==18?R.drawable.a_18:
			parseInt==19?R.drawable.a_19:
			parseInt==20?R.drawable.a_20:
			parseInt==21?R.drawable.a_21:
			parseInt==22?R.drawable.a_22:
			parseInt==23?R.drawable.a_23:
			parseInt==24?R.drawable.a_24:		
			parseInt==25?R.drawable.a_25:0;
	}

}
