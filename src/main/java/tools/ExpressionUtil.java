/*
 * Turns emoticon tokens such as [f012] in a SpannableString into inline images, by looking up a
 * drawable whose resource name is the token without its brackets, lower-cased. Each call turns one
 * token into an image span and then recurses from that token's end, so the tokens are handled from
 * left to right; any failure returns the text with the spans set so far.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.fn.FNApplication;
import com.yr.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	public static SpannableString getExpressionString(SpannableString sb, int location) {
		try {
			// Matches "[f0" followed by a digit from 0 to 7 and one more digit, so [f000] to
			// [f079].
			String zhengze = "\\[f0[0-7][0-9]\\]";
			Pattern sinaPatten = Pattern.compile(zhengze,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = sinaPatten.matcher(sb);
			String tempText;
			while (matcher.find()) {
				tempText = matcher.group();
				boolean c = true;
				// Tokens starting before location are skipped; they were handled by an earlier
				// call.
				if (matcher.start() >= location) {
					Field field = R.drawable.class
					.getDeclaredField(tempText.substring(1, 5).toLowerCase());
					int resId = Integer.parseInt(field.get(null).toString());
					if (resId != 0) {
						c = true;
					} else {
						c = false;
					}
					if (c == false) {

					} else {
						Bitmap b = BitmapFactory.decodeResource(FNApplication.getContext()
								.getResources(), resId);
						ImageSpan imageSpan = new ImageSpan(b);
						
						int end = matcher.start() + tempText.length();
						sb.setSpan(imageSpan, matcher.start(), end,  
			                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						if(end<sb.length()){
							// Recursion restarts matching just after this token, and the break
							// below stops this call's loop so no token is processed twice.
							getExpressionString(sb,end);
						}
						break;
					}
				}
			}
		return sb;
		} catch (Exception e) {
			return sb;
		}
	}

}
