package tools;

/**
 * Description: 常量类
 */
public class Const {
    /** 经度 */
    public static double LONGITUDE = 0.0;
    /** 纬度 */
    public static double LATITUDE = 0.0;
    /** 地址 */
    public static String ADDRESS = "";
}
