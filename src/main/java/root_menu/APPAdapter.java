package root_menu;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用角标数据：begNomber 为 getAppQty.do 返回的 nativeName→数量（Double，未取到前为 null），
 * newAPPdata 为 分类→该分类中标了 NEW 的 nativeName，由 AppView 填写。
 */
public class APPAdapter {
    public static Map<String, Object> begNomber;
    public static Map<String, Collection<String>> newAPPdata = new HashMap<String, Collection<String>>();
}
