package root_menu.zone_view;

/**
 * 取字符的拼音首字母（大写）：英文字母返回其大写，一级汉字按 GB2312 区位码的声母分界表查出，其他返回"#"。
 */
public class Py {
    /** 各声母第一个汉字的区位码（区号*100+位号），最后一项为一级汉字的结束 */
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public String convert(String firstChar) {
        if (firstChar == null || firstChar.length() == 0) {
            return "#";
        }
        char c = firstChar.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            byte[] b = firstChar.substring(0, 1).getBytes("GBK");
            if (b.length == 2) {
                int code = ((b[0] & 0xFF) - 160) * 100 + ((b[1] & 0xFF) - 160);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        return String.valueOf(LETTERS.charAt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#";
    }
}
