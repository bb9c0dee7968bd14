package standin;

import java.util.List;
import java.util.Map;

/** The CMS state (data/cms.json): column items and notices (readBy: who read them), roster people, menus by nativeName. */
public class CmsSeed {
    public List<Map<String, Object>> items, notices, people;
    public Map<String, List<Object>> menus;
}
