package tools;

/**
 * 地址工具：签到页只声明了这个字段，地址直接取自定位结果（BDLocation.getAddrStr）
 */
public class GetAddressUtil {
}
