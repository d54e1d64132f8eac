// Stand-in for the Easemob UI kit's helper (the chat service can't be had): the preview text of a message.
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;

public class EaseCommonUtils {

	public static String getMessageDigest(EMMessage message, Context context) {
		// Gives the text only, whereas EaseUI gives placeholder text for images or voice.
		return message.getText();
	}
}
